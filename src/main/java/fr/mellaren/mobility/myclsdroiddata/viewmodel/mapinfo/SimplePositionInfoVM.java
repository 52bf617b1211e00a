/*
 * Backs a bubble for an arbitrary map point given only by latitude and longitude. It reports a
 * fixed localized title, the stored coordinates, no info lines and a one-item sequence with
 * navigation disabled. Every sequence setter it overrides ignores its argument, so the index stays
 * 0 and the size stays 1 whatever the caller sets.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * View-model minimal des bulles représentant n'importe quel point de la carte.
 */
public class SimplePositionInfoVM extends MapSequenceInfoSelectionVM {

    /**
     * Coordinates fixed at construction; no method of this class changes them.
     */
    private double lat;
    private double lon;
    private IDisplayMobileSettings userConfig;

    /**
     * @param lat : latitude du point source des informations.
     * @param lon : longitude du point source des informations.
     */
    public SimplePositionInfoVM(double lat, double lon) {
        // The coordinates are stored before initSettings runs, so they are set even if loading the
        // settings throws.
        this.lat = lat;
        this.lon = lon;
        initSettings();
    }

    private void initSettings() {
        userConfig = CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings();
        userConfig.load();
    }


    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#getId()
     */
    @Override
    public int getId() {
        // Always 0, because the point is linked to no mobile and no stored position.
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#getTitle()
     */
    @Override
    public String getTitle() {
        // The title comes from a string resource and is the same for every point; it does not
        // depend on the coordinates.
        return CLSApplication.getInstance().getResources().getString(R.string.bubble_view_simple_position_title);
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#getLat()
     */
    @Override
    public Double getLat() {
        // The primitive field is boxed on return, so unlike PositionInfoSelectionVM this getter
        // and getLon never return null.
        return lat;
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#getLon()
     */
    @Override
    public Double getLon() {
        return lon;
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
        // No extra lines are shown, and an empty array is returned rather than null.
        return new String[]{};
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#getIndex()
     */
    @Override
    public int getIndex() {
        // Index 0 and size 1 together describe a one-item sequence in which this point is the only
        // entry.
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#getSize()
     */
    @Override
    public int getSize() {
        // Stays 1 because setSize below ignores its argument.
        return 1;
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#dispose()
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
        // do nothing
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#setIndex(int)
     */
    @Override
    public void setIndex(int index) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#setPositionIndex(java.lang.Integer)
     */
    @Override
    public void setPositionIndex(Integer index) {
        // do nothing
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
        // do nothing
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#setSize(int)
     */
    @Override
    public void setSize(int size) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#userCanNavigate()
     */
    @Override
    public boolean userCanNavigate() {
        // Navigation is off, matching the one-item sequence reported by getIndex and getSize.
        return false;
    }

    /* (non-Javadoc)
     * @see fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM#getPoints()
     */
    @Override
    public List<DrawingGeoPoint> getPoints() {
        // A fresh empty list is returned on each call, so a caller that changes it does not affect
        // later calls.
        return new ArrayList<DrawingGeoPoint>();
    }
}
