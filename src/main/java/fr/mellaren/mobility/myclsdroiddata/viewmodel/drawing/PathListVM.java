/*
 * Keeps the drawn paths, newest first, tracks the single current selection and routes map gestures
 * to them. A gesture starts in onDown, which picks the handling object: the selection if there is
 * one, else the first path that accepts the press. Scroll, tap, fling, long-press and up events
 * then go only to that object. Selecting another path deletes a previously selected measure tool.
 * Selecting a measure tool builds a DistanceInfoSelectionVM that is pushed through
 * currentInfoSelectionRequest. Any property change of a contained path is re-raised as a change of
 * this list's paths.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing;

import com.jalrovel.android.framework.mvvm.events.INotifyPropertyChanged;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.framework.mvvm.events.NotifyPropertyChangedEvent;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.Action2;
import com.jalrovel.delegates.Action3;

import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.constant.ShapeTypeEnum;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.states.PolygonOpenState;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * ViewModel to manage the different paths and handle touches on the map.*/
public class PathListVM implements INotifyPropertyChanged {
    private static final String PATHS_PROPERTY = "paths";
    /**
     * Prompt text handed to deleteConfirmationRequest together with the delete action.
     */
    private static final String DELETE = "Supprimer ?";
    /**
     * The selected path; after a double tap, a measure tool can stay here even while deselected.
     */
    private IPathVM currentSelection;
    /**
     * Path chosen in onDown for the current gesture, or null when no path accepted the press.
     */
    private IPathVM handlingObject = null;
    // region Fields
    private List<PathEditVM> paths = new ArrayList<PathEditVM>();
    private NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();
    private Action<GeoPoint> centerRequest;
    /**
     * Called with the prompt and the action to run once the user confirms; when it is null,
     * deletions happen at once.
     */
    private Action2<String, Action<Void>> deleteConfirmationRequest;
    /**
     * Receives the info selection to show, or null to clear the display.
     */
    private Action<MapSequenceInfoSelectionVM> currentInfoSelectionRequest;
    /**
     * Last built info selection, kept so that its points can be cleared when a new measure-tool
     * selection replaces it.
     */
    private MapSequenceInfoSelectionVM mapSequenceInfoSelection;

    //endregion Fields

    public Action2<String, Action<Void>> getDeleteConfirmationRequest() {
        return deleteConfirmationRequest;
    }

    public void setDeleteConfirmationRequest(Action2<String, Action<Void>> deleteConfirmationRequest) {
        this.deleteConfirmationRequest = deleteConfirmationRequest;
    }

    /**
     * The path is removed only if it is still in the list, so a confirmation that runs after the
     * path is gone does nothing. A selected path is unselected first, then detached from
     * pathPropChangedHandler so it stops raising list changes. With skipConfirmation false and a
     * confirmation handler set, deletion waits for that handler to run the action.
     */
    public void deletePath(final IPathVM pathToDelete, boolean skipConfirmation) {
        Action<Void> simpleDelete = new Action<Void>() {
            @Override
            public void execute(Void aValue) {
                if (paths.contains(pathToDelete)) {
                    if (pathToDelete == currentSelection) {
                        unselect();
                    }
                    pathToDelete.removePropertyChangedEventHandler(pathPropChangedHandler);
                    paths.remove(pathToDelete);
                    propertyChanged(PATHS_PROPERTY);
                }
            }
        };
        if (skipConfirmation || getDeleteConfirmationRequest() == null)
            simpleDelete.execute(null);
        else {
            getDeleteConfirmationRequest().execute(DELETE, simpleDelete);
        }
    }

    // region Properties
    protected void propertyChanged(String propertyName) {
        this.propertyChangedEvent.raiseEvent(this, propertyName);
    }

    public List<PathEditVM> getPaths() {
        return this.paths;
    }

    public void addPathVM(PathEditVM pathVM) {
        // The newest path goes to index 0, so onDown offers the press to it first.
        paths.add(0, pathVM);
        // Its property changes are re-raised as changes of this list's paths until deletePath
        // detaches it.
        pathVM.addPropertyChangedEventHandler(pathPropChangedHandler);
        propertyChangedEvent.raiseEvent(this, PATHS_PROPERTY);
    }

    //endregion Properties

    public void addNewAndEdit(ShapeTypeEnum shapeType) {
        PathEditVM newPath;
        // Starting a new measurement while a measure tool is selected reuses that tool: its
        // position is cleared, its state reset to open and its points emptied, so no second
        // measure tool is added.
        if (currentSelection != null && currentSelection instanceof MeasureToolVM && ShapeTypeEnum.MeasureTool == shapeType) {
            MeasureToolVM measureTool = (MeasureToolVM) currentSelection;
            measureTool.setCurrentPosition(null);
            measureTool.setState(new PolygonOpenState(measureTool));
            measureTool.getPoints().clear();
            newPath = measureTool;
        } else {
            newPath = PathFactory.createPath(shapeType);
            this.addPathVM(newPath);
        }

        selectPath(newPath);
    }

    public void selectPath(IPathVM pathVM) {
        // Reselecting the same path skips the unselect step but still selects it again and resends
        // the info.
        if (currentSelection != pathVM) {
            //Delete the previous selection if it is a MeasureTool, otherwise just unselect it
            if (currentSelection != null && currentSelection instanceof MeasureToolVM) {
                // deletePath finds the measure tool is currentSelection and unselects it before
                // removal, so the previous measure tool is gone after a change of selection.
                deletePath(currentSelection, true);
            } else {
                unselect();
            }
        }

        pathVM.setSelected(true);
        // Runs before currentSelection is assigned; updateInfo works on its parameter, which
        // shadows the field.
        updateInfo(pathVM, 0);
        currentSelection = pathVM;
    }

    /**
     * For a measure tool, builds a fresh DistanceInfoSelectionVM wired with a delete action,
     * centerRequest and a selection callback, then pushes it. For other paths, pushes whatever
     * mapSequenceInfoSelection already holds, or null if none was built. Does nothing without
     * currentInfoSelectionRequest.
     */
    private void updateInfo(IPathVM currentSelection, int newEdit) {
        if(currentInfoSelectionRequest != null) {
            if(currentSelection instanceof MeasureToolVM) {
                final MeasureToolVM measureToolVM = (MeasureToolVM) currentSelection;

                Action<Void> delete = new Action<Void>() {
                    @Override
                    public void execute(Void aValue) {
                        // Clears the selection, removes the measure tool found in the list without
                        // confirmation, then clears the info display.
                        unselect();
                        MeasureToolVM measureTool = getMeasureTool();
                        if (measureTool != null) {
                            deletePath(measureTool, true);
                        }
                        currentInfoSelectionRequest.execute(null);
                    }
                };
                Action3<MapSequenceInfoSelectionVM, Integer, Integer> selection = new Action3<MapSequenceInfoSelectionVM, Integer, Integer>() {
                    @Override
                    public void execute(MapSequenceInfoSelectionVM newMapSequenceInfoSelection, Integer oldEdit, Integer newIndex) {
                        if (currentInfoSelectionRequest != null) {
                            // The new index is applied only when oldEdit matches the selection's
                            // id; the measure tool's position data is copied in either case.
                            if (oldEdit.intValue() == newMapSequenceInfoSelection.getId()) {
                                newMapSequenceInfoSelection.setIndex(newIndex);
                            }
                            //Set positionDB
                            newMapSequenceInfoSelection.setCurrentPosition(measureToolVM.getCurrentPosition());
                            newMapSequenceInfoSelection.setPositionsList(measureToolVM.getPositionsList());
                            newMapSequenceInfoSelection.setPositionIndex(measureToolVM.getPositionIndex());

                            currentInfoSelectionRequest.execute(newMapSequenceInfoSelection);
                        }
                    }
                };

                //If mapSequenceInfoSelection is already instantiated, clear the points list
                if (mapSequenceInfoSelection != null && mapSequenceInfoSelection instanceof DistanceInfoSelectionVM) {
                    ((DistanceInfoSelectionVM) mapSequenceInfoSelection).clearPoint();
                }

                mapSequenceInfoSelection = DistanceInfoSelectionVM.createDistanceInfoSelectionVM(currentSelection, newEdit, delete, centerRequest, selection);
            }
            currentInfoSelectionRequest.execute(mapSequenceInfoSelection);
        }
    }

    public void unselect() {
        // Does nothing when nothing is selected; otherwise the info display is also cleared with
        // null.
        if (currentSelection != null) {
            currentSelection.setSelected(false);
            currentSelection = null;
            if (currentInfoSelectionRequest != null)
                currentInfoSelectionRequest.execute(null);
        }
    }

    // region IHandleDrawing

    public boolean onDoubleTapEvent(DrawingGeoPoint point, IHitTester hitTester) {
        return false;
    }

    public boolean onDown(final DrawingGeoPoint point, final IHitTester hitTester) {
        // Reset on every press, so later callbacks act only on the object that accepted this
        // press.
        handlingObject = null;
        if (currentSelection == null) {
            // With nothing selected, the first path in list order (newest first) that accepts the
            // press handles the gesture.
            for (int i = 0; i < paths.size(); i++) {
                if (paths.get(i).handleDown(point, hitTester)) {
                    handlingObject = paths.get(i);
                    break;
                }
            }
        } else {
            // With a selection, only that path is asked, so presses on other paths go unhandled.
            if (currentSelection.handleDown(point, hitTester)) {
                handlingObject = currentSelection;
            }
        }

        return false;
    }

    public boolean onDoubleTap(DrawingGeoPoint point, IHitTester hitTester) {
        boolean result = false;

        if (handlingObject != null) {
            // Double tap on the selection: with at least two points, the path is deselected, but a
            // measure tool stays currentSelection so that a later confirmed tap can select it
            // again.
            if (currentSelection == handlingObject) {
                result = true;
                if (currentSelection != null && currentSelection.getPoints().size() > 1) {
                    currentSelection.setSelected(false);
                    if (!(currentSelection instanceof MeasureToolVM))
                        currentSelection = null;
                }
            } else {
                // Double tap handled by another path: that path's selected point index is copied
                // to the current selection.
                int selectedPointIndex = handlingObject.getSelectedPointIndex();
                if (currentSelection != null)
                    currentSelection.setSelectedPointIndex(selectedPointIndex);
            }
        } else {
            // Double tap on empty space clears the selection directly, without the info-display
            // update that unselect would send.
            if (currentSelection != null) {
                currentSelection.setSelected(false);
                currentSelection = null;
                result = true;
            }
        }
        return result;
    }

    public void onShowPress(DrawingGeoPoint point, IHitTester hitTester) {

    }

    public boolean onSingleTapUp(DrawingGeoPoint point, IHitTester hitTester) {
        return false;
    }

    /**
     * A confirmed single tap ends the gesture through handleUp, like a fling. A tap on the closed
     * measure tool, which stays currentSelection, selects it again so its points can be dragged.
     */
    public boolean onSingleTapConfirmed(DrawingGeoPoint point, IHitTester hitTester) {
        boolean result = false;

        if (handlingObject != null) {
            result = handlingObject.handleUp(point, hitTester);
            if (result && handlingObject == currentSelection && !currentSelection.getSelected()) {
                currentSelection.setSelected(true);
            }
        }

        return result;
    }

    public boolean onFling(DrawingGeoPoint point, IHitTester hitTester) {
        boolean result = false;

        if (handlingObject != null) {
            result = handlingObject.handleUp(point, hitTester);
        }

        return result;
    }

    public boolean onLongPress(DrawingGeoPoint point, IHitTester hitTester) {
        boolean result = false;

        if (handlingObject != null) {
            // The long press ends the gesture, and it counts as consumed when it landed on the
            // selection.
            handlingObject.handleUp(point, hitTester);

            if (currentSelection == handlingObject) {
                result = true;
            }
        }
        // With a measure tool selected and the list not empty, a long press is consumed even if no
        // path accepted the press.
        if (!result && !paths.isEmpty() && currentSelection instanceof MeasureToolVM) {
            result = true;
        }

        return result;
    }

    public boolean onScroll(DrawingGeoPoint point, IHitTester hitTester) {
        boolean result = false;

        if (handlingObject != null) {
            result = handlingObject.handleMove(point, hitTester);
        }

        return result;
    }

    public void onUp(DrawingGeoPoint point, IHitTester hitTester) {
        if (handlingObject != null) {
            handlingObject.handleUp(point, hitTester);
        }
    }

    /**
     * Every property of every registered path, whatever its name, is re-raised as PATHS_PROPERTY
     * with this list as sender.
     */
    private IPropertyChangedEventHandler pathPropChangedHandler = new IPropertyChangedEventHandler() {
        @Override
        public void onPropertyChanged(Object sender, String propertyName) {
            propertyChangedEvent.raiseEvent(PathListVM.this, PATHS_PROPERTY);
        }
    };


    public void setCurrentInfoSelectionRequest(Action<MapSequenceInfoSelectionVM> currentInfoSelectionRequest) {
        this.currentInfoSelectionRequest = currentInfoSelectionRequest;
    }

    public void setCenterRequest(Action<GeoPoint> centerRequest) {
        this.centerRequest = centerRequest;
    }

    public void dispose() {
        this.propertyChangedEvent.dispose();
    }

    public boolean containsPoints() {
        for (int i = 0; i < paths.size(); i++) {
            List<DrawingGeoPoint> points = paths.get(i).getPoints();
            if (points != null && points.size() > 0)
                return true;
        }
        return false;
    }

    /**
     * Returns the first measure tool in list order, which is the newest one, or null.
     */
    public MeasureToolVM getMeasureTool() {
        for (int i = 0; i < paths.size(); i++) {
            if (paths.get(i) instanceof MeasureToolVM)
                return (MeasureToolVM) paths.get(i);
        }
        return null;
    }

    public boolean containsShape() {
        return this.paths != null && this.paths.size() > 0;
    }

    //endregion IHandleDrawing

    // region INotifyPropertyChanged
    public void addPropertyChangedEventHandler(IPropertyChangedEventHandler value) {
        propertyChangedEvent.addListener(value);
    }

    public void removePropertyChangedEventHandler(IPropertyChangedEventHandler value) {
        propertyChangedEvent.removeListener(value);
    }
    //endregion INotifyPropertyChanged
}
