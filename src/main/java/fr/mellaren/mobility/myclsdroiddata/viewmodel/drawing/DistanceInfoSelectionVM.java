/*
 * Supplies an info bubble for one drawn path: title, coordinates, total and covered distance, and
 * per-segment distance and heading, each read from the wrapped IPathVM when asked. Index and size
 * are not stored here. getIndex and setIndex use the path's selected point index, and getSize
 * counts the path's points, so choosing a point in the bubble selects it on the path. A handler
 * added to the path in the constructor raises "display" on every path change. dispose removes that
 * handler. The position fields are only stored and returned.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing;

import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.Action3;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.DataFormaterHelper;
import fr.mellaren.mobility.myclsdroiddata.common.utils.MessageValueFactory;
import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.constant.DrawingStateEnum;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM;

import java.util.List;

import org.osmdroid.util.GeoPoint;

public class DistanceInfoSelectionVM extends MapSequenceInfoSelectionVM {

    private static final String DISTANCE_APPEND = " : ";
    private static final String ZERO_HEADING = "0";
    private IPathVM path;
    /**
     * Passed to setIndex by the factory as well as returned by getId.
     */
    private int id;//id du dessin néccessaire pour la bubble
    private IPropertyChangedEventHandler pathChanged;
    private IDisplayMobileSettings userConfig;
    private PositionDB currentPosition = null;
    private List<PositionDB> positionsList;
    /**
     * Stays -1 until setPositionIndex is called.
     */
    private Integer positionIndex = -1;

    public DistanceInfoSelectionVM(int id, IPathVM path){
        this.id = id;
        this.path = path;
        initSettings();
        pathChanged = new IPropertyChangedEventHandler() {
            @Override
            public void onPropertyChanged(Object self, String eventName) {
                onUpdatePath();
            }
        };
        // Registered after the handler is built. The following call syncs once, since no change
        // has fired yet.
        path.addPropertyChangedEventHandler(pathChanged);
        onUpdatePath();
    }

    /**
     * setSize here is the empty override, so size always comes from the path. selectRequest is
     * assigned straight to the inherited field.
     */
    public static MapSequenceInfoSelectionVM createDistanceInfoSelectionVM(IPathVM path, int id, Action<Void> closeRequest, Action<GeoPoint> centerRequest, Action3<MapSequenceInfoSelectionVM, Integer, Integer> selectRequest) {
        MapSequenceInfoSelectionVM vm = new DistanceInfoSelectionVM(id, path);
        vm.setIndex(id);
        vm.setCenterRequest(centerRequest);
        vm.setSize(path.getPoints().size());
        vm.setCloseRequest(closeRequest);
        vm.selectRequest = selectRequest;
        return vm;
    }

    private void initSettings(){
        // Settings are loaded once at construction. Later changes to the distance format are not
        // re-read.
        userConfig = CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings();
        userConfig.load();
    }

    //override du setter car c'est géré par le path parent
    @Override
    public void setSize(int mSize) {

    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Méthode qui renvoie la distance entre le premier point et le point d'index index.
     * @param index : index du point de la route jusqu'où on veut la distance totale
     * @return : la distance calculée de manière séquentielle à partir du premier point jusqu'au point d'index index
     */
    public double getTotalDistance(int index){
        List<DrawingGeoPoint> list = path.getPoints();
        int distancePoints = list.size();
        //Défini le décompte des points pour distancePoints
        if(index > -1 && index < distancePoints){
            distancePoints = index+1;
        }

        // An empty or one-point path has no segment, so its distance is 0.
        if (distancePoints<2)
            return 0;

        double totalDistance = 0;
        // One GeoPoint is moved along the list, so the loop allocates nothing per segment.
        GeoPoint cursorPoint = new GeoPoint(list.get(0).getLatitudeE6(), list.get(0).getLongitudeE6());
        for(int i = 1; i< distancePoints; i++){
            DrawingGeoPoint p = list.get(i);
            totalDistance += cursorPoint.distanceTo(p);
            cursorPoint.setLatitudeE6(p.getLatitudeE6());
            cursorPoint.setLongitudeE6(p.getLongitudeE6());
        }

        return totalDistance;
    }

    public double getIntermediateDistanceFrom(int index){
        List<DrawingGeoPoint> list = path.getPoints();
        // Index 0 or below gives 0. There is no upper bound check, so an index past the last point
        // fails in list.get.
        if (index<1) return 0;
        return DataFormaterHelper.distanceInMeters(list.get(index-1), list.get(index), null);
    }

    /**
     * Méthode qui formate la valeur du cap entre un point et son point précédent.
     * @param index : index du point d'arrivée du cap
     * @return : le cap calculé du point précédent vers le point d'index index
     */
    public String getHeading(int index){
        List<DrawingGeoPoint> list = path.getPoints();
        // The first point has no previous point, so its heading is the literal "0".
        if (index<1) return ZERO_HEADING;
        return DataFormaterHelper.createBearingValue(list.get(index-1), list.get(index), CLSApplication.getInstance().getApplicationContext().getResources().getInteger(R.integer.round_value), null);
    }

    @Override
    public String getTitle() {
        Integer pathSize = getSize();
        Integer index = getIndex();
        // For a valid index the title uses the point format with a 1-based position. Example:
        // index 2 of 5 passes 3 and 5. Otherwise it is the distance label followed by " : ".
        if (index > -1 && index < pathSize) {
            String format = CLSApplication.getInstance().getApplicationContext().getResources().getString(R.string.bubble_view_point);
            return String.format(format, getIndex() + 1, pathSize);
        } else {
            return CLSApplication.getInstance().getApplicationContext().getResources().getString(R.string.distance) + DISTANCE_APPEND;
        }
    }

    @Override
    public Double getLat() {
        List<DrawingGeoPoint> list = path.getPoints();
        if(list.size() > getIndex() && getIndex() > -1){
            // Converts E6 microdegrees to degrees, e.g. 48856600 becomes 48.8566.
            return  Double.valueOf(list.get(getIndex()).getLatitudeE6()) / 1000000;
        } else {
            return null;
        }
    }

    @Override
    public Double getLon() {
        List<DrawingGeoPoint> list = path.getPoints();
        if(list.size() > getIndex() && getIndex() > -1){
            return Double.valueOf(list.get(getIndex()).getLongitudeE6()) / 1000000;
        } else {
            return null;
        }
    }

    @Override
    public String[] getAdditionnalInfos() {
        String[] infos = new String[2];
        // The first line passes -1 to get the whole path's length. The second line passes the
        // selected index to get the distance covered up to that point. Both are rounded per
        // R.integer.round_value and use the settings' distance unit.
        infos[0] = CLSApplication.getInstance().getApplicationContext().getResources().getString(R.string.bubble_view_total_distance) + DISTANCE_APPEND + DataFormaterHelper.formatMeters(getTotalDistance(-1), CLSApplication.getInstance().getApplicationContext().getResources().getInteger(R.integer.round_value), MessageValueFactory.createStringFromResourceEnum(userConfig.getDistanceFormat()));
        infos[1] = CLSApplication.getInstance().getApplicationContext().getResources().getString(R.string.bubble_view_covered_distance) + DISTANCE_APPEND + DataFormaterHelper.formatMeters(getTotalDistance(getIndex()), CLSApplication.getInstance().getApplicationContext().getResources().getInteger(R.integer.round_value), MessageValueFactory.createStringFromResourceEnum(userConfig.getDistanceFormat()));

        return infos;
    }


    @Override
    public void dispose() {
        path.removePropertyChangedEventHandler(pathChanged);
    }

    private void onUpdatePath() {
        // setSize is a no-op here, and setIndex writes to the path only when the value differs
        // from the path's current index.
        setSize(path.getPoints().size());
        setIndex(path.getSelectedPointIndex());
        onPropertyChanged("display");
    }

    @Override
    public boolean userCanNavigate() {
        // Point navigation is disabled while the path is still being created.
        return path.state() != DrawingStateEnum.Create;
    }

    @Override
    public void setIndex(int index) {
        // Skipping equal values avoids a redundant write to the path.
        if (getIndex() != index) {
            path.setSelectedPointIndex(index);
        }
    }

    @Override
    public int getSize() {
        return path.getPoints().size();
    }

    @Override
    public int getIndex() {
        return path.getSelectedPointIndex();
    }

    @Override
    public List<DrawingGeoPoint> getPoints() {
        return path.getPoints();
    }

    public void setSelected(boolean state){
        path.setSelected(state);
    }

    public boolean getSelected(){
        return path.getSelected();
    }

    public void delete() {
        List<DrawingGeoPoint> list = path.getPoints();
        // Both delete and clearPoint empty the list returned by path.getPoints(). Neither raises a
        // change event here.
        list.removeAll(list);
    }

    public void clearPoint(){
        path.getPoints().clear();
    }

    @Override
    public void setCurrentPosition(PositionDB position) {
        this.currentPosition = position;
    }

    @Override
    public void setPositionsList(List<PositionDB> positions) {
        this.positionsList = positions;
    }

    @Override
    public void setPositionIndex(Integer key) {
        this.positionIndex = key;
    }

    public PositionDB getCurrentPosition() {
        return this.currentPosition;
    }

    public List<PositionDB> getPositionsList() {
        return this.positionsList;
    }

    public Integer getPositionIndex() {
        return this.positionIndex;
    }
}
