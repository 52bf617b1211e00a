package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.states;

import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.constant.DrawingStateEnum;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.IHitTester;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.PathEditVM;

/**
 * Class for an abstract path state (polygon, circle or rectangle) in the drawing edition
 */
public abstract class AbsPathState {
    protected PathEditVM path;
    protected DrawingGeoPoint lastDownPos;
    protected boolean isMoving;

    /**
     * Constructor for AbsPathState
     *
     * @param path Path we want to change the state
     */
    public AbsPathState(PathEditVM path) {
        this.path = path;
    }

    /**
     * Gives information about the state of the selected path (polygon, circle or rectangle)
     *
     * @return State of the selected path
     */
    public abstract DrawingStateEnum getState();

    /**
     * Gets selected point
     *
     * @return the selected point
     */
    public abstract int getSelectedPointIndex();

    /**
     * Sets the given point as selected
     */
    public abstract void setSelectedPointIndex(int value);

    /**
     * Sets the state of the path when the user hits the touch screen
     *
     * @param pos     Position where the user hits the screen
     * @param tracker hit tester for the given hit
     * @return true if the path's state has been handled. Otherwise, returns false
     */
    public boolean handleDown(DrawingGeoPoint pos, IHitTester tracker) {
        // lastDownPos gates the rest of the gesture: a press the subclass rejects clears it, so
        // the following moves and release are ignored.
        if (handleDownIntern(pos, tracker)) {
            lastDownPos = pos;
            return true;
        } else {
            lastDownPos = null;
            return false;
        }
    }

    /**
     * Sets the state of the path when the user moves on the touch screen
     *
     * @param pos     Position where the user is moving
     * @param tracker hit tester for the given hit
     * @return true if the path's state has been handled. Otherwise, return false
     */
    public boolean handleMove(DrawingGeoPoint pos, IHitTester tracker) {
        if (lastDownPos != null) {
            // Set before handleMoveIntern, so it stays true even when the subclass does not handle
            // the move.
            isMoving = true;
            if (handleMoveIntern(pos, tracker)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the state of the path when the user leaves the touch screen
     *
     * @param pos     Position where the user leaves the touch screen
     * @param tracker hit tester for the given hit
     * @return true if the path's state has been handled. Otherwise, return false
     */
    public boolean handleUp(DrawingGeoPoint pos, IHitTester tracker) {
        boolean res = false;
        if (lastDownPos != null) {
            res = handleUpIntern(pos, tracker);
        }

        // Reset after every release, handled or not, so each gesture must start with a new press.
        isMoving = false;
        lastDownPos = null;
        return res;
    }

    /**
     * Enables the edit state of the selected path in the drawing if it is closed
     *
     * @return Always true
     */
    public boolean enableEdit() {
        // Only a Closed path switches to PathEditState; any other state is left as is, and true is
        // returned either way.
        if (path.state() == DrawingStateEnum.Closed) {
            path.setState(new PathEditState(path));
        }

        return true;
    }

    /**
     * Disables the edit state of the selected path in the drawing and makes it closed
     *
     * @return Always true
     */
    public boolean disableEdit() {
        if (path.state() != DrawingStateEnum.Closed) {
            // Every shape type falls back to PolygonClosedState here, not only polygons.
            path.setState(new PolygonClosedState(path));
        }

        return true;
    }

    /**
     * Sets the state of the path when the user hits the touch screen
     *
     * @param pos     hit on the screen
     * @param tracker hit tester for the given hit
     * @return true if the path's state has been handled. Otherwise, return false
     */
    protected abstract boolean handleDownIntern(DrawingGeoPoint pos, IHitTester tracker);

    /**
     * Sets the state of the path when the user moves on the touch screen
     *
     * @param pos     hit on the screen
     * @param tracker hit tester for the given hit
     * @return true if the path's state has been handled. Otherwise, returns false
     */
    protected abstract boolean handleMoveIntern(DrawingGeoPoint pos, IHitTester tracker);

    /**
     * Sets the state of the path when the user leaves the touch screen
     *
     * @param pos     hit on the screen
     * @param tracker hit tester for the given hit
     * @return true if the path's state has been handled. Otherwise, return false
     */
    protected abstract boolean handleUpIntern(DrawingGeoPoint pos, IHitTester tracker);
}
