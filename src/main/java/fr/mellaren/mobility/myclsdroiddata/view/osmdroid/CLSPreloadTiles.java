/*
 * Downloads map tiles for the area shown on screen, for every zoom level from 1 up to a chosen
 * level, and stores them in the tile cache before they are needed. executePreload keeps one live
 * instance. executePreloadIntern first estimates the tile count with checkSize, which also fills
 * the four corner points. It then decides from the screen edges whether the view spans the ±180°
 * meridian and starts a worker thread. The thread runs checkAndGo, which turns the corner points
 * into tile ranges through getPoints and downloads each range in goPreload. The static map and
 * screen width must be set before any call, and the corner points and tile-range fields are shared
 * state that each step rewrites.
 */
package fr.mellaren.mobility.myclsdroiddata.view.osmdroid;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.jalrovel.delegates.Action;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.utils.TileUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import microsoft.mappoint.TileSystem;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.modules.HttpClientFactory;
import org.osmdroid.tileprovider.modules.IFilesystemCache;
import org.osmdroid.tileprovider.util.StreamUtils;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class CLSPreloadTiles {

    /**
     * Inclusive tile index range for the zoom level last passed to getPoints; goPreload and
     * getNbrTiles both iterate over it.
     */
    private int tileXstart = 0;
    private int tileYstart = 0;

    private int tileXend = 0;
    private int tileYend = 0;

    /**
     * Shared by every instance and read on the worker thread; it must be assigned before
     * executePreload, since every projection and size lookup goes through it.
     */
    public static CLSMapView map;
    /**
     * Screen width in pixels, used as the right edge when sampling longitudes in
     * executePreloadIntern and activeAreaRightSide.
     */
    public static int scrWidth;
    public static int scrHeight;
    /**
     * Holds the geo point last computed by setCurrentPoints; the activeArea methods read it right
     * after setting it.
     */
    private GeoPoint mCurrentGeoPoint;

    /**
     * Corners of the area to preload; if any corner is null, getPoints keeps the previous tile
     * range.
     */
    private GeoPoint pointTopLeft;
    private GeoPoint pointTopRight;
    private GeoPoint pointBottomLeft;
    private GeoPoint pointBottomRight;

    /**
     * Set when the view crosses the ±180° line: leftActive when the left-edge longitude is farther
     * from 180 than the right edge is from -180, rightActive in the opposite case, both false
     * otherwise.
     */
    private boolean leftActive = false;
    private boolean rightActive = false;

    private static CLSPreloadTiles instance;
    /**
     * True from just before the worker starts until checkAndGo finishes; a request made in that
     * time is refused.
     */
    private static boolean preloading;
    private static Object instanceLock = new Object();

    private Thread t;

    /**
     * Returns true when a new run was set up, even if checkSize then rejects the area; in that
     * case onCheckFailed receives an action that calls onClose. While a run is active no instance
     * is replaced, a toast is shown and false is returned.
     */
    public static boolean executePreload(final int preloadZoomLevel, final int maxSize, Action<Action<Void>> onCheckFailed, final Action<Object> onClose) {

        if (!preloading) {
            synchronized (instanceLock) {
                // An earlier instance is interrupted before it is replaced, so the static field
                // only ever holds the newest one.
                if (instance != null) {
                    instance.dispose();
                    instance = null;
                }
                instance = new CLSPreloadTiles();
            }
            instance.executePreloadIntern(preloadZoomLevel, maxSize, onCheckFailed, onClose);
            return true;
        }

        if (isPreloading()) {


            Toast.makeText(CLSApplication.getInstance().getApplicationContext(),
                    R.string.preload_msg_thread,
                    Toast.LENGTH_LONG).show();
        }

        return false;
    }

    /**
     * Interrupts this instance's worker thread if one was started; an exception from the interrupt
     * is only logged.
     */
    private void dispose() {
        if (t != null) {
            try {
                t.interrupt();
            } catch (Exception e) {
                Log.d(CLSPreloadTiles.class.getSimpleName(), e.getMessage(), e);
            }
        }
    }

    public void executePreloadIntern(final int preloadZoomLevel, final int maxSize, Action<Action<Void>> onCheckFailed, final Action<Object> onClose) {


        // checkSize must run first: besides the size test it fills the four corner points that the
        // non-crossing path of checkAndGo reuses unchanged.
        if (checkSize(CLSApplication.getInstance(), preloadZoomLevel, maxSize)) {

            // A Handler created without a Looper argument binds to the calling thread's Looper, so
            // this method must run on a thread that has one; the worker posts what 1 at start and
            // 0 at the end, and both toasts are shown on that thread.
            final Handler handler = new Handler() {

                @Override
                public void handleMessage(final Message msg) {

                    if (msg.what == 1) {

                        Toast.makeText(CLSApplication.getInstance().getApplicationContext(),
                                R.string.msg_preload_start,
                                Toast.LENGTH_LONG).show();
                    }

                    if (msg.what == 0) {

                        Toast.makeText(CLSApplication.getInstance().getApplicationContext(),
                                R.string.msg_preload_stop,
                                Toast.LENGTH_LONG).show();
                    }
                }
            };

            // Longitudes at the top-left and top-right screen corners, truncated to whole degrees,
            // decide whether the view wraps.
            DrawingGeoPoint dgp1 = getCurrentPoints(0, 0);
            DrawingGeoPoint dgp2 = getCurrentPoints(scrWidth, 0);

            int current = (int) (dgp1.getLongitudeE6() / 1E6);
            int currentMod = (int) (dgp2.getLongitudeE6() / 1E6);


            // Example: a left edge of 170 and a right edge of -175 give 170 > -175 and -180 < -175
            // < -170, so the left side is active. A left edge of 175 and a right edge of -170 fail
            // that test but pass 179 > 175 > 170, so the right side is active.
            if ((current > currentMod) && (-180 < currentMod && currentMod < -current)) {
                // cross IDL  ( -180° <-> +180° )
                leftActive = true;
                rightActive = false;
            } else if ((current > currentMod) && (179 > current && current > -currentMod)) {
                // cross IDL  ( -180° <-> +180° )
                leftActive = false;
                rightActive = true;
            } else {
                // not cross IDL ( -180° <-> +180° )
                leftActive = false;
                rightActive = false;
            }


            // The worker reads the zoom from the map, runs all downloads through checkAndGo, then
            // posts the stop message; no progress is reported per tile.
            t = new Thread(new Runnable() {
                public void run() {

                    handler.sendEmptyMessage(1);

                    int currentZoom = map.getZoomLevel();

                    checkAndGo(currentZoom, preloadZoomLevel);

                    handler.sendEmptyMessage(0);

                }
            });

            // Set on the calling thread before start, so a call to executePreload made right
            // afterwards already returns false.
            preloading = true;
            t.start();

        }  else {
            onCheckFailed.execute(new Action<Void>() {
                @Override
                public void execute(Void input) {
                    onClose.execute(null);

                }
            });
        }
    }

    /**
     * Maps a screen pixel to a geo point within a single copy of the world. If the map-pixel x
     * from fromMapPixels falls outside plus or minus half the full map width, the screen x is
     * shifted by one full width back toward the middle before projecting. Example: with a full
     * width of 1024, a map x of 600 exceeds 512, so the point at screen x minus 1024 is used.
     */
    private DrawingGeoPoint getCurrentPoints(int cx, int cy) {

        Point mapPoint = new Point();
        final MapView.Projection pj = map.getProjection();
        final PointF offset = new PointF();


        int size = TileSystem.MapSize(pj.getZoomLevel());
        int mapPixelsX2 = size / 2;


        pj.fromMapPixels(cx, cy, mapPoint);
        final PointF off = new PointF(cx, cy);
        IGeoPoint p;
        if (mapPoint.x < -mapPixelsX2) {
            p = pj.fromPixels(off.x + size, off.y);
        } else if (mapPoint.x > mapPixelsX2) {
            p = pj.fromPixels(off.x - size, off.y);
        } else {
            p = pj.fromPixels(off.x, off.y);
        }

        return new DrawingGeoPoint(p);
    }

    /**
     * Each crossing branch works in two passes: first the side holding the larger share of the
     * view, then the other side out to ±179°. The second activeArea call takes its latitudes from
     * the corners set in the first pass, so the order matters. Without a crossing, the corners
     * filled by checkSize are used directly.
     */
    private void checkAndGo(int currentZoom, int preloadZoomLevel) {

        // fullView
        if (leftActive && !rightActive) {

            preloading = true;

            activeAreaLeftSide(currentZoom);
            goPreload(preloadZoomLevel);

            activeAreaRightSide(preloadZoomLevel - currentZoom);
            goPreload(preloadZoomLevel);

            preloading = false;

        }			// fullView
        else if (!leftActive && rightActive) {

            preloading = true;

            activeAreaRightSide(currentZoom);
            goPreload(preloadZoomLevel);

            activeAreaLeftSide(preloadZoomLevel - currentZoom);
            goPreload(preloadZoomLevel);

            preloading = false;

        }
        // notFullView
        else if (!leftActive && !rightActive) {

            preloading = true;

            goPreload(preloadZoomLevel);

            preloading = false;
        }

    }

    /**
     * For every zoom from 1 to preloadZoomLevel, recomputes the tile range from the current
     * corners and downloads each tile with an HTTP GET to the tile source URL. The map's tile
     * source must be a LayerWMSTileSource or the cast throws. A tile with no entity or a non-200
     * status is logged and skipped; protocol and I/O errors are logged and the loop moves on to
     * the next tile.
     */
    private void goPreload(final int preloadZoomLevel) {

        final LayerWMSTileSource ts = (LayerWMSTileSource) map.getTileProvider().getTileSource();
        final IFilesystemCache tileWriter = CLSTileWriter.getInstance();
        final HttpClient client = HttpClientFactory.createHttpClient("Example-View-Android-Application");


        InputStream in = null;
        OutputStream out = null;

        for (int z = 1; z <= preloadZoomLevel; z++) {

            getPoints(z);

            for (long x = tileXstart; x <= tileXend; x++) {
                for (long y = tileYstart; y <= tileYend; y++) {

                    final MapTile tile = new MapTile(z, (int) x, (int) y);

                    try {
                        final String tileURLString = ts.getTileURLString(tile);
                        final HttpGet getRequest = new HttpGet(tileURLString);

                        final HttpResponse response = client.execute(getRequest);
                        final HttpEntity entity = response.getEntity();
                        if (entity == null) {
                            CLSApplication.log("No content downloading MapTile: " + tile);
                            continue;
                        }
                        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                            CLSApplication.log("Error status downloading MapTile: " + tile);
                            entity.consumeContent();
                            continue;
                        }
                        in = entity.getContent();

                        // The whole body is buffered in memory so the cache writer receives a
                        // complete byte stream.
                        final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                        out = new BufferedOutputStream(dataStream,
                                StreamUtils.IO_BUFFER_SIZE);
                        StreamUtils.copy(in, out);
                        out.flush();
                        final byte[] data = dataStream.toByteArray();
                        final ByteArrayInputStream byteStream = new ByteArrayInputStream(
                                data);

                        // saveFile also closes the stream it is given.
                        if (tileWriter != null) {
                            tileWriter.saveFile(ts, tile, byteStream);
                            byteStream.reset();
                        }

                    } catch (final ClientProtocolException e) {
                        Log.e(CLSPreloadTiles.class.getName(), "Error ", e);
                    } catch (final IOException e) {
                        Log.e(CLSPreloadTiles.class.getName(), "Error ", e);
                    } finally {
                        StreamUtils.closeStream(in);
                        StreamUtils.closeStream(out);
                    }

                }
            }
        }
        // Released once after all zoom levels, so the same client serves every request.
        client.getConnectionManager().shutdown();
    }

    /**
     * Uses the same wrap handling as getCurrentPoints, but stores the result in mCurrentGeoPoint
     * for the activeArea methods.
     */
    private void setCurrentPoints(int cx, int cy) {

        Point mapPoint = new Point();
        final MapView.Projection pj = map.getProjection();
        final PointF offset = new PointF();


        int size = TileSystem.MapSize(pj.getZoomLevel());
        int mapPixelsX2 = size / 2;


        pj.fromMapPixels(cx, cy, mapPoint);
        final PointF off = new PointF(cx, cy);
        IGeoPoint p;
        if (mapPoint.x < -mapPixelsX2) {
            p = pj.fromPixels(off.x + size, off.y);
        } else if (mapPoint.x > mapPixelsX2) {
            p = pj.fromPixels(off.x - size, off.y);
        } else {
            p = pj.fromPixels(off.x, off.y);
        }

        mCurrentGeoPoint = new GeoPoint(p.getLatitudeE6(), p.getLongitudeE6());
    }


    /**
     * Sums the tiles of the visible area over zooms 1 to preloadZoomLevel and compares (count ×
     * 10) / 1048576, in integer arithmetic, with maxSize. Example: 300000 tiles give 3000000 /
     * 1048576 = 2, which is accepted when maxSize is 2 or more. The loop stops as soon as the
     * limit is passed.
     */
    public boolean checkSize(Context context, int preloadZoomLevel, int maxSize) {

        long tileCount = 0;
        int tileSize = 0;

        createAreaToCurrentZoom();

        boolean isOk = false;

        for (int z = 1; z <= preloadZoomLevel; z++) {

            getPoints(z);

            tileCount += getNbrTiles();

            tileSize = (int) ((tileCount * 10) / 1048576);

            if (tileSize > maxSize) {
                break;
            }

        }

        if (tileSize <= maxSize) {
            isOk = true;
        }


        return isOk;
    }

    /**
     * X comes from the top-left and top-right longitudes, Y from the top-left and bottom-left
     * latitudes; the bottom-right corner is only checked for null.
     */
    private void getPoints(int z) {

        if (pointTopLeft == null || pointTopRight == null || pointBottomLeft == null || pointBottomRight == null) {
            return;
        }

        int customTileXstart = TileUtils.getXtile(z, pointTopLeft.getLongitudeE6());
        int customTileYstart = TileUtils.getYtile(z, pointTopLeft.getLatitudeE6());

        int customTileXend = TileUtils.getXtile(z, pointTopRight.getLongitudeE6());
        int customTileYend = TileUtils.getYtile(z, pointBottomLeft.getLatitudeE6());


        tileXstart = customTileXstart;
        tileXend = customTileXend;
        tileYstart = customTileYstart;
        tileYend = customTileYend;

    }

    /**
     * Counts by walking the inclusive range, so a range whose end lies below its start yields 0.
     */
    private long getNbrTiles() {

        long tileCount = 0;

        for (long x = tileXstart; x <= tileXend; x++) {
            for (long y = tileYstart; y <= tileYend; y++) {

                tileCount++;

            }
        }

        return tileCount;
    }

    /**
     * With leftActive set, the area runs from the screen's left edge to longitude 179, over the
     * screen height. With leftActive clear, this is the second pass of a right-side crossing: the
     * left edge is the wrapped longitude at the top-left screen corner, the right edge is 179, and
     * the latitudes come from the corners set in the first pass.
     */
    private void activeAreaLeftSide(int preloadZoomLevel) {

        int h = map.getHeight();

        if (leftActive && !rightActive) {

            // reset
            pointTopLeft = null;
            pointTopRight = null;
            pointBottomLeft = null;
            pointBottomRight = null;

            // left zoom level area (default)
            pointTopLeft = geoPointFromScreenCoords(0, 0, map);
            pointBottomLeft = geoPointFromScreenCoords(0, h, map);

            // right preloadZoomLevel area (rightside)
            pointTopRight = new GeoPoint(pointTopLeft.getLatitudeE6(), 179000000);
            pointBottomRight = new GeoPoint(pointBottomLeft.getLatitudeE6(), 179000000);

        } else if (!leftActive) {

            setCurrentPoints(0, 0);

            pointTopLeft = new GeoPoint(pointTopRight.getLatitudeE6(), mCurrentGeoPoint.getLongitudeE6());
            pointTopRight = new GeoPoint(pointTopLeft.getLatitudeE6(), 179000000);

            pointBottomLeft = new GeoPoint(pointBottomRight.getLatitudeE6(), mCurrentGeoPoint.getLongitudeE6());
            pointBottomRight = new GeoPoint(pointBottomRight.getLatitudeE6(), 179000000);
        }
    }


    /**
     * Mirror of activeAreaLeftSide. With rightActive set, the area runs from longitude -179 to the
     * screen's right edge. Otherwise, as the second pass of a left-side crossing, the right edge
     * is the wrapped longitude at screen x scrWidth, and the latitudes are kept from the first
     * pass.
     */
    private void activeAreaRightSide(int preloadZoomLevel) {

        int h = map.getHeight();
        int w = map.getWidth();

        if (rightActive && !leftActive) {

            // reset
            pointTopLeft = null;
            pointTopRight = null;
            pointBottomLeft = null;
            pointBottomRight = null;

            // right zoom level area (default)
            pointTopRight = geoPointFromScreenCoords(w, 0, map);
            pointBottomRight = geoPointFromScreenCoords(w, h, map);

            // left preloadZoomLevel area (leftside)
            pointTopLeft = new GeoPoint(pointTopRight.getLatitudeE6(), -179000000);
            pointBottomLeft = new GeoPoint(pointBottomRight.getLatitudeE6(), -179000000);

        } else if (!rightActive) {

            setCurrentPoints(scrWidth, 0);

            pointTopRight = new GeoPoint(pointTopLeft.getLatitudeE6(), mCurrentGeoPoint.getLongitudeE6());
            pointTopLeft = new GeoPoint(pointTopRight.getLatitudeE6(), -179000000);

            pointBottomRight = new GeoPoint(pointBottomLeft.getLatitudeE6(), mCurrentGeoPoint.getLongitudeE6());
            pointBottomLeft = new GeoPoint(pointBottomRight.getLatitudeE6(), -179000000);

        }
    }

    /**
     * The bounds check in geoPointFromScreenCoords is inclusive, so the far edges w and h pass it.
     */
    private void createAreaToCurrentZoom() {

        int h = map.getHeight();
        int w = map.getWidth();

        pointTopLeft = null;
        pointTopRight = null;
        pointBottomLeft = null;
        pointBottomRight = null;

        // visible area at the current zoom level
        pointTopLeft = geoPointFromScreenCoords(0, 0, map);
        pointTopRight = geoPointFromScreenCoords(w, 0, map);

        pointBottomLeft = geoPointFromScreenCoords(0, h, map);
        pointBottomRight = geoPointFromScreenCoords(w, h, map);
    }

    /**
     * Returns null for coordinates outside the map view, which leads getPoints to keep its
     * previous range.
     */
    private GeoPoint geoPointFromScreenCoords(int x, int y, CLSMapView map) {

        if (x < 0 || y < 0 || x > map.getWidth() || y > map.getHeight()) {
            return null;
        }

        MapView.Projection pj = map.getProjection();

        Point mTopLeft = new Point();

        pj.toPixels((GeoPoint) pj.fromPixels(0, 0), mTopLeft);

        return (GeoPoint) pj.fromPixels(x, y);
    }

    public static boolean isPreloading() {
        return preloading;
    }
}
