/*
 * Edit state for a finished path. A touch grabs either one point or the whole shape, according to
 * the hit tester, and drags it. The down handler records the offset between the finger and the
 * grabbed point or origin so the drag does not jump; moves subtract that offset and then call
 * movePoint or moveTo. The last grabbed index survives the release and is what
 * getSelectedPointIndex reports.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.states;

import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.constant.DrawingStateEnum;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.IHitTester;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.PathEditVM;

import java.util.List;

public class PathEditState extends AbsPathState {
    private DrawingGeoPoint mOffset = new DrawingGeoPoint();
    private DrawingGeoPoint mMovePointReuse = new DrawingGeoPoint();
    private static final int NO_POINT = -1;
    /**
     * Marks a whole-shape drag; any hitTest result below -1 selects it.
     */
    private static final int MOVESHAPE = -2;
    private int trackedPointIndex = NO_POINT;
    private int lastTrackedPointIndex = NO_POINT;

    public PathEditState(PathEditVM path) {
        super(path);
    }

    //#region Abstract function

    @Override
    protected boolean handleDownIntern(DrawingGeoPoint point, IHitTester tracker) {
        boolean res;
        List<DrawingGeoPoint> points = path.getPoints();

        int hitTestRes = tracker.hitTest(path, point);
        if (hitTestRes > NO_POINT) {
            trackedPointIndex = hitTestRes;

            path.selectedPointIndexChanged();

            // Offset from the grabbed point to the finger. For example, point (5,5) hit at (7,4)
            // gives (2,-1), so later moves place the point at the finger position minus (2,-1).
            this.mOffset.set(point);
            this.mOffset.offset(-points.get(hitTestRes).x, -points.get(hitTestRes).y);

            res = true;
        } else if (hitTestRes < NO_POINT) {
            DrawingGeoPoint origin = path.getOrigin();

            this.mOffset.set(point);
            // Without an origin, the offset is the raw touch position.
            if (origin != null) {
                this.mOffset.offset(-origin.x, -origin.y);
            }

            trackedPointIndex = MOVESHAPE;
            path.selectedPointIndexChanged();
            res = true;
        } else {
            trackedPointIndex = NO_POINT;
            res = false;
        }

        // This also covers MOVESHAPE, so a shape drag records -2 as the last selection.
        if (trackedPointIndex != -1) {
            lastTrackedPointIndex = trackedPointIndex;
            path.selectedPointIndexChanged();
        }

        return res;
    }

    @Override
    protected boolean handleMoveIntern(DrawingGeoPoint point, IHitTester tracker) {
        mMovePointReuse.set(point);

        mMovePointReuse.offset(-mOffset.x, -mOffset.y);

        if (trackedPointIndex == MOVESHAPE) {
            this.path.moveTo(mMovePointReuse);
            return true;
        } else if (trackedPointIndex >= 0) {
            this.path.movePoint(trackedPointIndex, mMovePointReuse);
            return true;
        }

        return false;
    }

    @Override
    protected boolean handleUpIntern(DrawingGeoPoint point, IHitTester tracker) {
        // A release counts as handled for a grabbed point or a shape drag. trackedPointIndex is
        // not reset here, only on the next down.
        return trackedPointIndex != NO_POINT;
    }

    //#endregion

    @Override
    public DrawingStateEnum getState() {
        return DrawingStateEnum.Edit;
    }

    @Override
    public int getSelectedPointIndex() {
        return lastTrackedPointIndex;
    }

    @Override
    public void setSelectedPointIndex(int value) {
        // Values at or past the point count are ignored, as are unchanged values, so no change is
        // raised for them.
        if (lastTrackedPointIndex != value && path.getPoints().size() > value) {
            lastTrackedPointIndex = value;
            path.selectedPointIndexChanged();
        }
    }

}
