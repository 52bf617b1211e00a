/*
 * Read-only view of the display settings: getters for map position and zoom, the temporal display
 * period and duration, formats, icons, trajectory style, and cache and purge options, plus load()
 * and refresh(). Code holding only this view can still trigger notifications, because
 * cacheCleared() and layerUpdate() are declared here and DisplayMobileSettings implements both by
 * raising events.
 */
package fr.mellaren.mobility.myclsdroiddata.model.settings;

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

public interface IDisplayMobileSettingsReadOnly {

    void load();

    /**
     * DisplayMobileSettings.changed() calls this first, before stamping the change date and
     * saving.
     */
    void refresh();

    CacheSetting getCacheConfig();

    IGeoPoint getLastPosition();

    int getZoomLevel();

    int getLastZoomLevel();

    Periode getDisplayPeriode();

    TemporalDisplayEnum getDisplayTemporal();

    SettingsAppAllEnums.PositionLabelSettingsEnum getLastPositionLabel();

    Date getLastCMapValidationDate();

    TrajectorieStyle getTrajectoriesStyle();

    AutomaticPurgeSettings getPurgeAuto();

    Date getLastPurge();

    SettingsAppAllEnums.AutomaticZoomSettingsAppEnum getAutomaticZoom();

    LayerWMS getLayerWMSBackground();

    TimeSpan getDisplayDuration();

    boolean isSliderZoomVisibility();

    Date getLastChangeDate();

    int getCurrentPositionSize();

    Icon getCurrentPositionIcon();

    int getOldPositionSize();

    Icon getOldPositionIcon();

    SettingsAppAllEnums.PositionFormatSettingsAppEnum getPositionFormat();

    SettingsAppAllEnums.MobileIdentFormatSettingsAppEnum getMobileIdentFormat();

    SettingsAppAllEnums.DistanceFormatSettingsAppEnum getDistanceFormat();

    SettingsAppAllEnums.HourFormatSettingsAppEnum getHourFormat();

    SettingsAppAllEnums.DateFormatSettingsAppEnum getDateFormat();

    SettingsAppAllEnums.TimezoneFormatSettingsAppEnum getTimezoneFormat();

    SettingsAppAllEnums.PositionLabelSettingsEnum getIntermediatePositionLabel();

    boolean getLastShowAccountPopup();

    int getLastCmapShowPopup();

    /**
     * In DisplayMobileSettings this raises an event with property name CACHE_CLEAR and stores
     * nothing.
     */
    void cacheCleared();

    /**
     * In DisplayMobileSettings this raises an event with property name LAYER_UPDATE to all
     * registered listeners.
     */
    void layerUpdate();
}
