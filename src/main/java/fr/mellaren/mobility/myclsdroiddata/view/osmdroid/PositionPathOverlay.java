/*
 * Draws the tracks of several mobiles as polylines on the map, one per key of the map given to
 * setPoints. setPoints reuses Point objects and stores micro-degree latitude and longitude in
 * them. draw projects each point in place only once and keeps a count of projected points per
 * polyline. It then builds a path that follows the shortest horizontal way across the wrapped
 * world. Each path is drawn three times, also shifted one map width left and right, so it shows on
 * neighbouring world copies.
 */
package fr.mellaren.mobility.myclsdroiddata.view.osmdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import microsoft.mappoint.TileSystem;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Draws a list of GeoPoints on a MapView as a series of connected lines.
 */
public class PositionPathOverlay extends Overlay {


    // ===========================================================
    // Fields
    // ===========================================================
    private ArrayList<ArrayList<Point>> mPoints = new ArrayList<>();
    /**
     * Per-polyline count of points already turned into projected values by draw; setPoints resets
     * it to zeros so rewritten points are projected again.
     */
    private int[] mPointsPrecomputed = new int[100];
    protected Paint mPaint = new Paint();
    /**
     * Reused for every polyline and frame; rewound before each one is built.
     */
    private final Path mPath = new Path();
    /**
     * Receive the per-frame translated screen positions, so the projected values stored in mPoints
     * are not overwritten.
     */
    private final Point mTempPoint1 = new Point();
    private final Point mTempPoint2 = new Point();
    private final Rect mLineBounds = new Rect();
    private final Matrix mMatrix = new Matrix();

    // ===========================================================
    // Constructors
    // ===========================================================

    public PositionPathOverlay(final int color, final Context ctx) {
        super(new DefaultResourceProxyImpl(ctx));

        this.mPaint.setColor(color);
        this.mPaint.setStrokeWidth(2.0f);
        this.mPaint.setStyle(Paint.Style.STROKE);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public void setColor(final int pColor) {
        this.mPaint.setColor(pColor);
    }

    public void setAlpha(final int pAlpha) {
        this.mPaint.setAlpha(pAlpha);
    }

    public Paint getPaint() {
        return mPaint;
    }

    public void setPaint(Paint pPaint) {
        if (pPaint == null) {
            throw new IllegalArgumentException("pPaint argument cannot be null");
        }

        this.mPaint = pPaint;
    }

    /**
     * Method accepts a Map containing GeoPoint lists.
     * Each list is converted to a path and displayed
     */
    public void setPoints(final Map<Integer,List<PositionDB>> mPositions) {

        // A null map leaves the current polylines unchanged.
        if (mPositions != null) {

            int polygIndex = -1;
            mPointsPrecomputed = new int[mPositions.keySet().size()];

            for(int pathId:mPositions.keySet())
            {
                polygIndex++;
                List<PositionDB> positions = mPositions.get(pathId);

                // Polylines and their points are reused by position in the map's key order; new
                // ones are created only when the lists grow.
                if (mPoints.size() <= polygIndex) {
                    mPoints.add(new ArrayList<Point>());
                }

                List<Point> pointsOfPath = mPoints.get(polygIndex);
                int pointSize = pointsOfPath.size();
                int geoPointSize = positions.size();

                for(int index = 0; index < geoPointSize; index++)
                {
                    PositionDB position = positions.get(index);
                    Point point;

                    if (index >= pointSize) {
                        point = new Point();
                        pointsOfPath.add(point);
                    } else {
                        point = pointsOfPath.get(index);
                    }

                    // Example: a stored longitude of 190 becomes -170 and one of -200 becomes 160.
                    double draggedLongitude = position.getLon();
                    // Workaround a (simple) crossing of the 180° longitude
                    while (draggedLongitude > 180.0) {
                        draggedLongitude -= 360.0;
                    }

                    while (draggedLongitude < -180.0) {
                        draggedLongitude += 360.0;
                    }

                    // Stored as integer micro-degrees, latitude in x and longitude in y, the form
                    // draw projects from.
                    point.set((int) (position.getLat() * 1E6),
                            (int) (draggedLongitude * 1E6));
                }
                // Trims points left over from a longer earlier track so the polyline has exactly
                // as many points as the new list.
                while (geoPointSize < pointsOfPath.size()) {
                    pointsOfPath.remove(pointsOfPath.size() - 1);
                }
            }
            // Drop unused polylines
            while (mPoints.size() > mPointsPrecomputed.length) {
                mPoints.remove(mPoints.size() - 1);
            }
        }
    }

    public int getNumberOfPoints() {
        return mPoints.size();
    }

    @Override
    protected void draw(final Canvas canvas, final MapView mapview, final boolean shadow) {
        if (shadow) {
            return;
        }

        for (int polygIndex = 0; polygIndex < mPoints.size(); polygIndex++) {

            final List<Point> points = mPoints.get(polygIndex);

            if (points.size() < 2) {
                // nothing to paint
                continue;
            }

            final MapView.Projection pj = mapview.getProjection();
            final int size = points.size();
            final int mapSize = TileSystem.MapSize(pj.getZoomLevel());
            // precompute new points to the intermediate projection.
            {
                // Points are converted to the intermediate projection in place, so only those past
                // the saved count are converted; a second frame with the same points converts
                // none.
                int i = mPointsPrecomputed[polygIndex];
                while (i < size) {
                    final Point pt = points.get(i);
                    pj.toMapPixelsProjected(pt.x, pt.y, pt);
                    i++;
                }
                mPointsPrecomputed[polygIndex] = i;
            }

            // rewind clears the path but keeps its storage for reuse.
            mPath.rewind();

            Point lastPoint = null;
            // The path starts at the last point and walks back to the first.
            Point projectedPoint1 = points.get(size - 1);
            mLineBounds.set(projectedPoint1.x, projectedPoint1.y, projectedPoint1.x, projectedPoint1.y);
            for (int i = size - 2; i >= 0; i--) {
                // compute next points
                final Point projectedPoint0 = points.get(i);
                mLineBounds.union(projectedPoint0.x, projectedPoint0.y);

                if (lastPoint == null) {
                    lastPoint = projectedPoint1;
                    lastPoint = pj.toMapPixelsTranslated(lastPoint, mTempPoint1);
                    mPath.moveTo(lastPoint.x, lastPoint.y);
                }

                // Among the plain x and the x shifted one map width either way, keeps the one
                // nearest the previous point. Example at zoom 1 (map width 512): previous x 500
                // and new x 10 give distances 490, 22 and 1002, so x becomes 522 and the segment
                // does not cross the whole map.
                projectedPoint1 = pj.toMapPixelsTranslated(projectedPoint0, mTempPoint2);
                int diffWithoutOffset = Math.abs(projectedPoint1.x - lastPoint.x);
                int diffWithOffsetMinus = Math.abs(projectedPoint1.x + mapSize - lastPoint.x);
                int diffWithOffsetPlus = Math.abs(projectedPoint1.x - mapSize - lastPoint.x);
                if (diffWithOffsetMinus <= diffWithoutOffset && diffWithOffsetMinus <= diffWithOffsetPlus)
                    projectedPoint1.x += mapSize;
                else if (diffWithOffsetPlus <= diffWithoutOffset && diffWithOffsetPlus <= diffWithOffsetMinus)
                    projectedPoint1.x -= mapSize;

                // Points within one pixel (sum of x and y distance) of the previous drawn point
                // are skipped, which keeps dense tracks short.
                final int viewDiff = Math.abs(projectedPoint1.x - lastPoint.x) + Math.abs(projectedPoint1.y - lastPoint.y);
                if (viewDiff > 1) {

                    mPath.lineTo(projectedPoint1.x, projectedPoint1.y);
                    lastPoint.x = projectedPoint1.x;
                    lastPoint.y = projectedPoint1.y;
                    mLineBounds.set(projectedPoint0.x, projectedPoint0.y, projectedPoint0.x, projectedPoint0.y);
                }

            }

            // Draw the resulting path
            canvas.drawPath(mPath, this.mPaint);

            // The same path shifted right and left by one map width, so the line also appears on
            // the world copies beside the main one.
            p1.rewind();
            p2.rewind();
            mMatrix.setTranslate(mapSize, 0);
            mPath.transform(mMatrix, p1);
            mMatrix.setTranslate(-mapSize, 0);
            mPath.transform(mMatrix, p2);
            canvas.drawPath(p2, this.mPaint);
            canvas.drawPath(p1, this.mPaint);
        }
    }

    /**
     * Scratch paths for the shifted copies, kept as fields so draw does not allocate them every
     * frame.
     */
    private Path p1 = new Path();
    private Path p2 = new Path();

}
