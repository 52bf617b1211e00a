package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.states;

import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.CircleEditVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.IHitTester;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.PathEditVM;

/**
 * Extends AbsOpenState. Class for the view model of a circle being created in the drawing edition
 */
public class CircleOpenState extends AbsOpenState {
    private CircleEditVM circleVM;
    private int trackedPointIndex;

    /**
     * Class constructor for CircleOpenState
     * @param circle Circle in view model being edited
     */
    public CircleOpenState(PathEditVM circle) {
        super(circle);
        // Throws ClassCastException unless the path is a CircleEditVM.
        this.circleVM = (CircleEditVM)circle;
    }

    /**
     * Tracks the first point and places the circle's center at the hit position
     * @param point hit on the screen
     * @param tracker hit tester for the given hit
     * @return Always true
     */
    @Override
    protected boolean handleDownIntern(DrawingGeoPoint point, IHitTester tracker) {
        // Creation always tracks point 0, and the selection listener is notified before the center
        // is placed.
        trackedPointIndex = 0;
        path.selectedPointIndexChanged();
        circleVM.setCenter(point);
        return true;
    }

    /**
     * Moves the tracked point of the circle to the hit position
     * @param point hit on the screen
     * @param tracker hit tester for the given hit
     * @return Always true
     */
    @Override
    protected boolean handleMoveIntern(DrawingGeoPoint point, IHitTester tracker) {
        // The drag moves the same tracked point on every move event.
        circleVM.movePoint(trackedPointIndex, point);
        return true;
    }

    /**
     * Sets the circle as open to edition
     * @param point hit on the screen
     * @param tracker hit tester for the given hit
     * @return Always true
     */
    @Override
    protected boolean handleUpIntern(DrawingGeoPoint point, IHitTester tracker) {
        // Release ends creation: the circle goes straight to editing without a further press.
        path.setState(new PathEditState(path));
        return true;
    }

    @Override
    public int getSelectedPointIndex() {
        return trackedPointIndex;
    }

    /**
     * The tracked point is fixed during creation, so outside selection is ignored.
     */
    @Override
    public void setSelectedPointIndex(int value) {

    }
}
