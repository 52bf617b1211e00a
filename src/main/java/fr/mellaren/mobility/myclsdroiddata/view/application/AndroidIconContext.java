/*
 * Serves icon assets in two ways. As an icon source it opens the XML icon list from the app assets
 * and reports the base path. As a converter it turns an Icon into a square BitmapDrawable sized
 * from the user's display settings. Each convert call reloads those settings, pulls the stored
 * size back into range and saves it if it changed, then decodes and scales the icon file,
 * optionally padding it so the icon's offset point sits at the center. The isOld flag chooses
 * which stored size is used and which bounds apply.
 */
package fr.mellaren.mobility.myclsdroiddata.view.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IconsXmlDao;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.IIconConverter;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.IIconSource;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.Icon;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;

import java.io.IOException;
import java.io.InputStream;

public class AndroidIconContext implements IIconConverter<BitmapDrawable>, IIconSource
{
	private Context context;
	private String xmlFile;
	private IDisplayMobileSettings userConfig; // config of user (size)
	private String assetBasePath;
	/**
	 * Makes convert use the old size setting and its bounds instead of the current ones.
	 */
	private boolean isOld;
	
	
	
	public AndroidIconContext(Context context, String basePath, String xmlFile, IDisplayMobileSettings userConfig, boolean isOld)
	{
		
		this.context = context;
		this.assetBasePath = basePath;
		this.xmlFile = xmlFile;
		this.userConfig = userConfig;
		this.isOld = isOld;
	}
	
	@Override
	public String getBasePath()
	{
		return assetBasePath;
	}
	
	@Override
	public InputStream getStream()
	{
		// Returns null when the asset cannot be opened, so callers must handle null.
		try
		{
			return this.context.getAssets().open(xmlFile);
		}
		catch (IOException e)
		{
			Log.e(AndroidIconContext.class.getSimpleName(), e.getMessage(), e);
		}
		return null;
	}

	@Override
	public BitmapDrawable convert(Icon icon, boolean offset,boolean isSelected)
	{

		
		int iconSize = userConfig.getCurrentPositionSize();		
		// some icons list can be old , so we need to tweak the user config if value is not between some constraints
		// loading from SettingsSharedPrefernces
		userConfig.load(); // we load the stored user config
		iconSize = userConfig.getCurrentPositionSize();
		boolean mustSave=false;
		// Old lists accept MIN_SIZE..MAX_SIZE/2 and current lists MIN_SIZE*2..MAX_SIZE; an
		// out-of-range value is replaced by the nearest bound and written back.
		if (isOld)
		{
			 // if is old, we take the value of Old and not current
			iconSize = userConfig.getOldPositionSize(); 
			if (iconSize < IconsXmlDao.MIN_SIZE) // we check constraint
			{
				iconSize = IconsXmlDao.MIN_SIZE;
				userConfig.setOldPositionSize(iconSize); // tweak
				mustSave=true;
			}
			if (iconSize > IconsXmlDao.MAX_SIZE/2) // we check constraint
			{
				iconSize = IconsXmlDao.MAX_SIZE/2;
				userConfig.setOldPositionSize(iconSize); // tweak
				mustSave=true;
			}
		}
		else
		{
			if (iconSize > IconsXmlDao.MAX_SIZE)
			{
				iconSize = IconsXmlDao.MAX_SIZE;
				userConfig.setCurrentPositionSize(iconSize); // tweak
				mustSave =true;
			}
			// Checked after the maximum, so if the two bounds overlapped the lower one would win.
			if (iconSize < IconsXmlDao.MIN_SIZE*2)
			{
				iconSize = IconsXmlDao.MIN_SIZE*2;
				userConfig.setCurrentPositionSize(iconSize); // tweak
				mustSave =true;
			}
		}
		if (mustSave)
			userConfig.save();
		// A selected icon ignores the setting and takes MAX_SIZE/2+16; the clamped value has
		// already been saved at this point.
		if (isSelected)
		{
			iconSize = IconsXmlDao.MAX_SIZE/2+16;
		}
		InputStream in = null;
		Bitmap image = null;
		BitmapDrawable drawable = null;
		try {
			in = this.context.getAssets().open(icon.getFile());
			image = BitmapFactory.decodeStream(in);
			// Scaled to a square, so a non-square file is stretched.
			image = Bitmap.createScaledBitmap(image, iconSize, iconSize, true);
			drawable = new BitmapDrawable(this.context.getResources(), image);

		} catch (IOException ex) {
			// Any failure while opening, decoding or scaling yields the cancel drawable instead of
			// null.
			drawable = (BitmapDrawable) this.context.getResources().getDrawable(R.drawable.cancel);
		} catch (Exception ex) {
			drawable = (BitmapDrawable) this.context.getResources().getDrawable(R.drawable.cancel);
		} finally {
			try {
				if (in!=null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(offset)
		{
			
			
			// Icon offsets use a scale where 256 is the full icon width; for example offsetX 64 at
			// size 48 gives 64*48/256 = 12 pixels.
			return getOffsetDrawable(icon,drawable,this.context,(int)((double) icon.getOffsetX() * iconSize / 256.0), (int)((double) icon.getOffsetY()* iconSize / 256.0));
		}
		else
		{
			return drawable;
		}

	}
	
	/**
	 * The bitmap grows by the unscaled offset plus 10 pixels on each side, and the icon is drawn
	 * at the center shifted back by the scaled offset. Example: a 48-wide drawable with raw offset
	 * 64 gives margin 74, width 196, left 74, and the icon drawn at x 62. For sizes up to 256 the
	 * scaled offset never exceeds the margin, so the icon stays inside the bitmap.
	 */
	private static BitmapDrawable getOffsetDrawable(Icon source,BitmapDrawable drawable, Context context, int offsetX, int offsetY)
	{
		int MIN_OFFSET_BORDER =10;
		int marginX = source.getOffsetX();// margin if the picture is not centered
		int marginY = source.getOffsetY();
		
		if (marginX<0)
			marginX *= -1;
		if (marginY<0)
			marginY *= -1;
		marginX += MIN_OFFSET_BORDER;
		marginY += MIN_OFFSET_BORDER;
		int newBitmapWidth = drawable.getIntrinsicWidth() + marginX * 2;
		int newBitmapHeight = drawable.getIntrinsicHeight() + marginY * 2;
		// set offset in order to align the selected point
		Bitmap bOffset = Bitmap.createBitmap(newBitmapWidth,  newBitmapHeight, drawable.getBitmap().getConfig());
		Canvas canvas = new Canvas(bOffset);
		
		int left = newBitmapWidth/2 - drawable.getIntrinsicWidth()/2;
		int top = newBitmapHeight/2 - drawable.getIntrinsicHeight()/2;
		
		Matrix matrix = new Matrix();
		matrix.setTranslate(left-offsetX, top-offsetY);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(drawable.getBitmap(),matrix, paint);
		return  new BitmapDrawable(context.getResources(), bOffset);

	}
}
