package fr.mellaren.mobility.myclsdroiddata.model.drawing;

import java.util.ArrayList;
import java.util.List;

/**
 * Use point list to describe a polygon.
 * If the polygon is opened, the last point can't be connected to the first.
 * If the polygon is closed, the last point can be connected to the first.  
 *
 */
public class Polygon {

    protected boolean closed;
    private List<DrawingGeoPoint> points;

    public Polygon(List<DrawingGeoPoint> pPoints) {
        // The caller's list is kept as is, so later changes to it show up here and the reverse.
        this.points = pPoints;

        // A null list becomes an empty one, so getPoints never returns null.
        if (pPoints == null) {
            points = new ArrayList<DrawingGeoPoint>();
        }
        for (int i = 0; i < points.size(); i++) {
        }
    }

    protected int getSidesNum() {
        return points.size();
    }
    
    protected void updateBoundingBox(){
        
    }

    public void addPoint(DrawingGeoPoint gp) {
        // Once closed, new points are ignored.
        if (!closed) {
            points.add(gp);
        }
    }

    public void close() {
        if (!closed) {
            closed = true;
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<DrawingGeoPoint> getPoints() {
        return points;
    }
    
    public boolean getClosed(){
        return closed;
    }

}
