/*
 * Draws map tiles from a CLSTileProvider and fills any tile the provider cannot supply yet with a
 * generated grid placeholder. drawTiles hands each frame to the anonymous looper in mTileLooper.
 * Its initialiseLoop sizes the provider's cache for the visible tile range plus the overshoot. Its
 * handleTile fetches each tile, falls back to the placeholder and passes the tile's pixel
 * rectangle to onTileReadyToDraw. The placeholder is built lazily from the source's tile size and
 * the two loading colours, and is dropped whenever either colour changes so that the next use
 * rebuilds it.
 */
package fr.mellaren.mobility.myclsdroiddata.view.osmdroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import microsoft.mappoint.TileSystem;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CLSTilesOverlay extends TilesOverlay {

    private static final String OUT_OF_MEMORY_ERROR_MESSAGE = "OutOfMemoryError getting loading tile";
    private static final Logger LOGGER = LoggerFactory.getLogger(TilesOverlay.class.getCanonicalName());

    /**
     * Second reference to the constructor's provider, returned by getTileProvider; the other
     * methods use the inherited mTileProvider, which points at the same object.
     */
    private MapTileProviderBase mmTileProvider;

    /** A rectangle to avoid GC. */
    private final Rect mTileRect = new Rect();
    /**
     * Extra tile slots added to the cache capacity that initialiseLoop requests.
     */
    private int mOvershootTileCache = 0;
    /**
     * Cached placeholder. It is null until getLoadingTile first succeeds, after clearLoadingTile,
     * and for as long as the background colour is transparent.
     */
    private BitmapDrawable mLoadingTile = null;
    private int mLoadingBackgroundColor = Color.rgb(216, 208, 208);
    private int mLoadingLineColor = Color.rgb(200, 192, 192);
    /**
     * Half the world's width in pixels at the zoom being drawn, refreshed by draw before each
     * frame.
     */
    private int mWorldSize2;

    /**
     * Both public constructors route here with a new CLSTileProvider.
     */
    private CLSTilesOverlay(Context context, MapTileProviderBase aTileProvider) {
        super(aTileProvider, context);

        mmTileProvider = aTileProvider;
    }

    public CLSTilesOverlay(Context context) {
        this(context, new CLSTileProvider(context));
    }

    public CLSTilesOverlay(Context context, ITileSource tileSource) {
        this(context, new CLSTileProvider(context, tileSource));
    }


    public void clearCache() {
        if (mTileProvider != null)
            mTileProvider.clearTileCache();
    }

    /**
     * Clears the cache first, then detaches the provider; both steps are skipped when the
     * inherited provider is null.
     */
    public void dispose() {
        clearCache();
        if (mTileProvider != null)
            mTileProvider.detach();
    }

    public MapTileProviderBase getTileProvider() {
        return mmTileProvider;
    }

    @Override
    public void drawTiles(Canvas canvas, int zoomLevel, final int tileSizePx, final Rect viewPort) {
        // Replaces the superclass tile loop, so the zoom and viewport go straight to the callbacks
        // of mTileLooper below.
        mTileLooper.loop(canvas, zoomLevel, tileSizePx, viewPort);
    }

    @Override
    public void setOvershootTileCache(int overshoot) {
        mOvershootTileCache = overshoot;
    }

    @Override
    public int getOvershootTileCache() {
        return mOvershootTileCache;
    }


    @Override
    protected void draw(Canvas c, MapView mapView, boolean shadow) {
        final int zoomLevel = mapView.getProjection().getZoomLevel();
        // With the default 256-pixel tiles at zoom 2 the world is 1024 pixels wide, giving 512; it
        // is set before super.draw so this frame sees the current zoom.
        mWorldSize2 = TileSystem.MapSize(zoomLevel) >> 1;
        super.draw(c, mapView, shadow);
    }

    @Override
    public void setLoadingBackgroundColor(int pLoadingBackgroundColor){
        // Only a real change drops the cached placeholder, so setting the same colour again keeps
        // it.
        if (mLoadingBackgroundColor != pLoadingBackgroundColor){
            mLoadingBackgroundColor = pLoadingBackgroundColor;
            clearLoadingTile();
        }
    }

    @Override
    public int getLoadingLineColor() {
        return mLoadingLineColor;
    }

    @Override
    public void setLoadingLineColor(int pLoadingLineColor) {
        if (mLoadingLineColor != pLoadingLineColor){
            mLoadingLineColor = pLoadingLineColor;
            clearLoadingTile();
        }
    }

    private Drawable getLoadingTile(){
        // A transparent background means no placeholder: null is returned and handleTile draws
        // nothing for missing tiles.
        if(mLoadingTile == null && mLoadingBackgroundColor != Color.TRANSPARENT) {
            try {

                int offset;
                if (mTileProvider.getTileSource() != null)
                    offset = mTileProvider.getTileSource().getTileSizePixels();
                else
                    offset = 256;

                int gridSize = 16;
                Bitmap bitmap = Bitmap.createBitmap(offset, offset, Bitmap.Config.RGB_565);
                Canvas c = new Canvas(bitmap);
                Paint p = new Paint();

                c.drawColor(mLoadingBackgroundColor);
                p.setColor(mLoadingLineColor);
                p.setStrokeWidth(0);

                // For a 256-pixel tile incr is 16, so lines fall at 0, 16, ..., 240, sixteen each
                // way; the far edge is left to the neighbouring tile's line at 0.
                int incr = offset / gridSize;
                for (int a = 0; a < offset; a += incr) {
                    c.drawLine(0, a, offset, a, p);
                    c.drawLine(a, 0, a, offset, p);
                }

                mLoadingTile = new BitmapDrawable(bitmap);
            } catch (OutOfMemoryError e) {
                LOGGER.error(OUT_OF_MEMORY_ERROR_MESSAGE);
                System.gc();
            }
        }
        return mLoadingTile;
    }

    private void clearLoadingTile(){
        // The field is cleared before the recycle, so getLoadingTile never returns a recycled
        // bitmap.
        BitmapDrawable tile = mLoadingTile;
        mLoadingTile = null;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && tile != null) {
            //noinspection deprecation
            tile.getBitmap().recycle();
        }
    }


    private final CLSTileLooper mTileLooper = new CLSTileLooper() {

        @Override
        public void initialiseLoop(final int pZoomLevel, final int tileSizePx) {
            // This is the total tile count, not a column count: columns 3 to 5 and rows 10 to 11
            // give 3 × 2 = 6 tiles, to which the overshoot is added.
            int tileCountX = (mLowerRight.y - mUpperLeft.y + 1) * (mLowerRight.x - mUpperLeft.x + 1);
            mTileProvider.ensureCapacity(tileCountX + mOvershootTileCache);
        }

        @Override
        public void handleTile(final Canvas pCanvas, final int pTileSizePx, MapTile pTile,
                               int pX, int pY) {
            int y = pTile.getY();
            Drawable currentMapTile = null;
            // Rows below zero, or at or beyond mUpperBound, are not requested from the provider
            // and get the placeholder; columns are not checked here.
            if (y < mUpperBound && y >= 0)
                currentMapTile = mTileProvider.getMapTile(pTile);
            if (currentMapTile == null)
                currentMapTile = getLoadingTile();

            if (currentMapTile != null) {
                // pX and pY are tile indices, so pX 2 with 256-pixel tiles covers pixels 512 to
                // 768.
                mTileRect.set(pX * pTileSizePx, pY * pTileSizePx, pX * pTileSizePx + pTileSizePx, pY * pTileSizePx + pTileSizePx);
                onTileReadyToDraw(pCanvas, currentMapTile, mTileRect);
            }
        }

        @Override
        public void finaliseLoop() {
        }
    };
}
