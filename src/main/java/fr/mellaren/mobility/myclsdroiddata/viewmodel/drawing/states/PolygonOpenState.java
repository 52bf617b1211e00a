package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.states;

import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.IHitTester;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.PolygonEditVM;

/**
 * Extends AbsOpenState. Class for the view model of a polygon being created in the drawing edition
 */
public class PolygonOpenState extends AbsOpenState {
    private PolygonEditVM polygonVM;
    private int trackedPointIndex;

    /**
     * Constructor for PolygonOpenState
     * @param polygon Polygon in the drawing edition
     */
    public PolygonOpenState(PolygonEditVM polygon) {
        super(polygon);
        this.polygonVM = polygon;
    }

    /**
     * Adds a point to the polygon
     * @param point hit on the screen
     * @param tracker hit tester for the given hit
     * @return Always true
     */
    @Override
    protected boolean handleDownIntern(DrawingGeoPoint point, IHitTester tracker) {
        // Each press appends a new vertex and tracks it, so the drag positions the newest vertex.
        polygonVM.addPoint(point);
        trackedPointIndex = polygonVM.getPoints().size() - 1;
        path.selectedPointIndexChanged();
        return true;
    }

    /**
     * Moves the latest point in the polygon
     * @param point hit on the screen
     * @param tracker hit tester for the given hit
     * @return Always true
     */
    @Override
    protected boolean handleMoveIntern(DrawingGeoPoint point, IHitTester tracker) {
        polygonVM.movePoint(trackedPointIndex, point);
        return true;
    }

    /**
     * Moves the point pointed by the finger on the screen to the proper position
     * @param point hit on the screen
     * @param tracker hit tester for the given hit
     * @return Always true
     */
    @Override
    protected boolean handleUpIntern(DrawingGeoPoint point, IHitTester tracker) {
        // Release sets the final position of the same vertex; the polygon stays open for more
        // presses.
        polygonVM.movePoint(trackedPointIndex, point);
        return true;
    }

    /**
     * Closes the edited polygon
     * @return Always true
     */
    @Override
    public boolean disableEdit()
    {
        // The polygon model is closed before the state changes, and the shape goes to Closed
        // without passing through editing.
        this.polygonVM.getPolygon().close();
        polygonVM.setState(new PolygonClosedState(polygonVM));
        return true;
    }

    @Override
    public int getSelectedPointIndex() {
        // Index of the vertex added by the latest press.
        return trackedPointIndex;
    }

    @Override
    public void setSelectedPointIndex(int value) {

    }
}
