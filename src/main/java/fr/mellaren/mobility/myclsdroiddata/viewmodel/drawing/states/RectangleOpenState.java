package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.states;

import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.IHitTester;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.RectangleEditVM;

/**
 * Extends AbsOpenState. Class for the view model of a rectangle being created in the drawing edition
 */
public class RectangleOpenState extends AbsOpenState
{
    private RectangleEditVM rectangle;

    /**
     * Class constructor for RectangleOpenState
     * @param rectangle Rectangle in the drawing edition
     */
    public RectangleOpenState(RectangleEditVM rectangle)
    {
        super(rectangle);
        this.rectangle = rectangle;
    }

    /**
     * Places the first corner and the opposite corner of the rectangle at the hit position
     * @param point hit on the screen
     * @param tracker hit tester for the given hit
     * @return Always true
     */
    @Override
    protected boolean handleDownIntern(DrawingGeoPoint point, IHitTester tracker)
    {
        // Both calls together put all four corners at the press point, since each call also aligns
        // the neighbouring corners.
        rectangle.movePoint(0, point);
        rectangle.movePoint(2, point);

        path.selectedPointIndexChanged();
        return true;
    }

    /**
     * Moves the corner opposite to the first one to the position pointed by the finger
     *
     * @param point   hit on the screen
     * @param tracker hit tester for the given hit
     * @return Always true
     */
    @Override
    protected boolean handleMoveIntern(DrawingGeoPoint point, IHitTester tracker)
    {
        // Corner 0 stays anchored: a press at (0,0) dragged to (4,3) gives corners (0,0), (4,0),
        // (4,3), (0,3).
        rectangle.movePoint(2, point);
        return true;
    }

    /**
     * Edits the rectangle
     * @param point hit on the screen
     * @param tracker hit tester for the given hit
     * @return Always true
     */
    @Override
    protected boolean handleUpIntern(DrawingGeoPoint point, IHitTester tracker) {
        rectangle.movePoint(2, point);
        // Final corner position is applied before the switch to editing.
        rectangle.setState(new PathEditState(rectangle));
        return true;
    }

    @Override
    public int getSelectedPointIndex() {
        // The corner opposite the anchor is always reported as selected.
        return 2;
    }

    @Override
    public void setSelectedPointIndex(int value) {

    }
}
