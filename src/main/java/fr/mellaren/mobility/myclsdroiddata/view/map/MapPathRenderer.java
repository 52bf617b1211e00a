package fr.mellaren.mobility.myclsdroiddata.view.map;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;

import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.view.utils.DrawingHelper;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.CircleEditVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.IHitTester;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.IPathRenderer;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.IPathVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.IStyle;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.MeasureToolVM;

import java.util.ArrayList;
import java.util.List;

import microsoft.mappoint.TileSystem;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;

/**
 * Draws path view models on the map and hit-tests taps against them. Each shape is drawn and
 * tested at three horizontal offsets (0, +mapSize, -mapSize) so it still shows and reacts across
 * the wrapped world edge.
 */
public class MapPathRenderer implements IPathRenderer, IHitTester {
    private IPathStyle defaultStyle;

    @Override
    public IPathStyle getDefaultStyle() {
        return this.defaultStyle;
    }

    @Override
    public void setDefaultStyle(IStyle style) {
        this.defaultStyle = (IPathStyle) style;
    }

    /**
     * Pixel half-size of the square tap zone around a vertex, and the tolerance passed for hits on
     * an open line.
     */
    private int touchRange;
    public int getTouchRange() {
        return touchRange;
    }
    public void setTouchRange(int touchRange) {
        this.touchRange = touchRange;
    }

    /**
     * canvas and pj must be set before render or hitTest is called; both use them directly.
     */
    private Canvas canvas;
    public Canvas getCanvas() {
        return canvas;
    }
    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    private MapView.Projection pj;
    public MapView.Projection getPj() {
        return pj;
    }
    public void setPj(MapView.Projection pj) {
        this.pj = pj;
    }

    private CirclePathRenderer circleRenderer;
    public CirclePathRenderer getCircleRenderer() {
        return circleRenderer;
    }
    public void setCircleRenderer(CirclePathRenderer circleRenderer) {
        this.circleRenderer = circleRenderer;
    }

    public MapPathRenderer() {

    }

    @Override
    public void render(IPathVM vm) {
        // When a circle renderer is set, circles go to it alone and skip the generic path drawing.
        if(circleRenderer != null && vm instanceof CircleEditVM) {
            this.getCircleRenderer().render(vm);
            return;
        }

        IPathStyle style = (IPathStyle) vm.getStyle(); //depending if he has changed style or not
        // A view model with no style falls back to the default one, so setDefaultStyle must have
        // been called before rendering such a model.
        if (style == null) {
            style = this.defaultStyle;
        }
        style.updateStyle();

        // World width in pixels at the current zoom, e.g. 1024 with 256-pixel tiles at zoom 2. The
        // copies are shifted by this amount.
        int mapSize = TileSystem.MapSize(pj.getZoomLevel());

        // Points come back unwrapped across the world edge, so the path can reach past 0 or
        // mapSize; the shifted copies cover that overflow.
        List<Point> points = getTransformedPoints(vm.getPoints(), pj, null);

        //generate the Path
        Path mPath = new Path(); //in memory path
        // An empty point list gives an empty path, which draws nothing.
        if (points.size() > 0) {
            mPath.moveTo(points.get(0).x, points.get(0).y);
        }
        for (int i = 1; i < points.size(); i++) {
            mPath.lineTo(points.get(i).x, points.get(i).y);
        }
        boolean fill = vm.getFilled(); //avoid the double lookup
        if (vm.getClosed()) {
            mPath.close();
        }

        //copy the path to duplicate it for left and right sides, and render all three paths
        Matrix matrix = new Matrix();

        //instantiate the to be duplicated paths
        Path rhsPath = new Path();
        matrix.setTranslate(mapSize, (float) 0);
        mPath.transform(matrix, rhsPath);
        Path lhsPath = new Path(mPath);
        matrix.setTranslate(-mapSize, (float) 0);
        mPath.transform(matrix, lhsPath);

        //draw fill and border three times - once for the original path, once for the RHS and once for the LHS
        if (fill) {
            //draw the filling, if any
            canvas.drawPath(mPath, style.getFillPaint());
        }
        //draw the border
        canvas.drawPath(mPath, style.getStrokePaint());

        // Fill is drawn before the stroke for each copy, so the border sits on top of the fill.
        if (fill) {
            //draw the filling, if any
            canvas.drawPath(rhsPath, style.getFillPaint());
        }
        //draw the border
        canvas.drawPath(rhsPath, style.getStrokePaint());

        if (fill) {
            //draw the filling, if any
            canvas.drawPath(lhsPath, style.getFillPaint());
        }
        //draw the border
        canvas.drawPath(lhsPath, style.getStrokePaint());


        // bypasse une limitation du design, l'objet circle doit être rendu, mais il n'est pas intégré pour le moment
        if (this.circleRenderer != null && vm instanceof MeasureToolVM){
            // Drawn after the path and before the points, so the vertices stay on top of the
            // circle.
            CircleEditVM circle = ((MeasureToolVM) vm).getIsoDistanceCircleVM();
            if(circle != null){
                this.getCircleRenderer().render(circle);
            }
        }

        // Points come last so they are painted over every path and circle.
        style.drawPoints(vm, canvas, points, mapSize);
    }

    /**
     * This method works by reference - so to create a new list, pass in accumulator as null.
     */
    protected static List<Point> getTransformedPoints(List<DrawingGeoPoint> geopoints, MapView.Projection pj, List<Point> accumulator) {
        // Always a new list of new Points, so the caller may change them. Null or empty input
        // gives an empty list.
        List<Point> output = new ArrayList<>();

        if (geopoints == null || geopoints.size() < 1) {
            return output;
        }

        int mapSize = TileSystem.MapSize(pj.getZoomLevel());
        int mapHalf = mapSize / 2;

        //cache these
        int ccount = geopoints.size();
        // innput holds the projected points. A given accumulator is filled in place, so the caller
        // sees the added points.
        List<Point> innput = null;
        if (accumulator == null) {
            innput = new ArrayList<>(ccount);
        } else {
            innput = accumulator;
        }

        int icount = innput.size();

        //don't create new objects if possible
        for (int i = 0; i < ccount; i++) {
            IGeoPoint gp = geopoints.get(i);
            Point pt = null;
            if (icount >= ccount) {
                pt = innput.get(i);
            } else {
                pt = new Point();
            }
            // First stage of projection; the loop below turns these into pixels at the current
            // zoom.
            pj.toMapPixelsProjected(gp.getLatitudeE6(), gp.getLongitudeE6(), pt);
            innput.add(pt);
        }

        Point last = null;
        Point currentXY = new Point();
        Point nextXY = new Point();
        Point previousPre = new Point();
        Point currentPre = innput.get(0);
        // A single point needs no wrap handling.
        if (ccount == 1) {
            //only one point
            previousPre = currentPre;
            last = pj.toMapPixelsTranslated(previousPre, currentXY);
            output.add(last);
            return output;
        }

        for (int i = 1; i < ccount; i++) {
            // Copies the coordinates, because currentPre refers to an element of innput.
            previousPre.set(currentPre.x, currentPre.y);
            currentPre = innput.get(i);

            // Only the first point is added here; after that last tracks the previous output
            // point.
            if (last == null) {
                last = pj.toMapPixelsTranslated(previousPre, currentXY);
                output.add(new Point(last.x, last.y));
            }

            Point next = pj.toMapPixelsTranslated(currentPre, nextXY);

            // A jump of more than half a world is taken as crossing the world edge. The next point
            // is shifted one world so the line takes the short way. E.g. mapSize 1024, last.x
            // 1000, next.x 20: 980 > 512, so next.x becomes 1044.
            if (Math.abs(next.x - last.x) > mapHalf) {
                //warped
                if (next.x < last.x) {
                    //add an entire world to the RTL "next"
                    next.x = next.x + mapSize;
                } else {
                    //subtract an entire world from the RTL "next"
                    next.x = next.x - mapSize;
                }
            }
            //at this point we have applied "warping" and can LineTo "next"
            //everything is connected with a continuous line
            output.add(new Point(next.x, next.y));
            // last keeps the shifted value, so the offsets add up along a path that crosses the
            // edge several times.
            last.x = next.x;
            last.y = next.y;
        }

        return output;
    }

    /**
     * Detects if the hit is on the path: returns the index of the touched point,
     * -2 if the hit is on the stroke or inside the fill, or -1 if it was not on the path
     */
    @Override
    public int hitTest(IPathVM vm, DrawingGeoPoint geoPoint) {
        if(circleRenderer != null && vm instanceof CircleEditVM)
            return circleRenderer.hitTest(vm, geoPoint);
        else
            return standardHitTest(vm, geoPoint, pj, touchRange);
    }

    /**
     * Vertices are tested first, so a tap near a vertex returns its index even when it is also on
     * the stroke or in the fill. Among vertices that overlap, the lowest index wins.
     */
    static public int standardHitTest(IPathVM vm, DrawingGeoPoint geoPoint, MapView.Projection pj, int touchRange){
        List<DrawingGeoPoint> geopoints = vm.getPoints();
        boolean fill = vm.getFilled();

        //figure out the mapsize
        int mapSize = TileSystem.MapSize(pj.getZoomLevel());
        int mapHalf = mapSize / 2;
        List<Point> pixels = getTransformedPoints(geopoints, pj, null);

        Point tapPoint = new Point();
        pj.toMapPixelsProjected(geoPoint.getLatitudeE6(), geoPoint.getLongitudeE6(), tapPoint);
        // The tap goes through the same two projection stages as the path points, so both are in
        // the same pixel space.
        pj.toMapPixelsTranslated(tapPoint, tapPoint);

        Point me = new Point();
        for (int i = 0; i < pixels.size(); i++) {
            //check each point
            me.set(pixels.get(i).x, pixels.get(i).y);

            int x = Math.abs(tapPoint.x - me.x); //this is the distance between the two
            // Compares the tap with the nearest world copy of the vertex, using the same
            // half-world rule as getTransformedPoints.
            if (x > mapHalf) {
                //it wrapped the world
                if (me.x < tapPoint.x) {
                    //mimic on right edge
                    me.x = me.x + mapSize;
                } else {
                    //mimic on left edge
                    me.x = me.x - mapSize;
                }
                x = Math.abs(tapPoint.x - me.x); //this is the new distance
            }
            int y = Math.abs(tapPoint.y - me.y); //distance between the two

            // A square test, strictly inside touchRange on both axes, not a radius.
            if (x < (touchRange) && y < (touchRange)) {
                //located on one of the corners
                return  i;
            }
        }

        //after the points, check the fill (filled shape) or the stroke (open line)

        if (fill) {
            // The fill test uses the polygon containment check whether or not the view model is
            // closed.
            if (DrawingHelper.closedPolyContainsPoint(pixels, tapPoint)) {
                return  -2;
            } else {
                //check on the right and left sides, one world apart
                tapPoint.x = tapPoint.x + mapSize;
                if (DrawingHelper.closedPolyContainsPoint(pixels, tapPoint)) {
                    return  -2;
                } else {
                    // The first subtraction undoes the earlier +mapSize. The second moves the tap
                    // one world to the left of its original place.
                    tapPoint.x = tapPoint.x - mapSize;
                    tapPoint.x = tapPoint.x - mapSize;
                    if (DrawingHelper.closedPolyContainsPoint(pixels, tapPoint)) {
                        return  -2;
                    } else {
                        // not to touch not on the stroke, not in the fill...
                        return  -1;
                    }
                }
            }
        } else {
            if (DrawingHelper.pointIsOnOpenPolyLine(pixels, tapPoint, (float) touchRange)) {
                // one the stroke
                return  -2;
            } else {
                //check right
                tapPoint.x = tapPoint.x + mapSize;
                if (DrawingHelper.pointIsOnOpenPolyLine(pixels, tapPoint, (float) touchRange)) {
                    return  -2;
                } else {
                    //check left
                    tapPoint.x = tapPoint.x - mapSize;
                    tapPoint.x = tapPoint.x - mapSize;
                    if (DrawingHelper.pointIsOnOpenPolyLine(pixels, tapPoint, (float) touchRange)) {
                        return  -2;
                    } else {
                        // not to touch not on the stroke, not in the fill...
                        return  -1;
                    }
                }
            }
        }
    }
}
