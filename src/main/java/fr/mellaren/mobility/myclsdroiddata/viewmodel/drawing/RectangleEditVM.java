/*
 * Keeps a rectangle as four corner points that stay axis-aligned while they are edited. A new
 * instance holds four default points and starts in RectangleOpenState, which drags corners 0 and 2
 * during creation. movePoint and moveTo change the corner objects in place and then raise the
 * points property change. Corner 0 is the origin for whole-shape moves, and the shape always
 * reports closed and filled.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing;

import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.states.RectangleOpenState;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for the view model of a rectangle in the drawing edition
 */
public class RectangleEditVM extends PathEditVM {
    private static final String POINTS_PROPERTY = "points";

    private List<DrawingGeoPoint> points = new ArrayList<>();

    public RectangleEditVM()
    {
        for (int i = 0; i < 4; i++) {
            points.add(new DrawingGeoPoint());
        }

        state = new RectangleOpenState(this);
    }

    @Override
    public List<DrawingGeoPoint> getPoints() {
        return points;
    }

    /**
     * Move the point whose given index is pointIndex to the point point,
     * keeping the adjacent corners aligned
     *
     * @param pointIndex given index
     * @param point       position the point at pointIndex is moved to
     */
    @Override
    public void movePoint(int pointIndex, DrawingGeoPoint point) {
        // Corners go round in order 0, 1, 2, 3: 0 and 1 share y, 1 and 2 share x, 2 and 3 share y,
        // and 3 and 0 share x. With (0,0),(4,0),(4,3),(0,3), moving corner 2 to (6,5) gives
        // (0,0),(6,0),(6,5),(0,5). An index outside 0..3 changes nothing but still raises the
        // change.
        switch (pointIndex) {
            case 0:
                points.get(0).x = point.x;
                points.get(0).y = point.y;
                points.get(1).y = point.y;
                points.get(3).x = point.x;
                break;
            case 1:
                points.get(1).x = point.x;
                points.get(1).y = point.y;
                points.get(2).x = point.x;
                points.get(0).y = point.y;
                break;
            case 2:
                points.get(2).x = point.x;
                points.get(2).y = point.y;
                points.get(3).y = point.y;
                points.get(1).x = point.x;
                break;
            case 3:
                points.get(3).x = point.x;
                points.get(3).y = point.y;
                points.get(0).x = point.x;
                points.get(2).y = point.y;
                break;
        }

        this.propertyChanged(POINTS_PROPERTY);
    }

    @Override
    public boolean getClosed() {
        return true;
    }

    @Override
    public boolean getFilled() {
        return true;
    }

    @Override
    public DrawingGeoPoint getOrigin() {
        return points.get(0);
    }

    @Override
    public void moveTo(DrawingGeoPoint newPosition) {
        // Every corner shifts by the offset from corner 0 to the new position, so the rectangle
        // keeps its size.
        double dx = newPosition.x - points.get(0).x;
        double dy = newPosition.y - points.get(0).y;

        for (int i = 0; i < points.size(); i++) {
            points.get(i).x += dx;
            points.get(i).y += dy;
        }

        this.propertyChanged(POINTS_PROPERTY);
    }
}
