/*
 * Makes a Polygon whose close() does nothing, so closed stays false and addPoint keeps appending.
 */
package fr.mellaren.mobility.myclsdroiddata.model.drawing;

import java.util.List;

public class OpenPolygon extends Polygon {

    public OpenPolygon(List<DrawingGeoPoint> pPoints) {
        super(pPoints);
    }

    @Override
    public void close() {
        // do nothing
    }

}
