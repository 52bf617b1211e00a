/*
 * Supplies osmdroid's strings, bitmaps and drawables from the app's own resources when the app
 * defines one with the same name as the osmdroid enum constant. The lookup is done by reflection
 * on the app's R classes. Any failure falls back to osmdroid's default resources.
 */
package fr.mellaren.mobility.myclsdroiddata.view.osmdroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import fr.mellaren.mobility.myclsdroiddata.R;

import java.lang.reflect.Field;

import org.osmdroid.DefaultResourceProxyImpl;

public class ResourceProxyImpl extends DefaultResourceProxyImpl {

    private final Context mContext;

    public ResourceProxyImpl(final Context pContext) {
        super(pContext);
        mContext = pContext;
    }

    @Override
    public String getString(final string pResId) {

        try
        {
            // Reads the int id of the R.string field named like the enum constant; a missing field
            // throws and leads to the fallback.
            final Field field = R.string.class.getDeclaredField(pResId.name());
            int resId = field.getInt(null);
            return mContext.getString(resId);
        }
        catch(Exception e)
        {
            // Any exception, including a missing field, returns osmdroid's built-in text.
            return  super.getString(pResId);
        }
    }

    @Override
    public Bitmap getBitmap(final bitmap pResId) {
        try
        {
            // Bitmaps are looked up among the app's drawables by the enum constant's name.
            final Field field = R.drawable.class.getDeclaredField(pResId.name());
            int resId = field.getInt(null);
            return  BitmapFactory.decodeResource(mContext.getResources(), resId);
        }
        catch(Exception e)
        {
            return super.getBitmap(pResId);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public Drawable getDrawable(final bitmap pResId) {

        try
        {
            final Field field = R.drawable.class.getDeclaredField(pResId.name());
            int resId = field.getInt(null);
            // Same name lookup as getBitmap, but returns a Drawable from the app's resources.
            return mContext.getResources().getDrawable(resId);
        }
        catch(Exception e)
        {
            return super.getDrawable(pResId);
        }
    }
}
