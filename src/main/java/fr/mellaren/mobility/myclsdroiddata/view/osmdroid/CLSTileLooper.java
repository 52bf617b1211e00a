package fr.mellaren.mobility.myclsdroiddata.view.osmdroid;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import microsoft.mappoint.TileSystem;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.util.MyMath;

/**
 * Walks every tile of a viewport, from the upper left to the lower right. Columns wrap around the
 * world, rows do not: a row above or below the world keeps its out-of-range index, so the handler
 * can tell it apart and draw a loading tile there.
 */
public abstract class CLSTileLooper {

    protected final Point mUpperLeft = new Point();
    protected final Point mLowerRight = new Point();

    /** Number of tiles on each side of the world at the looped zoom, 1 << zoom. */
    protected int mUpperBound;

    /**
     * The viewport is in Mercator pixels, the world's upper-left corner being (0, 0). The range
     * starts one tile before the upper-left corner, so a partly visible tile at the edge is drawn.
     */
    public final void loop(final Canvas pCanvas, final int pZoomLevel, final int pTileSizePx, final Rect pViewPort) {
        TileSystem.PixelXYToTileXY(pViewPort.left, pViewPort.top, mUpperLeft);
        mUpperLeft.offset(-1, -1);
        TileSystem.PixelXYToTileXY(pViewPort.right, pViewPort.bottom, mLowerRight);

        mUpperBound = 1 << pZoomLevel;

        initialiseLoop(pZoomLevel, pTileSizePx);

        for (int y = mUpperLeft.y; y <= mLowerRight.y; y++) {
            for (int x = mUpperLeft.x; x <= mLowerRight.x; x++) {
                // Only the column is brought back into 0..mUpperBound-1. At zoom 2, column -1
                // requests tile 3 and column 4 requests tile 0.
                final int tileX = MyMath.mod(x, mUpperBound);
                final MapTile tile = new MapTile(pZoomLevel, tileX, y);
                handleTile(pCanvas, pTileSizePx, tile, x, y);
            }
        }

        finaliseLoop();
    }

    /** Called once the tile range is known and before the first tile is handled. */
    public abstract void initialiseLoop(int pZoomLevel, int pTileSizePx);

    /**
     * Called for each tile of the range. pX and pY are the unwrapped grid coordinates, used to
     * place the tile on the canvas.
     */
    public abstract void handleTile(Canvas pCanvas, int pTileSizePx, MapTile pTile, int pX, int pY);

    /** Called after the last tile is handled. */
    public abstract void finaliseLoop();
}
