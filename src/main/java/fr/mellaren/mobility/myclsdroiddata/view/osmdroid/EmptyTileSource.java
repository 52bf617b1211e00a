/*
 * A tile source that supplies nothing: every name, file path and drawable it returns is null. It
 * still reports a zoom range of 0 to 22 and 256-pixel tiles, so callers that read tile size or
 * zoom limits get usable values. The private constructor makes EMPTY_TILE_SOURCE the only
 * instance.
 */
package fr.mellaren.mobility.myclsdroiddata.view.osmdroid;

import android.graphics.drawable.Drawable;

import java.io.InputStream;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;

public class EmptyTileSource implements ITileSource, OpenStreetMapTileProviderConstants {

    public static final EmptyTileSource EMPTY_TILE_SOURCE = new EmptyTileSource();

    private EmptyTileSource() {
    }

    @Override
    public String name() {
        return null;
    }

    @Override
    public int ordinal() {
        return 0;
    }

    @Override
    public String localizedName(ResourceProxy proxy) {
        return null;
    }

    @Override
    public String getTileRelativeFilenameString(MapTile tile) {
        return null;
    }

    @Override
    public Drawable getDrawable(String aFilePath) throws BitmapTileSourceBase.LowMemoryException {
        // Both getDrawable overloads return null, so this source never yields a tile image.
        return null;
    }

    @Override
    public Drawable getDrawable(InputStream inputStream) throws BitmapTileSourceBase.LowMemoryException {
        return null;
    }

    @Override
    public int getMinimumZoomLevel() {
        return 0;
    }

    @Override
    public int getMaximumZoomLevel() {
        return 22;
    }

    @Override
    public int getTileSizePixels() {
        return 256;
    }
}
