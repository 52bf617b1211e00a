/*
 * Drawing state for the measure tool. Points are added as for a polygon, and once a release leaves
 * at least two points, the path switches to the edit state.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.states;

import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.IHitTester;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.MeasureToolVM;

/**
 * Extends PolygonOpenState. Class for the view model of the measuretool state
 */
public class MeasureToolState extends PolygonOpenState {

    public MeasureToolState(MeasureToolVM polygon) {
        super(polygon);
    }

    @Override
    protected boolean handleUpIntern(DrawingGeoPoint pos, IHitTester tracker) {
        boolean res = super.handleUpIntern(pos, tracker);

        // This is checked after the parent has handled the release, so the release of the second
        // point ends creation. With a single point, the tool stays open for another tap.
        if (path.getPoints().size() >= 2) {
            path.setState(new PathEditState(path));
        }

        return res;
    }
}
