/*
 * State of a closed path that allows point selection but no dragging. A point counts as selected
 * only when the hit tester returns the same index, other than -1, on both press and release; any
 * other release clears the selection. Moves are never handled, and setSelectedPointIndex does
 * nothing.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.states;

import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.constant.DrawingStateEnum;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.IHitTester;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.PathEditVM;

public class PolygonClosedState extends AbsPathState {
    private int lastSelectedPoint = NO_POINT;
    private int selectedPoint = NO_POINT;

    /**
     * It is declared after the fields that use it, but as a compile-time constant it is already -1
     * when they are initialised.
     */
    private static final int NO_POINT = -1;

    public PolygonClosedState(PathEditVM path) {
        super(path);
    }

    //#region Abstract function

    @Override
    protected boolean handleDownIntern(DrawingGeoPoint point, IHitTester tracker) {
        int hitTestRes = tracker.hitTest(path, point);
        if (hitTestRes != NO_POINT) {
            selectedPoint = hitTestRes;
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean handleMoveIntern(DrawingGeoPoint point, IHitTester tracker) {
        return false;
    }

    @Override
    protected boolean handleUpIntern(DrawingGeoPoint point, IHitTester tracker) {
        int hitTestRes = tracker.hitTest(path, point);
        // A release away from the pressed point, or on nothing, resets both indices to -1.
        if (hitTestRes != NO_POINT && selectedPoint == hitTestRes) {
            lastSelectedPoint = selectedPoint;
            return true;
        } else {
            selectedPoint = NO_POINT;
            lastSelectedPoint = selectedPoint;
            return false;
        }
    }

    //#endregion

    @Override
    public DrawingStateEnum getState() {
        return DrawingStateEnum.Closed;
    }

    @Override
    public int getSelectedPointIndex() {
        return lastSelectedPoint;
    }

    @Override
    public void setSelectedPointIndex(int value) {

    }
}
