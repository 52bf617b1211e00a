/*
 * Wraps an icon and lazily builds two bitmaps from it through the converter: a plain marker and a
 * highlight version with a blurred red halo drawn around its opaque shape. Both are cached until
 * recycle drops them. Equality and hashing use only the icon's file, so views of the same file are
 * interchangeable as map or set keys.
 */
package fr.mellaren.mobility.myclsdroiddata.view.map;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import fr.mellaren.mobility.myclsdroiddata.model.constant.ColorEnum;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.IIconConverter;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.Icon;

public class IconView {

    private Icon icon;
    private BitmapDrawable mBitmapHighlight;
    private BitmapDrawable mBitmapOffset;
    private IIconConverter<BitmapDrawable> iconConverter;
    
    public IconView(Icon icon, IIconConverter<BitmapDrawable> iconConverter) {
        this.icon = icon;
        this.iconConverter = iconConverter;
    }
    
    /**
     * Drops the cached references so the next getter call converts the icon again.
     */
    public void recycle() {
        mBitmapOffset = null;
        mBitmapHighlight = null;
    }
    
    /**
     * Draws the blurred alpha in place onto src, so src must be a mutable bitmap; the OUTER blur
     * with radius 10 paints only outside the shape's edge.
     */
    private static void applyGaussianBlur(Bitmap src, ColorEnum color) {
        // extract alpha from the source bitmap
        Bitmap alpha = src.extractAlpha();

        BlurMaskFilter blurFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.OUTER);
        Paint p = new Paint();
        p.setMaskFilter(blurFilter);
        p.setColor(ColorEnum.Red.getColor());
        Canvas canvas = new Canvas(src);
        
        // the blurred alpha is drawn twice onto the source bitmap
        canvas.drawBitmap(alpha, 0, 0, p);
        canvas.drawBitmap(alpha, 0, 0, p);
    }
    
    public BitmapDrawable getHighlightBitmap() {
        if (mBitmapHighlight == null) {
            mBitmapHighlight = iconConverter.convert(icon, true, false);
            // The blur is applied once, when the highlight is first built, because the cached
            // bitmap is modified in place.
            applyGaussianBlur(mBitmapHighlight.getBitmap(), icon.getColor());
        }

        return mBitmapHighlight;
    }

    public BitmapDrawable getMarker() {
        if (mBitmapOffset == null) {
            mBitmapOffset = iconConverter.convert(icon, true, false);
        }

        return mBitmapOffset;
    }
    
    @Override
    public int hashCode() {
        return icon.getFile().hashCode();
    }
    
    @Override
    public boolean equals(Object o) {
        return o instanceof IconView && (((IconView)o).icon.getFile().contentEquals(icon.getFile()));
    }
}
