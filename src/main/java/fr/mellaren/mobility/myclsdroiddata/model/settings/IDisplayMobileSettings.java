/*
 * Writable side of the display settings. It extends the read-only view with a setter for each
 * stored value plus save() and changed(), and adds listener registration through
 * INotifyPropertyChanged. In DisplayMobileSettings, changed() runs refresh(), then
 * setLastChangedDate with the current time, then save().
 */
package fr.mellaren.mobility.myclsdroiddata.model.settings;

import com.jalrovel.android.framework.mvvm.events.INotifyPropertyChanged;

import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums;
import fr.mellaren.mobility.myclsdroiddata.model.Periode;
import fr.mellaren.mobility.myclsdroiddata.model.TimeSpan;
import fr.mellaren.mobility.myclsdroiddata.model.constant.TemporalDisplayEnum;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.Icon;
import fr.mellaren.mobility.myclsdroiddata.model.settings.bean.AutomaticPurgeSettings;
import fr.mellaren.mobility.myclsdroiddata.model.settings.bean.CacheSetting;
import fr.mellaren.mobility.myclsdroiddata.model.settings.bean.TrajectorieStyle;

import java.util.Date;

import org.osmdroid.api.IGeoPoint;

public interface IDisplayMobileSettings extends IDisplayMobileSettingsReadOnly, INotifyPropertyChanged {

    /**
     * Persists the current values; DisplayMobileSettings leaves its implementation to subclasses
     * and calls it last in changed().
     */
    void save();

    /**
     * The abstract base implementation refreshes, stamps the last-changed date with the current
     * time and saves, in that order; an override drops that sequence unless it calls super.
     */
    void changed();

    void setLayerWMSBackground(LayerWMS layerWMSBackground);

    /**
     * The parameter is named lastDisplayExtent but is a single IGeoPoint, the same type
     * getLastPosition() returns in the read-only view.
     */
    void setLastPosition(IGeoPoint lastDisplayExtent);

    void setZoomLevel(int zoomLevel);

    void setLastZoomLevel(int lastZoomLevel);

    void setDisplayPeriode(Periode displayPeriode);

    void setDisplayDuration(TimeSpan timeSpan);

    void setDisplayTemporal(final TemporalDisplayEnum temporalDisplayEnum);

    void setLastPositionLabel(SettingsAppAllEnums.PositionLabelSettingsEnum settingsAppEnum);

    void setLastCMapValidationDate(Date date);

    void setAutomaticZoom(SettingsAppAllEnums.AutomaticZoomSettingsAppEnum automaticZoomSettingsAppEnum);

    void setCacheSetting(CacheSetting cacheSettings);

    void setPurgeAuto(AutomaticPurgeSettings purgeAutomaticSettings);

    /**
     * This is the only getter declared here rather than in the read-only view, so it is reachable
     * only through the writable interface.
     */
    int[] getPurgeAutoRange();

    void setLastPurge(Date date);

    void setTrajectoriesStyle(TrajectorieStyle trajectorieStyle);

    /**
     * Takes a boxed Boolean while isSliderZoomVisibility() returns a primitive boolean, so
     * implementers decide how a null argument is handled.
     */
    void setSliderZoomVisibility(Boolean isTimeSliderVisibility);

    void setCurrentPositionIcon(final Icon currentPositionIcon);

    void setCurrentPositionSize(final int currentPositionSize);

    void setCurrentPositionShape(final String currentPositionShape);

    void setCurrentPositionColor(final String currentPositionColor);

    void setOldPositionIcon(final Icon oldPositionIcon);

    void setOldPositionSize(final int oldPositionSize);

    void setOldPositionShape(final String oldPositionShape);

    void setOldPositionColor(final String oldPositionColor);

    /**
     * Called by DisplayMobileSettings.changed() with the current time, between refresh() and
     * save().
     */
    void setLastChangedDate(Date date);

    void setPositionFormat(final SettingsAppAllEnums.PositionFormatSettingsAppEnum positionFormatSettingsAppEnum);

    void setMobileIdentFormat(final SettingsAppAllEnums.MobileIdentFormatSettingsAppEnum mobileIdentFormatSettingsAppEnum);

    void setDistanceFormat(final SettingsAppAllEnums.DistanceFormatSettingsAppEnum distanceFormatSettingsAppEnum);

    void setHourFormat(final SettingsAppAllEnums.HourFormatSettingsAppEnum hourFormatSettingsAppEnum);

    void setDateFormat(final SettingsAppAllEnums.DateFormatSettingsAppEnum dateFormatSettingsAppEnum);

    void setTimezoneFormat(final SettingsAppAllEnums.TimezoneFormatSettingsAppEnum timezoneFormatSettingsAppEnum);

    void setIntermediatePositionLabel(SettingsAppAllEnums.PositionLabelSettingsEnum positionLabel);

    void setLastShowAccountPopup(boolean showShowAccountPopup);

    void setLastCmapShowPopup(final int lastCmapShowPopup);
}
