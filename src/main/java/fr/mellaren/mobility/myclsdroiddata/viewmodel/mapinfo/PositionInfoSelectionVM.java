/*
 * Backs the map bubble for one stored position: it holds a PositionDB and exposes its mobile's
 * title, its coordinates and four text lines built from the position and the user's display
 * settings. The display settings are fetched from the application's DAO factory and loaded once at
 * construction, and every later text is formatted against them. Setting the position, the index or
 * the size fires a property change only when the value differs. Navigation actions and first/last
 * flags are taken from the base class with each pair swapped, so the bubble walks the base
 * sequence in reverse.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo;

import com.jalrovel.delegates.Action;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums;
import fr.mellaren.mobility.myclsdroiddata.common.utils.DataFormaterHelper;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.common.utils.MessageValueFactory;
import fr.mellaren.mobility.myclsdroiddata.common.utils.ObjectHelper;
import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * View model des bulles représentant une position.
 */
public class PositionInfoSelectionVM extends MapSequenceInfoSelectionVM {
    /**
     * The displayed position. It may be null, in which case the title is empty, the coordinates
     * are null and no info lines are returned.
     */
    private PositionDB position;
    /**
     * Display settings loaded in initSettings. They supply the mobile label format and the
     * distance, date, hour and time zone formats used by getAdditionnalInfos.
     */
    private IDisplayMobileSettings userConfig;
    public static final String POSITION_PROPERTY = "position";

    /**
     * Property names fired by setIndex and setSize when their value actually changes.
     */
    private static final String INDEX_PROPERTY = "index";

    private static final String SIZE_PROPERTY = "size";

    private static final String SPACE = " ";

    /**
     * Position of this bubble in its sequence. It starts at 0 and changes only through setIndex.
     */
    private int index;

    /**
     * Length of the sequence. It starts at 0 and changes only through setSize.
     */
    private int size;

    public PositionDB getPosition() {
        return position;
    }

    public PositionInfoSelectionVM(PositionDB position) {
        // Settings are loaded before the position is assigned, so userConfig is already set when
        // setPosition fires its notifications and a listener reads the title or the info lines.
        initSettings();
        setPosition(position);
    }

    private void initSettings() {
        userConfig = CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings();
        // Each new view model reloads the settings, so a bubble uses the settings that are current
        // when it is created.
        userConfig.load();
    }

    /**
     * Modifie la valeur position et notifie les listeners.
     */
    public void setPosition(PositionDB position) {
        // Nothing happens when the new position equals the current one per ObjectHelper.areEqual,
        // so reassigning the same position fires no events.
        if (!ObjectHelper.areEqual(position, this.position)) {
            this.position = position;
            onPropertyChanged(POSITION_PROPERTY);
            // 'display' is fired together with 'position' because the title, the coordinates and
            // the info lines all derive from the position.
            onPropertyChanged("display");
        }
    }

    /*
    * (non-Javadoc)
    *
    * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#dispose
    * ()
    */
    @Override
    public void dispose() {
        // do nothing
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#setCurrentPosition
     * (fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB)
     */
    @Override
    public void setCurrentPosition(PositionDB pos) {

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#setPositionIndex
     * (java.lang.Integer)
     */
    @Override
    public void setPositionIndex(Integer index) {

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#setPositionsList
     * (java.util.List)
     */
    @Override
    public void setPositionsList(List<PositionDB> pos) {

    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#getId()
     */
    @Override
    public int getId() {
        // The id is that of the position's mobile, so bubbles for two positions of the same mobile
        // report the same id.
        return getPosition().getMobile().getId();
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#getTitle()
     */
    @Override
    public String getTitle() {
        // The title is the mobile's label, built by Helper.createMobileValue from the user
        // settings. An empty string is returned when no position is set.
        return position != null ? Helper.createMobileValue(userConfig, position.getMobile()) : "";
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#getLat()
     */
    @Override
    public Double getLat() {
        // The boxed Double lets a missing position yield null instead of a default coordinate.
        // getLon follows the same rule.
        return position == null ? null : position.getLat();
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#getLon()
     */
    @Override
    public Double getLon() {
        return position == null ? null : position.getLon();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#getAdditionnalInfos
     * ()
     */
    @Override
    public String[] getAdditionnalInfos() {

        // With no position the bubble has no lines, and an empty array is returned rather than
        // null.
        if (position == null) {
            return new String[]{};
        }

        // First line: the localized speed label, a space, then the speed rounded with the
        // round_value integer resource and formatted for the user's distance unit.
        String speedMessage = MessageValueFactory.createStringFromResourceId(R.string.bubble_view_speed)
                + SPACE
                + DataFormaterHelper.convertToSpeedFormat(position.getSpeed(), CLSApplication.getInstance().getApplicationContext().getResources().getInteger(R.integer.round_value),
                MessageValueFactory.createStringFromResourceEnum(userConfig.getDistanceFormat()));

        // Second line: the heading, rounded with the same round_value precision and inserted by
        // String.format into the degree-character pattern from the global settings enum.
        String headingMessage = MessageValueFactory.createStringFromResourceId(R.string.bubble_view_cap)
                + SPACE
                + String.format(MessageValueFactory.createStringFromResourceEnum(SettingsAppAllEnums.GlobalsSettingsAppEnum.DEGREE_CARACTER), Helper.round(position.getHeading(), CLSApplication.getInstance().getApplicationContext().getResources().getInteger(R.integer.round_value)));

        // Third line: the position date formatted with the user's date, hour and time zone
        // formats, each resolved from its settings enum to a string.
        String dateMessage = MessageValueFactory.createStringFromResourceId(R.string.bubble_view_date)
                + SPACE
                + DataFormaterHelper.convertToDateHourAndTimeZoneformat(
                position.getDate(),
                MessageValueFactory.createStringFromResourceEnum(userConfig.getDateFormat()),
                MessageValueFactory.createStringFromResourceEnum(userConfig.getHourFormat()),
                MessageValueFactory.createStringFromResourceEnum(userConfig.getTimezoneFormat())
        );

        // A null nature is shown as the localized unknown-type label instead of the raw value.
        String message = position.getNature() == null ? MessageValueFactory.createStringFromResourceId(R.string.bubble_view_type_unknown) : position.getNature();
        String typeMessage = MessageValueFactory.createStringFromResourceId(R.string.bubble_view_type)
                + SPACE
                + message;

        // When a position is set, the array always holds these four entries in this order: speed,
        // heading, date, type.
        return new String[]{speedMessage, headingMessage, dateMessage, typeMessage};
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#getIndex()
     */
    @Override
    public int getIndex() {
        return index;
    }

    /* (non-Javadoc)
     * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#setIndex(int)
     */
    @Override
    public void setIndex(int index) {
        // Example: with index 2, setIndex(2) fires nothing, while setIndex(3) stores 3 and fires
        // 'index'.
        if (this.index != index) {
            this.index = index;
            onPropertyChanged(INDEX_PROPERTY);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#getSize()
     */
    @Override
    public int getSize() {
        return size;
    }

    /* (non-Javadoc)
     * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#setSize(int)
     */
    @Override
    public void setSize(int size) {
        // Same rule as setIndex: an unchanged size fires no 'size' event.
        if (this.size != size) {
            this.size = size;
            onPropertyChanged(SIZE_PROPERTY);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#userCanNavigate()
     */
    @Override
    public boolean userCanNavigate() {
        // Navigation is always offered for a stored position, unlike SimplePositionInfoVM.
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#getNextRequest
     * ()
     */
    @Override
    public Action<Void> getNextRequest() {
        // Next returns the base class's previous action. The three overrides below swap
        // previous/next and first/last in the same way, so moving forward in this bubble moves
        // backward in the base sequence.
        return super.getPreviousRequest();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#getPreviousRequest()
     */
    @Override
    public Action<Void> getPreviousRequest() {
        return super.getNextRequest();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#getFirstRequest
     * ()
     */
    @Override
    public Action<Void> getFirstRequest() {
        return super.getLastRequest();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#getLastRequest
     * ()
     */
    @Override
    public Action<Void> getLastRequest() {
        return super.getFirstRequest();
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#getIsNotFirst()
     */
    @Override
    public boolean getIsNotFirst() {
        // The flags are swapped to match the swapped actions: not first here means not last in the
        // base sequence, and the reverse holds for getIsNotLast.
        return super.getIsNotLast();
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#getIsNotLast()
     */
    @Override
    public boolean getIsNotLast() {
        return super.getIsNotFirst();
    }

    /* (non-Javadoc)
     * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#getPoints()
     */
    @Override
    public List<DrawingGeoPoint> getPoints() {
        // A fresh empty list is returned on each call, so no points are supplied for drawing.
        return new ArrayList<DrawingGeoPoint>();
    }

}
