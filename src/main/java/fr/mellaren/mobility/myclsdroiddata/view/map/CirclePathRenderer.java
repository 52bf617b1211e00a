/*
 * Draws a circle view model on the map as a projected polygon, and hit-tests taps against it. The
 * circle is approximated by geodesic destination points around the centre, projected through the
 * projection of the shared MapPathRenderer. getInterpolatedPoints sets circleCoversPole, which
 * render then reads: a circle containing a pole is not closed but run across one map width and out
 * to the top or bottom edge. Every shape is drawn at its own position and shifted one map width
 * right and left, which covers horizontal wrap.
 */
package fr.mellaren.mobility.myclsdroiddata.view.map;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;

import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.CircleEditVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.IHitTester;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.IPathRenderer;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.IPathVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.IStyle;

import java.util.ArrayList;
import java.util.List;

import microsoft.mappoint.TileSystem;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class CirclePathRenderer implements IPathRenderer, IHitTester {
    // ===========================================================
    // Constants
    // ===========================================================

    private static final int NUMBER_OF_POINTS_MIN = 10;

    /**
     * Bounds on how many outline points a circle gets, whatever its radius.
     */
    private static final int NUMBER_OF_POINTS_MAX = 500;

    // ===========================================================
    // Fields
    // ===========================================================

    // For rendering
    private int circleCoversPole;

    // For hit testing
    private final GeoPoint reuseGeoPoint = new GeoPoint(0, 0);

    private final GeoPoint north = new GeoPoint(90.0, 0);
    private final GeoPoint south = new GeoPoint(- 90.0, 0);
    /**
     * Projected to find the pixel row of the map's vertical middle.
     */
    private final GeoPoint globeCenter = new GeoPoint(0,0);
    private final Point reuse = new Point();

    // Temporary variables for rendering, redefined here to avoid garbage collection
    private Matrix tempMatrix = new Matrix();
    private Path tempPath1 = new Path();
    private Path tempTrace1 = new Path();
    private Path tempPath2 = new Path();
    private Path tempTrace2 = new Path();
    /**
     * mPath is filled and mTrace is stroked; they differ only for pole-covering circles.
     */
    private Path mPath = new Path();
    private Path mTrace = new Path();

    // ===========================================================
    // Other objects
    // ===========================================================

    private MapPathRenderer renderer;

    // ===========================================================
    // Constructors
    // ===========================================================

    public CirclePathRenderer(MapPathRenderer renderer) {
        this.renderer = renderer;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void render(IPathVM vm) {
        // The cast means only CircleEditVM instances may be passed in.
        CircleEditVM editVM = (CircleEditVM)vm;
        DrawingGeoPoint center = editVM.getCenter();
        if (center == null) {
            return;
        }

        IPathStyle pathStyle = (IPathStyle) vm.getStyle();
        if (pathStyle == null)
            pathStyle = (IPathStyle) getDefaultStyle();
        final MapView.Projection pj = getPj();

        // Map width in pixels at this zoom, used as the horizontal wrap distance.
        final int mapSize = TileSystem.MapSize(pj.getZoomLevel());
        final int mapSizeHalf = mapSize/2;

        // Points vertices
        List<DrawingGeoPoint> points = vm.getPoints(); // model vertices
        // Projected model vertices, later drawn as the edit handles.
        List<Point> vertices = MapPathRenderer.getTransformedPoints(points, pj, null); // transformed points

        // Outline vertices
        List<Point> outline = getInterpolatedPoints(editVM); // projected points to be drawn
        int size = outline.size();
        if (size == 0)
            return;

        mPath.rewind();
        mPath.moveTo(outline.get(0).x, outline.get(0).y);
        for (int i = 1; i < size; i++)
            mPath.lineTo(outline.get(i).x, outline.get(i).y);
        mTrace.rewind();

        // Without a pole the outline is a closed ring, and the stroke traces the same path.
        if (circleCoversPole == 0) {
            mPath.close();
            //mTrace is the same as mPath
            mTrace = new Path(mPath);
            mTrace.set(mPath);
        } else {

            // sign is 1 when the north pole is inside and -1 when the south pole is inside.
            int sign = (circleCoversPole > 0 ) ? 1 : -1;
            Point last = outline.get(0);

            // mTrace polygon
            pj.toPixels(globeCenter,reuse);
            // reuse.y is the map's middle row, so subtracting half the map height gives the top
            // edge for the north case and adding it gives the bottom edge for the south case; with
            // mapSize 512 and middle 256 that is 0 or 512.
            int topOrBottom = reuse.y - sign*mapSizeHalf;
            // Extends the open outline by one full map width from its first point; for example x
            // 300 becomes -212 when the north pole is inside.
            mPath.lineTo(last.x - sign*mapSize, last.y);
            // The trace is copied before the edges to the map border are added, so the stroke
            // skips those edges.
            mTrace.set(mPath); // mTrace doesn't have edges to center
            // Runs to the top or bottom edge, across, and back down, closing the filled area that
            // reaches the pole.
            mPath.lineTo(last.x - sign*mapSize, topOrBottom);
            mPath.lineTo(last.x, topOrBottom);
            mPath.lineTo(last.x, last.y);
        }

        // Right translation, mPath and mTrace are transformed
        tempMatrix.reset();
        tempPath1.rewind();
        tempTrace1.rewind();

        // The right-hand copy is shifted by one map width, and the left-hand copy below by minus
        // one.
        tempMatrix.setTranslate(mapSize, 0);
        mPath.transform(tempMatrix, tempPath1);
        mTrace.transform(tempMatrix, tempTrace1);

        // Left translation, mPath and mTrace are transformed again
        tempPath2.rewind();
        tempTrace2.rewind();

        tempMatrix.reset();
        tempMatrix.setTranslate(-mapSize, 0);
        mPath.transform(tempMatrix, tempPath2);
        mTrace.transform(tempMatrix, tempTrace2);

        Canvas canvas = getCanvas();
        // Transformed in the middle
        canvas.drawPath(mPath, pathStyle.getFillPaint()); // circle
        canvas.drawPath(mTrace, pathStyle.getStrokePaint());

        // Transformed on the right
        canvas.drawPath(tempPath1, pathStyle.getFillPaint());
        canvas.drawPath(tempTrace1, pathStyle.getStrokePaint());

        // Transformed on the left
        canvas.drawPath(tempPath2, pathStyle.getFillPaint());
        canvas.drawPath(tempTrace2, pathStyle.getStrokePaint());

        // draw the vertices
        pathStyle.drawPoints(vm, canvas, vertices, mapSize);
    }

    private List<Point> getInterpolatedPoints(CircleEditVM editVM) {
        // Reset on every call, so render always sees the pole state for the current circle.
        circleCoversPole = 0;
        DrawingGeoPoint center = editVM.getCenter();
        double radius = editVM.getRadius();
        float from = 0;
        // The circle contains a pole when that pole is closer to the centre than the radius.
        if (north.distanceTo(center) < radius) {
            circleCoversPole = 1;
            // For a north-pole circle the outline starts at bearing 180 instead of 0, which sets
            // outline.get(0), the point that render extends from.
            from = 180.0f;
        } else if (south.distanceTo(center) < radius) {
            circleCoversPole = -1;
        }
        List<DrawingGeoPoint> circleList = getCirclePoints1(radius, center, from);
        return MapPathRenderer.getTransformedPoints(circleList, getPj(), null);
    }

    private List<DrawingGeoPoint> getCirclePoints1(double radius, DrawingGeoPoint center, float from) {

        // Calculate how many points around center
        final int numberOfPoints = Math.min(NUMBER_OF_POINTS_MAX,
                Math.max(NUMBER_OF_POINTS_MIN, (int) radius / 1000));

        GeoPoint centerPoint = new GeoPoint(center.getLatitudeE6(), center.getLongitudeE6());
        List<DrawingGeoPoint> circlePoints = new ArrayList<DrawingGeoPoint>(numberOfPoints);

        // With 50 points each step is 7.2 degrees of bearing.
        float step = 360.0f / numberOfPoints;
        for (int i=0; i<numberOfPoints; i++) {
            float angle = i*step + from;
            // osmdroid's destinationPoint takes a distance in metres and a bearing in degrees.
            DrawingGeoPoint p = new DrawingGeoPoint(centerPoint.destinationPoint(radius, angle));
            circlePoints.add(p);
        }
        return circlePoints;
    }

    public Canvas getCanvas() {
        return renderer.getCanvas();
    }

    public int getTouchRange() {
        return renderer.getTouchRange();
    }

    public MapView.Projection getPj() {
        return renderer.getPj();
    }

    @Override
    public int hitTest(IPathVM vm, DrawingGeoPoint point) {
        // A negative standard result falls back to an area test: -2 means inside the radius and -1
        // means outside. Without a centre, the standard result is returned unchanged.
        int test = MapPathRenderer.standardHitTest(vm, point, getPj(), getTouchRange());
        if (test < 0) {
            reuseGeoPoint.setCoordsE6(point.getLatitudeE6(), point.getLongitudeE6());
            CircleEditVM circle = (CircleEditVM)vm;
            if (circle.getCenter() != null) {
                double distance = reuseGeoPoint.distanceTo(circle.getCenter());
                if (distance < circle.getRadius())
                    return -2;
                else
                    return -1;
            }
        }
        return test;
    }

    @Override
    public IStyle getDefaultStyle() {
        return renderer.getDefaultStyle();
    }

    /**
     * Ignores its argument, so the default style always comes from the shared renderer.
     */
    @Override
    public void setDefaultStyle(IStyle defaultStyle) {
    }
}
