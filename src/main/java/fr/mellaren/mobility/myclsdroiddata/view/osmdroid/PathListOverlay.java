/*
 * Draws the paths of a PathListVM on the map and turns map gestures into geo points for that view
 * model. One MapPathRenderer does both jobs. Each draw or gesture gives it the current projection
 * before the renderer is used. The view model's property changes repaint the map through the
 * MapView that the last draw saw. The moving flag links onScroll, onTouchEvent and onFling. It
 * makes sure the up that ends a drag the view model handled reaches onUp, and that the fling after
 * it is consumed.
 */
package fr.mellaren.mobility.myclsdroiddata.view.osmdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;

import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.view.map.CirclePathRenderer;
import fr.mellaren.mobility.myclsdroiddata.view.map.DefaultPathStyle;
import fr.mellaren.mobility.myclsdroiddata.view.map.MapPathRenderer;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.PathEditVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.PathListVM;

import java.util.List;

import microsoft.mappoint.TileSystem;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class PathListOverlay extends Overlay {


    /**
     * Passed to the renderer as its touch range in init, so every hit test the view model runs
     * through the renderer uses this distance.
     */
    private static final int MIN_TOUCH_DISTANCE = 20;

    /**
     * Shared by drawing and gesture handling; callers set its canvas and projection before each
     * use because both change between frames.
     */
    private MapPathRenderer pathRenderer;

    @SuppressWarnings("deprecation")
    public PathListOverlay(ResourceProxy pResourceProxy) {
        super(pResourceProxy);
        init();
    }

    public PathListOverlay(final Context ctx) {
        this(new DefaultResourceProxyImpl(ctx));
        init();
    }

    /**
     * Builds the renderer with a default style and a circle renderer that keeps a reference back
     * to it, then the listener that repaints on view model changes.
     */
    private void init() {
        pathRenderer = new MapPathRenderer();
        pathRenderer.setDefaultStyle(new DefaultPathStyle());
        pathRenderer.setCircleRenderer(new CirclePathRenderer(pathRenderer));
        pathRenderer.setTouchRange(MIN_TOUCH_DISTANCE);
        mDebugPaint = new Paint();
        mDebugPaint.setAntiAlias(true);
        mDebugPaint.setDither(true);
        mDebugPaint.setColor(Color.BLUE);
        mDebugPaint.setStyle(Paint.Style.STROKE);
        mDebugPaint.setStrokeJoin(Paint.Join.ROUND);
        mDebugPaint.setStrokeCap(Paint.Cap.ROUND);
        mDebugPaint.setStrokeWidth(6);

        mDebugPaint2 = new Paint();
        mDebugPaint2.setAntiAlias(true);
        mDebugPaint2.setDither(true);
        mDebugPaint2.setColor(0xFF00AAFF);
        mDebugPaint2.setStyle(Paint.Style.STROKE);
        mDebugPaint2.setStrokeJoin(Paint.Join.ROUND);
        mDebugPaint2.setStrokeCap(Paint.Cap.ROUND);
        mDebugPaint2.setStrokeWidth(6);

        mCurrentMapPixel = new Point();

        // postInvalidate rather than invalidate, so a property change raised off the UI thread can
        // still schedule a repaint.
        dataContextChangedListener = new IPropertyChangedEventHandler() {
            @Override
            public void onPropertyChanged(final Object pSource, final String pPropertyName) {
                // mapView is only known after the first draw, so a change before then schedules no
                // repaint.
                if (mapView != null) {
                    mapView.postInvalidate();
                }
            }
        };
    }

    /**
     * The view passed to the last draw call, kept so the data context listener has something to
     * repaint.
     */
    private MapView mapView;

    @Override
    protected void draw(final Canvas pCanvas, final MapView view, final boolean pShadow) {
        if (mapView != view) {
            mapView = view;
        }

        // Paths are drawn once per frame, in the non-shadow pass.
        if (pShadow)
            return;

        if (dataContext != null) {

            // Canvas and projection are refreshed every frame, since zoom and scroll change the
            // projection the renderer converts with.
            pathRenderer.setCanvas(pCanvas);
            pathRenderer.setPj(view.getProjection());

            List<PathEditVM> pathes = dataContext.getPaths();
            // Walks the list backwards so the path at index 0 is painted last and ends up on top.
            for (int i = pathes.size() - 1; i > -1; i--) {
                pathRenderer.render(pathes.get(i));
            }
        }
    }

    @Override
    public void onDetach(MapView mapView) {
        super.onDetach(null);
    }

    private IPropertyChangedEventHandler dataContextChangedListener;

    private PathListVM dataContext;
    public PathListVM getDataContext() {
        return dataContext;
    }

    /**
     * Unhooks the listener from the previous view model before hooking the new one, so only one
     * view model triggers repaints; the argument must not be null because the listener is added to
     * it without a check.
     */
    public void setDataContext(PathListVM dataContext) {

        if (this.dataContext != null) {
            this.dataContext.removePropertyChangedEventHandler(dataContextChangedListener);
        }

        this.dataContext = dataContext;
        this.dataContext.addPropertyChangedEventHandler(dataContextChangedListener);
    }

    // =====================================================================
    // MotionEvent
    // =====================================================================

    private PointF currentPixelPos = new PointF();
    /**
     * Rebuilt by setCurrentPoints at the start of each gesture callback and handed to the view
     * model.
     */
    private DrawingGeoPoint currentGeoPoint;
    private Point mCurrentMapPixel = new Point();

    /**
     * True while a scroll the view model accepted is in progress; every other gesture resets it.
     */
    private boolean moving;

    /**
     * Converts the event's screen position to a geo point and stores both. When the touched map
     * pixel lies on a wrapped copy of the world, the screen x is shifted by one map width first so
     * the point falls in the main world.
     */
    private void setCurrentPoints(MotionEvent event, MapView.Projection pj) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int mapSize = TileSystem.MapSize(pj.getZoomLevel());
        int halfMapSize = mapSize / 2;

        pj.fromMapPixels(x, y, mCurrentMapPixel);
        currentPixelPos = new PointF(x, y);
        IGeoPoint geoPoint;
        // Example: at zoom 2 the map is 1024 pixels wide with a half width of 512; a map pixel x
        // of 600 is past the half width, so the screen x minus 1024 is converted.
        if (mCurrentMapPixel.x < -halfMapSize)
            geoPoint = pj.fromPixels(currentPixelPos.x + mapSize, currentPixelPos.y);
        else if (mCurrentMapPixel.x > halfMapSize)
            geoPoint = pj.fromPixels(currentPixelPos.x - mapSize, currentPixelPos.y);
        else
            geoPoint = pj.fromPixels(currentPixelPos.x, currentPixelPos.y);
        currentGeoPoint = new DrawingGeoPoint(geoPoint);
    }

    @Override
    public boolean onDown(MotionEvent event, MapView view) {
        logEvent("onDown", event);

        MapView.Projection pj = view.getProjection();
        setCurrentPoints(event, pj);
        // Resets the drag state for a new gesture; returning false lets the map also receive the
        // down and start its own scroll or fling.
        if (dataContext != null) {
            moving = false;
            pathRenderer.setPj(pj);
            dataContext.onDown(currentGeoPoint, pathRenderer);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, MapView view) {
        logEvent("onTouchEvent", event);
        // Only an up that ends a scroll is forwarded. Plain taps come through onSingleTapConfirmed
        // instead. moving stays set: the map's gesture detector sees this up after the overlays,
        // so a fling it reports for it is consumed in onFling.
        if (dataContext != null && event.getAction() == MotionEvent.ACTION_UP && moving) {
            MapView.Projection pj = view.getProjection();
            setCurrentPoints(event, pj);
            dataContext.onUp(currentGeoPoint, pathRenderer);
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView view) {
        logEvent("onSingleTapConfirmed", event);
        MapView.Projection pj = view.getProjection();
        setCurrentPoints(event, pj);
        // A tap ends any drag; the view model's answer decides whether the map also handles the
        // tap.
        if (dataContext != null) {
            moving = false;
            return dataContext.onSingleTapConfirmed(currentGeoPoint, pathRenderer);
        }
        return false;
    }


    @Override
    public boolean onDoubleTap(MotionEvent event, MapView view) {
        logEvent("onSingleTapConfirmed", event);
        MapView.Projection pj = view.getProjection();
        setCurrentPoints(event, pj);
        if (dataContext != null) {
            moving = false;
            return dataContext.onDoubleTap(currentGeoPoint, pathRenderer);
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent initialEvent, MotionEvent event, float velocityX, float velocityY, MapView view) {
        logEvent("onFling initial Event", event);
        logEvent("onFling current Event", event);
        MapView.Projection pj = view.getProjection();
        setCurrentPoints(event, pj);
        if (dataContext != null) {
            // A fling that ends a drag comes after onTouchEvent has reported its up. Returning true
            // consumes the fling, so the map does not keep scrolling.
            if (moving) {
                moving = false;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent event, MapView view) {
        logEvent("onLongPress", event);
        MapView.Projection pj = view.getProjection();

        setCurrentPoints(event, pj);
        if (dataContext != null) {
            moving = false;
            return dataContext.onLongPress(currentGeoPoint, pathRenderer);
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent initialEvent, MotionEvent event, float distanceX, float distanceY, MapView view) {
        logEvent("onScroll initial event", initialEvent);
        logEvent("onScroll current event", event);
        MapView.Projection pj = view.getProjection();

        setCurrentPoints(event, pj);

        if (dataContext != null) {
            // A drag the view model handles is marked in progress, so its up is reported as onUp
            // and its fling consumed. The answer also decides whether the map sees the scroll.
            moving = dataContext.onScroll(currentGeoPoint, pathRenderer);
            return moving;
        }
        return false;
    }


    /**
     * Delegates to the view model, and reports false while no data context is set.
     */
    public boolean containsPoints() {
        if (getDataContext() != null) {
            return getDataContext().containsPoints();
        }
        return false;
    }

    public boolean containsShape() {
        if (getDataContext() != null) {
            return getDataContext().containsShape();
        }
        return false;
    }

    // =====================================================================
    // Debug
    // =====================================================================
    private void logEvent(String m, MotionEvent event) {
    }

    private Paint mDebugPaint;
    private Paint mDebugPaint2;

}
