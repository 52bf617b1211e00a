/*
 * Limits an open polygon to at most two points for the measurement tool: the constructor rejects
 * longer lists and addPoint silently drops any third point.
 */
package fr.mellaren.mobility.myclsdroiddata.model.drawing;

import java.util.List;

/**
 * Used for Measurement tool
 */
public class MeasureLine extends OpenPolygon {

    public MeasureLine(List<DrawingGeoPoint> pPoints) {
        super(pPoints);

        if (getPoints().size() > 2) {
            throw new IllegalArgumentException("only 2 points allowed, found " + pPoints.size());
        }
    }

    @Override
    public void addPoint(DrawingGeoPoint gp) {
        if (getPoints().size() < 2) {
            super.addPoint(gp);
        }
    }
}
