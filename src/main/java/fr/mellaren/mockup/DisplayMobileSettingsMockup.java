/*
 * Keeps mobile display settings in memory: two position icons, a trajectory style and an automatic
 * purge setting. Each exists twice, as a working value behind the getters and setters and as a
 * saved value. refresh, also reached through load, copies saved into working, and save turns
 * working into saved. The constructor sets only the saved values, so the working getters return
 * null until load or refresh runs. Other settings are either no-ops returning 0, false or null, or
 * throw UnsupportedOperationException.
 */
package fr.mellaren.mockup;

import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums;
import fr.mellaren.mobility.myclsdroiddata.model.Periode;
import fr.mellaren.mobility.myclsdroiddata.model.TimeSpan;
import fr.mellaren.mobility.myclsdroiddata.model.constant.TemporalDisplayEnum;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoIcons;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.Icon;
import fr.mellaren.mobility.myclsdroiddata.model.settings.DisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.model.settings.bean.AutomaticPurgeSettings;
import fr.mellaren.mobility.myclsdroiddata.model.settings.bean.CacheSetting;
import fr.mellaren.mobility.myclsdroiddata.model.settings.bean.TrajectorieStyle;

import java.util.Date;

import org.osmdroid.api.IGeoPoint;

public class DisplayMobileSettingsMockup extends DisplayMobileSettings
{
    /**
     * Working values, replaced by each refresh and by the setters.
     */
    private Icon current;
    private Icon old;
    private AutomaticPurgeSettings purge;
    private TrajectorieStyle trajectoire;

    /**
     * Saved values that refresh copies from and save overwrites.
     */
    private Icon currentInit;
    private Icon oldInit;
    private TrajectorieStyle trajectoireInit;
    private AutomaticPurgeSettings purgeInit;

    public DisplayMobileSettingsMockup(IDaoIcons daoIcons)
    {
        super();

        // Takes the first two icons, so the icon DAO must supply at least two or the constructor
        // throws.
        currentInit = daoIcons.getIcons().get(0);
        oldInit = daoIcons.getIcons().get(1);

        trajectoireInit = new TrajectorieStyle();
        // opaque-less RGB red
        trajectoireInit.setColor(0xFF0000);
        trajectoireInit.setThickness(2);

        purgeInit = new AutomaticPurgeSettings();
        // Five days equals the first entry of getPurgeAutoRange.
        purgeInit.setDaysNumber(5);
    }

    @Override
    public void save()
    {
        // Assigns references, not copies, so until the next refresh the working and saved settings
        // are the same objects, and edits through the getters also change the saved state. If save
        // runs before any refresh, the saved values become null and the next refresh throws on
        // them.
        currentInit = current;
        oldInit = old;
        
        purgeInit = purge;
        trajectoireInit = trajectoire;
    }

    @Override
    public void load()
    {
        refresh();
    }

    @Override
    public void refresh()
    {
        // Builds new objects instead of sharing the saved ones, so edits to the working settings
        // leave the saved values intact until save.
        current = clonePicto(currentInit);
        old = clonePicto(oldInit);
        purge = new AutomaticPurgeSettings();
        purge.setDaysNumber(purgeInit.getDaysNumber());

        trajectoire = new TrajectorieStyle();
        trajectoire.setColor(trajectoireInit.getColor());
        trajectoire.setThickness(trajectoireInit.getThickness());
    }

    /**
     * Copies category, shape name, colour, file, offsets and size one by one into a new Icon; a
     * null argument throws NullPointerException.
     */
    protected Icon clonePicto(Icon picto)
    {
        Icon newPicto = new Icon();

        newPicto.setCategory(picto.getCategory());
        newPicto.setShapeName(picto.getShapeName());
        newPicto.setColor(picto.getColor());
        newPicto.setFile(picto.getFile());
        newPicto.setOffsetX(picto.getOffsetX());
        newPicto.setOffsetY(picto.getOffsetY());
        newPicto.setSize(picto.getSize());

        return newPicto;
    }

    @Override
    public Icon getCurrentPositionIcon()
    {
        return current;
    }

    @Override
    public void setCurrentPositionIcon(Icon current)
    {
        // Stores the caller's object as is; the next refresh replaces it with a copy of the saved
        // icon.
        this.current = current;
    }

    @Override
    public Icon getOldPositionIcon()
    {
        return old;
    }

    @Override
    public void setOldPositionIcon(Icon old)
    {
        this.old = old;
    }

    @Override
    public TrajectorieStyle getTrajectoriesStyle()
    {
        return trajectoire;
    }

    @Override
    public void setTrajectoriesStyle(TrajectorieStyle trajectoire)
    {
        this.trajectoire = trajectoire;
    }

    @Override
    public AutomaticPurgeSettings getPurgeAuto()
    {
        return purge;
    }

    @Override
    public void setPurgeAuto(AutomaticPurgeSettings purge)
    {
        this.purge = purge;
    }

    @Override
    public int[] getPurgeAutoRange()
    {
        // Builds a new array on each call, so callers may change it freely; it lists the offered
        // purge lengths.
        return new int[] {5,10,14,30,60,120};
    }

	/**
	 * Sizes are always reported as 0, and the shape, colour and size setters below discard their
	 * input.
	 */
	@Override
	public int getCurrentPositionSize() {
		return 0;
	}

	@Override
	public int getOldPositionSize() {
		return 0;
	}

	@Override
	public void setCurrentPositionShape(String currentPositionShape) {
	}

	@Override
	public void setCurrentPositionColor(String currentPositionColor) {
	}

	@Override
	public void setCurrentPositionSize(int currentPositionSize) {
	}

	@Override
	public void setOldPositionShape(String oldPositionShape) {
	}

	@Override
	public void setOldPositionColor(String oldPositionColor) {
	}

	@Override
	public void setOldPositionSize(int oldPositionSize) {
	}

	/**
	 * Display period, duration, temporal mode, WMS background, last change date and cache settings
	 * are not kept here; each of their getters and setters throws UnsupportedOperationException.
	 */
	@Override
	public void setDisplayPeriode(Periode displayPeriode) {
		throw new UnsupportedOperationException("mockup not implemented");	
	}

	@Override
	public void setDisplayDuration(TimeSpan displayDuration) {
		throw new UnsupportedOperationException("mockup not implemented");		
	}

	@Override
	public void setDisplayTemporal(TemporalDisplayEnum temporalDisplay) {
		throw new UnsupportedOperationException("mockup not implemented");		
	}

	@Override
	public Periode getDisplayPeriode() {
		throw new UnsupportedOperationException("mockup not implemented");	
	}

	@Override
	public TimeSpan getDisplayDuration() {
		throw new UnsupportedOperationException("mockup not implemented");	
	}

	@Override
	public TemporalDisplayEnum getDisplayTemporal() {
		throw new UnsupportedOperationException("mockup not implemented");	
	}

	@Override
	public void setLayerWMSBackground(LayerWMS layerWMSBackground) {
		throw new UnsupportedOperationException("mockup not implemented");	
	}

	@Override
	public LayerWMS getLayerWMSBackground() {
		throw new UnsupportedOperationException("mockup not implemented");	
	}


	@Override
	public void setLastChangedDate(Date lastChangedDate) {
		throw new UnsupportedOperationException("mockup not implemented");	
	}

	@Override
	public Date getLastChangeDate() {
		throw new UnsupportedOperationException("mockup not implemented");	
	}

	@Override
	public CacheSetting getCacheConfig() {
		throw new UnsupportedOperationException("mockup not implemented");	
	}

	@Override
	public void setCacheSetting(CacheSetting cache) {
		throw new UnsupportedOperationException("mockup not implemented");	
	}

	/**
	 * From here on, every setter discards its argument and every getter returns a fixed 0, false
	 * or null, so nothing set is ever read back.
	 */
	@Override
	public void setLastShowAccountPopup(boolean showPopup) {
	}

	@Override
	public int getLastZoomLevel() {
		return 0;
	}

	@Override
	public int getZoomLevel() {
		return 0;
	}

	/**
	 * Callers get null here even after setLastPosition, so they need a fallback position.
	 */
	@Override
	public IGeoPoint getLastPosition() {
		return null;
	}

	@Override
	public boolean isSliderZoomVisibility() {
		return false;
	}

	@Override
	public void setSliderZoomVisibility(Boolean visibility) {
	}

	@Override
	public void setLastPosition(IGeoPoint lastPosition) {
	}

	@Override
	public void setZoomLevel(int zoomlevel) {
	}

	@Override
	public void setLastZoomLevel(int zoomlevel) {
	}

	@Override
	public boolean getLastShowAccountPopup() {
		return false;
	}

	@Override
	public Date getLastCMapValidationDate() {
		return null;
	}

	@Override
	public void setLastCMapValidationDate(Date lastCmapValidationCheckDate) {
	}

	@Override
	public int getLastCmapShowPopup() {
		return 0;
	}

	@Override
	public void setLastCmapShowPopup(int showPopup) {
	}

	@Override
	public void setLastPositionLabel(SettingsAppAllEnums.PositionLabelSettingsEnum lastPositionLabel) {
	}

	@Override
	public void setIntermediatePositionLabel(
			SettingsAppAllEnums.PositionLabelSettingsEnum intermediatePositionLabel) {
	}

	@Override
	public SettingsAppAllEnums.PositionLabelSettingsEnum getLastPositionLabel() {
		return null;
	}

	@Override
	public SettingsAppAllEnums.PositionLabelSettingsEnum getIntermediatePositionLabel() {
		return null;
	}

	@Override
	public SettingsAppAllEnums.AutomaticZoomSettingsAppEnum getAutomaticZoom() {
		return null;
	}

	@Override
	public void setAutomaticZoom(SettingsAppAllEnums.AutomaticZoomSettingsAppEnum automaticZoom) {
	}

	@Override
	public SettingsAppAllEnums.MobileIdentFormatSettingsAppEnum getMobileIdentFormat() {
		return null;
	}

	@Override
	public void setMobileIdentFormat(SettingsAppAllEnums.MobileIdentFormatSettingsAppEnum mobileIdentFormat) {
	}

	@Override
	public SettingsAppAllEnums.PositionFormatSettingsAppEnum getPositionFormat() {
		return null;
	}

	@Override
	public void setPositionFormat(SettingsAppAllEnums.PositionFormatSettingsAppEnum positionFormat) {
	}

	@Override
	public SettingsAppAllEnums.DateFormatSettingsAppEnum getDateFormat() {
		return null;
	}

	@Override
	public void setDateFormat(SettingsAppAllEnums.DateFormatSettingsAppEnum dateFormat) {
	}

	@Override
	public SettingsAppAllEnums.TimezoneFormatSettingsAppEnum getTimezoneFormat() {
		return null;
	}

	@Override
	public void setTimezoneFormat(SettingsAppAllEnums.TimezoneFormatSettingsAppEnum timezoneFormat) {
	}

	@Override
	public SettingsAppAllEnums.DistanceFormatSettingsAppEnum getDistanceFormat() {
		return null;
	}

	@Override
	public void setDistanceFormat(SettingsAppAllEnums.DistanceFormatSettingsAppEnum distanceFormat) {
	}

	@Override
	public SettingsAppAllEnums.HourFormatSettingsAppEnum getHourFormat() {
		return null;
	}

	@Override
	public void setHourFormat(SettingsAppAllEnums.HourFormatSettingsAppEnum hourFormat) {
	}

	/**
	 * Stays null even after setLastPurge, since the date is never stored.
	 */
	@Override
	public Date getLastPurge() {
		return null;
	}

	@Override
	public void setLastPurge(Date d) {
	}

}
