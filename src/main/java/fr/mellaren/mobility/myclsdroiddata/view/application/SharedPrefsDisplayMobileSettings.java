/*
 * Keeps the map display settings in memory and mirrors them to a private SharedPreferences file
 * named displayMobileSettings. refresh reads values back, either all at once or one preference key
 * at a time, and any key missing from the file falls back to the inner DefaultSettings object,
 * which builds its values from fixed numbers and app resources. A listener registered in the
 * constructor re-reads a key whenever it changes in the file, then raises the inherited
 * property-changed event with that key. Setters only change memory; save writes the fields back in
 * one synchronous commit, which lets the listener re-read the keys that changed.
 */
package fr.mellaren.mobility.myclsdroiddata.view.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.AutomaticZoomSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.DateFormatSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.DistanceFormatSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.HourFormatSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.MobileIdentFormatSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.PositionFormatSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.PositionLabelSettingsEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.TimezoneFormatSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.model.Periode;
import fr.mellaren.mobility.myclsdroiddata.model.TimeSpan;
import fr.mellaren.mobility.myclsdroiddata.model.constant.ColorEnum;
import fr.mellaren.mobility.myclsdroiddata.model.constant.TemporalDisplayEnum;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoIcons;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoLayersWMS;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IconsXmlDao;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.Icon;
import fr.mellaren.mobility.myclsdroiddata.model.settings.DisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettingsReadOnly;
import fr.mellaren.mobility.myclsdroiddata.model.settings.bean.AutomaticPurgeSettings;
import fr.mellaren.mobility.myclsdroiddata.model.settings.bean.CacheSetting;
import fr.mellaren.mobility.myclsdroiddata.model.settings.bean.TrajectorieStyle;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;

/**
 * A fresh instance holds nulls and zeros until load or refresh fills its fields, so call one of
 * them before save or before reading any getter.
 */
public class SharedPrefsDisplayMobileSettings extends DisplayMobileSettings {

	/**
	 * Stored under showIntermediatePositionsZoomLevel. This is separate from mLastZoomLevel, which
	 * is the zoom saved together with the last map position.
	 */
	private int mZoomLevel;
	private TrajectorieStyle mStyleTrajectoires;
	private Icon currentPositionIcon;
	/**
	 * Color is kept as a ColorEnum constant name and shape as a shape name. With a size, these are
	 * what the icon DAO needs to rebuild the matching Icon.
	 */
	private String currentPositionColor;
	private String currentPositionShape;
	private Icon oldPositionIcon;
	private String oldPositionColor;
	private String oldPositionShape;
	private int currentPositionSize;
	private int oldPositionSize;
	private PositionLabelSettingsEnum lastPositionLabel;
	private PositionLabelSettingsEnum intermediatePositionLabel;
	/**
	 * Refreshed in two halves, start and end, each from its own key. Once the Periode object
	 * exists, both halves update it in place.
	 */
	private Periode displayPeriode;
	private CacheSetting cacheSetting;
	private AutomaticPurgeSettings purgeAuto;
	private SettingsAppAllEnums.DateFormatSettingsAppEnum dateFormat;
	private SettingsAppAllEnums.HourFormatSettingsAppEnum hourFormat;
	private SettingsAppAllEnums.TimezoneFormatSettingsAppEnum timezoneFormat;
	private SettingsAppAllEnums.PositionFormatSettingsAppEnum positionFormat;
	private SettingsAppAllEnums.DistanceFormatSettingsAppEnum distanceFormat;
	private SettingsAppAllEnums.MobileIdentFormatSettingsAppEnum mobileIdentFormat;
	private SettingsAppAllEnums.AutomaticZoomSettingsAppEnum automaticZoom;
	private TimeSpan displayDuration;
	private TemporalDisplayEnum displayTemporal;
	private boolean sliderZoomVisibility;
	private LayerWMS layerBackground;
	private Date lastChangeDate;
	/**
	 * Saved together with mLastZoomLevel as one lat;lon;zoom string under lastMapScrollZoom.
	 */
	private IGeoPoint lastPosition;
	private int mLastZoomLevel;
	private Date lastCMapValidationDate;
	private Date lastPurge;
	private int lastCmapShowPopup;
	/**
	 * Lets load run the full refresh only on its first call. refresh itself has no such guard.
	 */
	private Boolean isLoaded = false;
	/**
	 * Boxed, so it stays null until refresh or the setter runs. save and getLastShowAccountPopup
	 * unbox it and throw NullPointerException before then.
	 */
	private Boolean lastShowAccountPopup;
	/**
	 * Supplies the fallback value for every preference key that is absent from the file.
	 */
	private IDisplayMobileSettingsReadOnly defaultSettings;
	private IDaoIcons daoIcons;
	private IDaoLayersWMS daoLayers;
	private Context context;
	/**
	 * Held in a field because SharedPreferences keeps only a weak reference to registered
	 * listeners. Without this reference the listener could be garbage-collected and change
	 * notifications would stop.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefslistener;

	private SharedPreferences prefs;

	public static final String IS_INITIALIZED = "isInitialized";

	/**
	 * Order matters here. context is set before DefaultSettings.load, which reads app resources
	 * through the enclosing instance. The DAO fields are assigned last, so refresh, which needs
	 * them for icons and background layers, can only run once construction has finished. The
	 * constructor itself fills none of the cached outer fields.
	 */
	public SharedPrefsDisplayMobileSettings(Context context, IDaoIcons daoIcons, IDaoLayersWMS daoLayers) {
		super();
		this.context = context;
		prefs = getSharedPrefs(context);
		prefslistener = new OnSharedPreferenceChangeListener() {

			// Called after a commit to this preference file. It first re-reads only the changed
			// key into its field, then notifies observers. A key with no branch in refresh, such
			// as currentPosColor, changes no field but is still announced.
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				refresh(key);
				propertyChangedEvent.raiseEvent(SharedPrefsDisplayMobileSettings.this, key);
			}
		};
		this.defaultSettings = new DefaultSettings(daoIcons);
		defaultSettings.load();
		prefs.registerOnSharedPreferenceChangeListener(prefslistener);
		this.daoLayers = daoLayers;
		this.daoIcons = daoIcons;
	}

	/**
	 * Static so that other code can open the same private file without an instance. Within one
	 * process the same file name yields the same preferences object.
	 */
	public static SharedPreferences getSharedPrefs(Context context) {
		return context.getSharedPreferences("displayMobileSettings", Context.MODE_PRIVATE);
	}

	/**
	 * pattern utilise pour la sauvegarde de la derniere position d'affichage
	 * <br/>
	 * <b>ceci ne doit pas etre modifie</b>
	 */
	private static final String LAST_POS_ZOOM_PATTERN_SEPERATOR = ";";
	/**
	 * Builds lat;lon;zoom from integer microdegree coordinates. For example, latitude 48.85,
	 * longitude 2.35 and zoom 12 give 48850000;2350000;12. refresh splits on the same separator
	 * and expects exactly three integers in this order.
	 */
	private static final String LAST_POS_ZOOM_PATTERN = "%d" + LAST_POS_ZOOM_PATTERN_SEPERATOR + "%d"
			+ LAST_POS_ZOOM_PATTERN_SEPERATOR + "%d";

	/**
	 * Writes the in-memory fields and commits. Most object fields are dereferenced here, so a null
	 * one, for instance before load has run, throws before anything is committed.
	 */
	@Override
	public void save() {
		SharedPreferences.Editor prefEditor = prefs.edit();

		// Icon ids are written, but refresh never reads these two values. It rebuilds the icons
		// from the color and shape keys, so currentPosPicto and oldPosPicto act only as change
		// triggers for the icon branches.
		prefEditor.putLong("currentPosPicto", currentPositionIcon.getId());
		prefEditor.putLong("oldPosPicto", oldPositionIcon.getId());
		prefEditor.putInt("lastPositionLabel", lastPositionLabel.getValue());
		prefEditor.putInt("intermediatePositionLabel", intermediatePositionLabel.getValue());
		prefEditor.putLong("purgeAuto", purgeAuto.getDaysNumber());
		// Only the stored value is clamped. If the resource minimum were 50, a cache size of 20
		// would be saved as 50, while cacheSetting keeps 20 until the listener or the next refresh
		// re-reads it.
		int cacheSizeMb = cacheSetting.getCacheSize();
		int minCacheSizeMb = context.getResources().getInteger(R.integer.min_cache_size_mb);
		if (cacheSizeMb < minCacheSizeMb) {
			cacheSizeMb = minCacheSizeMb;
		}
		prefEditor.putInt("tileMaxCacheSize", cacheSizeMb);

		prefEditor.putInt("showIntermediatePositionsZoomLevel", mZoomLevel);
		// Thickness and color are ints widened to long. refresh narrows them back with a cast, so
		// a negative ARGB color such as -65536 comes back unchanged.
		prefEditor.putLong("thicknessTraj", mStyleTrajectoires.getThickness());
		prefEditor.putLong("colorTraj", mStyleTrajectoires.getColor());
		prefEditor.putLong("displayTemporalDuration", displayDuration.getMilliseconds());
		prefEditor.putLong("displayTemporalStartPeriod", displayPeriode.getStart().getTime());
		prefEditor.putLong("displayTemporalEndPeriode", displayPeriode.getEnd().getTime());
		// Stored as the enum ordinal, and refresh indexes values() with it. Reordering the
		// TemporalDisplayEnum constants therefore changes what already-saved values mean.
		prefEditor.putInt("displayTemporal", displayTemporal.ordinal());
		// With no background layer the key is left as it is, so the previously saved id stays in
		// the file.
		if (layerBackground != null) {
			prefEditor.putInt("layerBackgroundId", layerBackground.getId());
		}

		// sauvegarde de la derniere position d'affichage, dans un format
		// concatene contenant lat;lon;zoom
		if (lastPosition == null) {
			// The origin also becomes the in-memory value, so the string written is 0;0 followed
			// by the last zoom level.
			lastPosition = new GeoPoint(0, 0);
		}
		prefEditor.putString("lastMapScrollZoom", String.format(LAST_POS_ZOOM_PATTERN, lastPosition.getLatitudeE6(),
				lastPosition.getLongitudeE6(), mLastZoomLevel));

		// Epoch milliseconds; refresh rebuilds a Date from the same long.
		prefEditor.putLong("lastChangedDate", lastChangeDate.getTime());
		// These enums are persisted as their getValue numbers, not as ordinals, and refresh maps
		// them back with each enum's fromValue.
		prefEditor.putInt("dateFormat", dateFormat.getValue());
		prefEditor.putInt("hourFormat", hourFormat.getValue());
		prefEditor.putInt("timezoneFormat", timezoneFormat.getValue());
		prefEditor.putInt("positionFormat", positionFormat.getValue());
		prefEditor.putInt("distanceFormat", distanceFormat.getValue());
		prefEditor.putInt("mobileIdentFormat", mobileIdentFormat.getValue());
		prefEditor.putInt("automaticZoom", automaticZoom.getValue());
		prefEditor.putBoolean("sliderZoom", sliderZoomVisibility);
		prefEditor.putBoolean("lastShowAccountPopup", lastShowAccountPopup);
		prefEditor.putLong("lastCMapValidationDate", this.lastCMapValidationDate.getTime());
		prefEditor.putInt("lastCmapShowPopup", lastCmapShowPopup);
		prefEditor.putInt("oldPosSize", oldPositionSize);
		prefEditor.putString("oldPosColor", oldPositionColor);
		prefEditor.putString("oldPosShape", oldPositionShape);
		prefEditor.putInt("currentPosSize", currentPositionSize);
		prefEditor.putString("currentPosColor", currentPositionColor);
		prefEditor.putString("currentPosShape", currentPositionShape);
		prefEditor.putLong("lastPurge", lastPurge.getTime());
		// commit writes synchronously. The registered listener is then called for each changed key
		// and re-reads it into the same fields.
		prefEditor.commit();
	}

	/**
	 * Runs the full refresh only once per instance, and later calls do nothing. Use refresh to
	 * re-read the file after that.
	 */
	@Override
	public void load() {
		if (this.isLoaded == false) {
			refresh();
			isLoaded = true;
		}
	}

	/**
	 * A null key selects every branch of refresh(String).
	 */
	@Override
	public void refresh() {
		refresh(null);
	}

	/**
	 * Each block re-reads one preference when key is null or equals that block's key, taking the
	 * DefaultSettings value when the key is absent from the file. A key that matches no block
	 * leaves every field unchanged.
	 */
	private void refresh(String key) {
		// Both icon branches below request icons at this fixed size, not at currentPositionSize or
		// oldPositionSize.
		int defaultSize = 256;
		if (key == null || key.equals("currentPosPicto")) {
			String defaultColor = prefs.getString("currentPosColor", defaultSettings.getCurrentPositionIcon().getColor()
					.name());
			String defaultShape = prefs.getString("currentPosShape", defaultSettings.getCurrentPositionIcon()
					.getShapeName());
			// ColorEnum.valueOf throws IllegalArgumentException if the stored string is not a
			// constant name. The color field is then set to the name of the parsed constant.
			ColorEnum currentColor = ColorEnum.valueOf(defaultColor);
			this.currentPositionIcon = daoIcons.getIcon(defaultShape, defaultSize, currentColor);
			this.currentPositionColor = currentColor.name();
			this.currentPositionShape = defaultShape;
		}

		if (key == null || key.equals("oldPosPicto")) {
			String defaultColor = prefs
					.getString("oldPosColor", defaultSettings.getOldPositionIcon().getColor().name());
			String defaultShape = prefs.getString("oldPosShape", defaultSettings.getOldPositionIcon().getShapeName());
			ColorEnum currentColor = ColorEnum.valueOf(defaultColor);
			this.oldPositionIcon = daoIcons.getIcon(defaultShape, defaultSize, currentColor);
			this.oldPositionColor = currentColor.name();
			this.oldPositionShape = defaultShape;
		}

		// Either key re-reads both values. An existing TrajectorieStyle is updated in place, so a
		// reference obtained earlier from getTrajectoriesStyle sees the new color and thickness.
		if (key == null || key.equals("colorTraj") || key == null || key.equals("thicknessTraj")) {
			TrajectorieStyle settings = defaultSettings.getTrajectoriesStyle();
			int colorTraj = (int) prefs.getLong("colorTraj", settings.getColor());
			int thicknessTraj = (int) prefs.getLong("thicknessTraj", settings.getThickness());

			if (mStyleTrajectoires == null) {
				mStyleTrajectoires = new TrajectorieStyle();
			}

			mStyleTrajectoires.setColor(colorTraj);
			mStyleTrajectoires.setThickness(thicknessTraj);

		}

		if (key == null || key.equals("lastPositionLabel")) {
			lastPositionLabel = PositionLabelSettingsEnum.fromValue(prefs.getInt("lastPositionLabel", defaultSettings
					.getLastPositionLabel().getValue()));
		}

		if (key == null || key.equals("intermediatePositionLabel")) {
			intermediatePositionLabel = PositionLabelSettingsEnum.fromValue(prefs.getInt("intermediatePositionLabel",
					defaultSettings.getIntermediatePositionLabel().getValue()));
		}

		if (key == null || key.equals("purgeAuto")) {
			// Written with putLong, so it must be read with getLong, then narrowed to int.
			int val = (int) prefs.getLong("purgeAuto", defaultSettings.getPurgeAuto().getDaysNumber());
			// A new object is created on each refresh, as for cacheSetting below. Unlike
			// displayPeriode and mStyleTrajectoires, references handed out earlier keep their old
			// values.
			purgeAuto = new AutomaticPurgeSettings();
			purgeAuto.setDaysNumber(val);
		}

		if (key == null || key.equals("tileMaxCacheSize")) {
			int val = prefs.getInt("tileMaxCacheSize", defaultSettings.getCacheConfig().getCacheSize());
			cacheSetting = new CacheSetting();
			cacheSetting.setCacheSize(val);
		}

		if (key == null || key.equals("showIntermediatePositionsZoomLevel")) {
			mZoomLevel = prefs.getInt("showIntermediatePositionsZoomLevel", defaultSettings.getZoomLevel());
		}

		if (key == null || key.equals("displayTemporal")) {
			int val = prefs.getInt("displayTemporal", defaultSettings.getDisplayTemporal().ordinal());
			// Throws ArrayIndexOutOfBoundsException if the stored ordinal is not below the number
			// of enum constants.
			displayTemporal = TemporalDisplayEnum.values()[val];
		}

		if (key == null || key.equals("displayTemporalDuration")) {
			long val = prefs.getLong("displayTemporalDuration", defaultSettings.getDisplayDuration().getMilliseconds());
			// The duration is in milliseconds. The default from DefaultSettings is one day.
			displayDuration = new TimeSpan(val);
		}

		if (key == null || key.equals("displayTemporalStartPeriod")) {
			long val = prefs.getLong("displayTemporalStartPeriod", defaultSettings.getDisplayPeriode().getStart()
					.getTime());
			// Created lazily in both the start and the end branch, since the listener can deliver
			// either key on its own.
			if (displayPeriode == null) {
				displayPeriode = new Periode();
			}

			displayPeriode.setStart(new Date(val));
		}

		if (key == null || key.equals("displayTemporalEndPeriode")) {
			long val = prefs.getLong("displayTemporalEndPeriode", defaultSettings.getDisplayPeriode().getEnd()
					.getTime());
			if (displayPeriode == null) {
				displayPeriode = new Periode();
			}

			displayPeriode.setEnd(new Date(val));
		}

		if (key == null || key.equals("layerBackgroundId")) {
			int layerId = prefs.getInt("layerBackgroundId", defaultSettings.getLayerWMSBackground().getId());
			// The default id comes from a bare LayerWMS in DefaultSettings that holds only an id.
			// The layer object itself is looked up by id through the layers DAO.
			layerBackground = daoLayers.getLayerById(layerId);
		}

		if (key == null || key.equals("lastChangedDate")) {
			long val = prefs.getLong("lastChangedDate", defaultSettings.getLastChangeDate().getTime());
			lastChangeDate = new Date(val);
		}

		if (key == null || key.equals("lastMapScrollZoom")) {
			IGeoPoint defaultSavedPos = defaultSettings.getLastPosition();
			// The fallback string is built from the default position (0,0) and zoom 2, giving
			// 0;0;2, so stored and default values take the same parsing path below.
			String defaultStrPos = String.format(LAST_POS_ZOOM_PATTERN, defaultSavedPos.getLatitudeE6(),
					defaultSavedPos.getLongitudeE6(), defaultSettings.getLastZoomLevel());
			String strLatLonZoomPos = prefs.getString("lastMapScrollZoom", defaultStrPos);
			// on splitte pour recuperer dans l'ordre : latitude, longitude,
			// zoom
			String[] latLonZoom = strLatLonZoomPos.split(LAST_POS_ZOOM_PATTERN_SEPERATOR);
			// For 48850000;2350000;12 the parts are 48850000, 2350000 and 12, and the integer
			// GeoPoint constructor takes microdegrees. A string with fewer than three parts, or
			// with non-integer parts, throws here.
			lastPosition = new GeoPoint(Integer.parseInt(latLonZoom[0]), Integer.parseInt(latLonZoom[1]));
			mLastZoomLevel = Integer.parseInt(latLonZoom[2]);
		}

		// Each format block from here down turns the stored getValue number back into a constant
		// with that enum's fromValue.
		if (key == null || key.equals("dateFormat")) {
			dateFormat = SettingsAppAllEnums.DateFormatSettingsAppEnum.fromValue(prefs.getInt("dateFormat",
					defaultSettings.getDateFormat().getValue()));
		}

		if (key == null || key.equals("hourFormat")) {
			hourFormat = SettingsAppAllEnums.HourFormatSettingsAppEnum.fromValue(prefs.getInt("hourFormat",
					defaultSettings.getHourFormat().getValue()));
		}

		if (key == null || key.equals("timezoneFormat")) {
			timezoneFormat = SettingsAppAllEnums.TimezoneFormatSettingsAppEnum.fromValue(prefs.getInt("timezoneFormat",
					defaultSettings.getTimezoneFormat().getValue()));
		}

		if (key == null || key.equals("positionFormat")) {
			positionFormat = SettingsAppAllEnums.PositionFormatSettingsAppEnum.fromValue(prefs.getInt("positionFormat",
					defaultSettings.getPositionFormat().getValue()));
		}

		if (key == null || key.equals("distanceFormat")) {
			distanceFormat = SettingsAppAllEnums.DistanceFormatSettingsAppEnum.fromValue(prefs.getInt("distanceFormat",
					defaultSettings.getDistanceFormat().getValue()));
		}

		if (key == null || key.equals("mobileIdentFormat")) {
			mobileIdentFormat = SettingsAppAllEnums.MobileIdentFormatSettingsAppEnum.fromValue(prefs.getInt(
					"mobileIdentFormat", defaultSettings.getMobileIdentFormat().getValue()));
		}

		if (key == null || key.equals("automaticZoom")) {
			automaticZoom = SettingsAppAllEnums.AutomaticZoomSettingsAppEnum.fromValue(prefs.getInt("automaticZoom",
					defaultSettings.getAutomaticZoom().getValue()));
		}

		if (key == null || key.equals("sliderZoom")) {
			sliderZoomVisibility = prefs.getBoolean("sliderZoom", defaultSettings.isSliderZoomVisibility());
		}

		if (key == null || key.equals("lastCMapValidationDate")) {
			// The fallback is the default last-change date, which is the epoch.
			long val = prefs.getLong("lastCMapValidationDate", defaultSettings.getLastChangeDate().getTime());
			lastCMapValidationDate = new Date(val);
		}

		if (key == null || key.equals("lastCmapShowPopup")) {
			lastCmapShowPopup = prefs.getInt("lastCmapShowPopup", defaultSettings.getLastCmapShowPopup());
		}

		if (key == null || key.equals("lastPurge")) {
			// DefaultSettings.getLastPurge returns this same enclosing field, so a missing key
			// keeps the current value. On the first refresh, that value is the moment
			// DefaultSettings.load ran.
			long val = prefs.getLong("lastPurge", defaultSettings.getLastPurge().getTime());
			this.lastPurge = new Date(val);
		}

		if (key == null || key.equals("lastShowAccountPopup")) {
			this.lastShowAccountPopup = prefs.getBoolean("lastShowAccountPopup",
					defaultSettings.getLastShowAccountPopup());
		}
		// The sizes are kept, but the icon branches above do not use them.
		if (key == null || key.equals("currentPosSize")) {
			this.currentPositionSize = prefs.getInt("currentPosSize", defaultSettings.getCurrentPositionSize());
		}
		if (key == null || key.equals("oldPosSize")) {
			this.oldPositionSize = prefs.getInt("oldPosSize", defaultSettings.getOldPositionSize());
		}
	}

	@Override
	public Icon getCurrentPositionIcon() {
		return this.currentPositionIcon;
	}

	@Override
	public void setCurrentPositionIcon(Icon icon) {
		currentPositionIcon = icon;
	}

	@Override
	public Icon getOldPositionIcon() {
		return this.oldPositionIcon;
	}

	@Override
	public void setOldPositionIcon(Icon icon) {
		oldPositionIcon = icon;
	}

	@Override
	public TrajectorieStyle getTrajectoriesStyle() {
		return mStyleTrajectoires;
	}

	@Override
	public void setTrajectoriesStyle(TrajectorieStyle style) {
		mStyleTrajectoires = style;
	}

	@Override
	public AutomaticPurgeSettings getPurgeAuto() {
		return purgeAuto;
	}

	@Override
	public void setPurgeAuto(AutomaticPurgeSettings purge) {
		purgeAuto = purge;
	}

	/**
	 * Read from resources on every call; nothing is cached or saved.
	 */
	@Override
	public int[] getPurgeAutoRange() {
		return context.getResources().getIntArray(R.array.purge_range);
	}

	/**
	 * Like every setter in this class, this changes only memory, and the value reaches the file on
	 * the next save.
	 */
	@Override
	public void setDisplayPeriode(Periode periode) {
		this.displayPeriode = periode;
	}

	@Override
	public void setDisplayDuration(TimeSpan span) {
		this.displayDuration = span;
	}

	@Override
	public void setDisplayTemporal(TemporalDisplayEnum value) {
		this.displayTemporal = value;
	}

	@Override
	public Periode getDisplayPeriode() {
		return this.displayPeriode;
	}

	@Override
	public TimeSpan getDisplayDuration() {
		return this.displayDuration;
	}

	@Override
	public TemporalDisplayEnum getDisplayTemporal() {
		return this.displayTemporal;
	}

	@Override
	public void setLayerWMSBackground(LayerWMS layerWMS) {
		this.layerBackground = layerWMS;
	}

	@Override
	public LayerWMS getLayerWMSBackground() {
		return layerBackground;
	}

	@Override
	public void setLastChangedDate(Date lastChangedDate) {
		this.lastChangeDate = lastChangedDate;
	}

	@Override
	public Date getLastChangeDate() {
		return this.lastChangeDate;
	}

	@Override
	public CacheSetting getCacheConfig() {
		return cacheSetting;
	}

	@Override
	public void setCacheSetting(CacheSetting cacheSetting) {
		this.cacheSetting = cacheSetting;

	}

	@Override
	public int getZoomLevel() {
		return mZoomLevel;
	}

	@Override
	public void setZoomLevel(int zoom) {
		mZoomLevel = zoom;
	}

	@Override
	public void setLastPosition(IGeoPoint geoPoint) {
		this.lastPosition = geoPoint;
	}

	@Override
	public void setLastZoomLevel(int zoom) {
		this.mLastZoomLevel = zoom;

	}

	@Override
	public IGeoPoint getLastPosition() {
		return this.lastPosition;

	}

	@Override
	public int getLastZoomLevel() {
		return mLastZoomLevel;
	}

	@Override
	public void setDateFormat(SettingsAppAllEnums.DateFormatSettingsAppEnum format) {
		this.dateFormat = format;
	}

	@Override
	public SettingsAppAllEnums.DateFormatSettingsAppEnum getDateFormat() {
		return dateFormat;
	}

	@Override
	public void setHourFormat(SettingsAppAllEnums.HourFormatSettingsAppEnum hourFormat) {
		this.hourFormat = hourFormat;
	}

	@Override
	public void setTimezoneFormat(SettingsAppAllEnums.TimezoneFormatSettingsAppEnum timezoneFormat) {
		this.timezoneFormat = timezoneFormat;
	}

	@Override
	public HourFormatSettingsAppEnum getHourFormat() {
		return hourFormat;
	}

	@Override
	public TimezoneFormatSettingsAppEnum getTimezoneFormat() {
		return timezoneFormat;
	}

	@Override
	public void setPositionFormat(SettingsAppAllEnums.PositionFormatSettingsAppEnum format) {
		this.positionFormat = format;
	}

	@Override
	public PositionFormatSettingsAppEnum getPositionFormat() {
		return positionFormat;
	}

	@Override
	public AutomaticZoomSettingsAppEnum getAutomaticZoom() {
		return automaticZoom;
	}

	@Override
	public void setAutomaticZoom(SettingsAppAllEnums.AutomaticZoomSettingsAppEnum zoom) {
		this.automaticZoom = zoom;
	}

	@Override
	public void setDistanceFormat(SettingsAppAllEnums.DistanceFormatSettingsAppEnum format) {
		this.distanceFormat = format;
	}

	@Override
	public void setMobileIdentFormat(MobileIdentFormatSettingsAppEnum format) {
		this.mobileIdentFormat = format;
	}

	@Override
	public DistanceFormatSettingsAppEnum getDistanceFormat() {
		return distanceFormat;
	}

	@Override
	public MobileIdentFormatSettingsAppEnum getMobileIdentFormat() {
		return mobileIdentFormat;
	}

	@Override
	public void setSliderZoomVisibility(Boolean visible) {
		sliderZoomVisibility = visible;
	}

	@Override
	public boolean isSliderZoomVisibility() {
		return sliderZoomVisibility;
	}

	@Override
	public void setLastPositionLabel(PositionLabelSettingsEnum value) {
		this.lastPositionLabel = value;
	}

	@Override
	public void setIntermediatePositionLabel(PositionLabelSettingsEnum value) {
		this.intermediatePositionLabel = value;
	}

	@Override
	public PositionLabelSettingsEnum getLastPositionLabel() {
		return this.lastPositionLabel;
	}

	@Override
	public PositionLabelSettingsEnum getIntermediatePositionLabel() {
		return this.intermediatePositionLabel;
	}

	@Override
	public void setLastCmapShowPopup(int value) {
		this.lastCmapShowPopup = value;
	}

	public String getCurrentPositionColor() {
		return currentPositionColor;
	}

	public String getCurrentPositionShape() {
		return currentPositionShape;
	}

	public String getOldPositionColor() {
		return oldPositionColor;
	}

	public String getOldPositionShape() {
		return oldPositionShape;
	}

	@Override
	public void setLastCMapValidationDate(Date date) {
		lastCMapValidationDate = date;
	}

	@Override
	public Date getLastCMapValidationDate() {
		return this.lastCMapValidationDate;
	}

	@Override
	public int getLastCmapShowPopup() {
		return this.lastCmapShowPopup;
	}

	@Override
	public void setLastPurge(Date date) {
		this.lastPurge = date;
	}

	@Override
	public Date getLastPurge() {
		return lastPurge;
	}

	/**
	 * Read straight from the file on each call rather than cached, and false while the key is
	 * absent.
	 */
	public boolean isInitialized() {
		return prefs.getBoolean(IS_INITIALIZED, false);
	}

	@Override
	public void setLastShowAccountPopup(boolean popup) {
		this.lastShowAccountPopup = popup;

	}

	/**
	 * Unboxes the Boolean field, so it throws NullPointerException before refresh or the setter
	 * has run.
	 */
	@Override
	public boolean getLastShowAccountPopup() {
		return this.lastShowAccountPopup;
	}

	@Override
	public int getCurrentPositionSize() {
		return this.currentPositionSize;
	}

	@Override
	public int getOldPositionSize() {
		return this.oldPositionSize;
	}

	@Override
	public void setCurrentPositionSize(int value) {
		this.currentPositionSize = value;
	}

	@Override
	public void setOldPositionSize(int value) {
		this.oldPositionSize = value;
	}

	/**
	 * Stores the string only. The icon is not rebuilt, and the name is not checked against
	 * ColorEnum until a saved value is parsed by refresh.
	 */
	@Override
	public void setCurrentPositionColor(String value) {
		this.currentPositionColor = value;

	}

	@Override
	public void setCurrentPositionShape(String value) {
		this.currentPositionShape = value;

	}

	@Override
	public void setOldPositionColor(String value) {
		this.oldPositionColor = value;

	}

	@Override
	public void setOldPositionShape(String value) {
		this.oldPositionShape = value;

	}

	/**
	 * A non-static inner class: it reads resources through the enclosing context and writes the
	 * enclosing lastPurge, so it works only inside a constructed outer instance. Apart from
	 * lastPurge, its values are set once by load and only read afterwards.
	 */
	private final class DefaultSettings implements IDisplayMobileSettingsReadOnly {
		private int zoomLevel;
		private TrajectorieStyle styleTrajectoires;
		private Icon currentPositionIcon;
		private String currentPositionColor;
		private String currentPositionShape;
		private Icon oldPositionIcon;
		private String oldPositionColor;
		private String oldPositionShape;
		private int oldPositionSize;
		private int currentPositionSize;

		private PositionLabelSettingsEnum lastPositionLabel;
		private PositionLabelSettingsEnum intermediatePositionLabel;
		private Periode periode;
		private CacheSetting cacheSetting;
		private AutomaticPurgeSettings purgeAuto;
		private DateFormatSettingsAppEnum dateFormat;
		private HourFormatSettingsAppEnum hourFormat;
		private TimezoneFormatSettingsAppEnum timezoneFormat;
		private SettingsAppAllEnums.PositionFormatSettingsAppEnum positionFormat;
		private DistanceFormatSettingsAppEnum distanceFormat;
		private MobileIdentFormatSettingsAppEnum mobileIdentFormat;
		private SettingsAppAllEnums.AutomaticZoomSettingsAppEnum automaticZoom;
		private TimeSpan duration;
		private TemporalDisplayEnum displayTemporal;
		private boolean sliderZoomVisibility;
		private LayerWMS layerWMSBackground;
		private Date lastChangeDate;
		private IDaoIcons daoIcons;
		private Date lastCMapValidationDate;
		private int lastCmapShowPopup;
		private boolean lastShowAccountPopup;

		/**
		 * Makes load idempotent. The outer constructor calls load once, right after creating this
		 * object.
		 */
		private Boolean isLoaded = false;

		public DefaultSettings(IDaoIcons daoIcons) {
			this.daoIcons = daoIcons;
		}

		/**
		 * Builds every default in one pass. A missing resource, a non-numeric path size or a color
		 * string that names no ColorEnum constant makes it throw.
		 */
		@Override
		public void load() {
			if (isLoaded == false) {
				Comparator<Integer> c = new Comparator<Integer>() {
					@Override
					public int compare(Integer lhs, Integer rhs) {
						return lhs < rhs ? -1 : (lhs.equals(rhs)) ? 0 : 1;
					}
				};
				this.cacheSetting = new CacheSetting();
				// Cache size in the same megabyte unit that save compares against
				// min_cache_size_mb.
				this.cacheSetting.setCacheSize(500);

				this.purgeAuto = new AutomaticPurgeSettings();
				this.purgeAuto.setDaysNumber(365);

				// choix arbitraire du niveau de zoom de la carte a partir
				// duquel les positions intermediaires doivent etre affichees
				this.zoomLevel = 1;
				// Path thickness comes from a string resource parsed as an int. The color resource
				// holds a ColorEnum constant name, and that constant's int color is used.
				int size = Integer.parseInt(context.getResources().getString(R.string.defaultPathSize));
				int color = ColorEnum.valueOf(context.getResources().getString(R.string.defaultPathColor)).getColor();
				this.styleTrajectoires = new TrajectorieStyle();
				this.styleTrajectoires.setThickness(size);
				this.styleTrajectoires.setColor(color);

				this.lastPositionLabel = PositionLabelSettingsEnum.POSITION_LABEL_NONE;
				this.intermediatePositionLabel = PositionLabelSettingsEnum.POSITION_LABEL_NONE;
				// The default period runs from one month before the moment load runs up to that
				// moment, so it is fixed at construction. Calendar.add clamps the day, so a load
				// on the 31st starts the period on the last day of a shorter previous month.
				Date now = Calendar.getInstance().getTime();
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.MONTH, -1);
				Date lastMonth = calendar.getTime();
				this.periode = new Periode(lastMonth, now);
				// 24 × 3600 × 1000 = 86,400,000 ms, one day. The L suffix makes the product a
				// long.
				this.duration = new TimeSpan(24 * 3600 * 1000L);
				this.displayTemporal = TemporalDisplayEnum.LastPositions;
				this.layerWMSBackground = new LayerWMS();
				layerWMSBackground.setId(2);
				// Epoch zero, which the outer refresh also uses as the fallback for
				// lastCMapValidationDate.
				this.lastChangeDate = new Date(0);

				isLoaded = true;

				this.dateFormat = SettingsAppAllEnums.DateFormatSettingsAppEnum.DATE_FORMAT_DAY_SLASH;
				this.hourFormat = SettingsAppAllEnums.HourFormatSettingsAppEnum.HOUR_FORMAT_24;
				this.timezoneFormat = SettingsAppAllEnums.TimezoneFormatSettingsAppEnum.TIMEZONE_FORMAT_UTC;
				this.positionFormat = SettingsAppAllEnums.PositionFormatSettingsAppEnum.POSITION_FORMAT_DMS;
				this.distanceFormat = SettingsAppAllEnums.DistanceFormatSettingsAppEnum.DISTANCE_FORMAT_NAUTICAL;
				this.mobileIdentFormat = SettingsAppAllEnums.MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_NAME;
				this.automaticZoom = SettingsAppAllEnums.AutomaticZoomSettingsAppEnum.AUTOMATIC_ZOOM_CENTER_AND_ZOOM;
				this.sliderZoomVisibility = false;
				lastCMapValidationDate = new Date(0);
				lastCmapShowPopup = context.getResources().getInteger(R.integer.cmap_last_show_popup);
				lastShowAccountPopup = false;
				// This class declares no lastPurge field, so this sets the enclosing instance's
				// field, and getLastPurge below returns that same field.
				lastPurge = new Date();

				// The current-position icon defaults to twice the minimum icon size, and the
				// old-position icon to the minimum.
				this.currentPositionSize = IconsXmlDao.MIN_SIZE * 2;

				this.currentPositionColor = context.getResources().getString(R.string.currentIconDefaultColor);
				this.currentPositionShape = context.getResources().getString(R.string.currentIconDefaultShape);

				this.oldPositionSize = IconsXmlDao.MIN_SIZE;

				this.oldPositionColor = context.getResources().getString(R.string.oldIconDefaultColor);
				this.oldPositionShape = context.getResources().getString(R.string.oldIconDefaultShape);

				// Built through the DAO passed to this class's constructor, because the outer
				// daoIcons field is still unset when load runs.
				this.currentPositionIcon = daoIcons.getIcon(currentPositionShape, this.currentPositionSize,
						ColorEnum.valueOf(currentPositionColor));
				this.oldPositionIcon = daoIcons.getIcon(oldPositionShape, oldPositionSize,
						ColorEnum.valueOf(oldPositionColor));

			}
		}

		@Override
		public Icon getCurrentPositionIcon() {
			return currentPositionIcon;
		}

		/**
		 * Empty, like layerUpdate and refresh below, because the defaults have nothing to reload.
		 */
		@Override
		public void cacheCleared() {

		}

		@Override
		public Icon getOldPositionIcon() {
			return oldPositionIcon;
		}

		@Override
		public TrajectorieStyle getTrajectoriesStyle() {
			return styleTrajectoires;
		}

		@Override
		public AutomaticPurgeSettings getPurgeAuto() {
			return purgeAuto;
		}

		@Override
		public Periode getDisplayPeriode() {
			return this.periode;
		}

		@Override
		public TimeSpan getDisplayDuration() {
			return this.duration;
		}

		@Override
		public TemporalDisplayEnum getDisplayTemporal() {
			return this.displayTemporal;
		}

		@Override
		public LayerWMS getLayerWMSBackground() {
			return layerWMSBackground;
		}

		@Override
		public void layerUpdate() {

		}

		@Override
		public void refresh() {

		}

		@Override
		public Date getLastChangeDate() {
			return this.lastChangeDate;
		}

		@Override
		public CacheSetting getCacheConfig() {
			return cacheSetting;
		}

		@Override
		public int getZoomLevel() {
			return this.zoomLevel;
		}

		/**
		 * Returns a new origin point on each call, so a caller cannot alter the default through
		 * the returned object.
		 */
		@Override
		public IGeoPoint getLastPosition() {
			return new GeoPoint(0, 0);
		}

		/**
		 * Default zoom paired with the origin position. The outer refresh combines them into the
		 * 0;0;2 fallback string.
		 */
		@Override
		public int getLastZoomLevel() {
			return 2;
		}

		@Override
		public DateFormatSettingsAppEnum getDateFormat() {
			return dateFormat;
		}

		@Override
		public PositionFormatSettingsAppEnum getPositionFormat() {
			return positionFormat;
		}

		@Override
		public AutomaticZoomSettingsAppEnum getAutomaticZoom() {
			return automaticZoom;
		}

		@Override
		public DistanceFormatSettingsAppEnum getDistanceFormat() {
			return distanceFormat;
		}

		@Override
		public MobileIdentFormatSettingsAppEnum getMobileIdentFormat() {
			return mobileIdentFormat;
		}

		@Override
		public HourFormatSettingsAppEnum getHourFormat() {
			return hourFormat;
		}

		@Override
		public TimezoneFormatSettingsAppEnum getTimezoneFormat() {
			return timezoneFormat;
		}

		@Override
		public boolean isSliderZoomVisibility() {
			return sliderZoomVisibility;
		}

		@Override
		public PositionLabelSettingsEnum getLastPositionLabel() {
			return lastPositionLabel;
		}

		@Override
		public PositionLabelSettingsEnum getIntermediatePositionLabel() {
			return intermediatePositionLabel;
		}

		@Override
		public Date getLastCMapValidationDate() {
			return lastCMapValidationDate;
		}

		@Override
		public int getLastCmapShowPopup() {
			return lastCmapShowPopup;
		}

		@Override
		public Date getLastPurge() {
			return lastPurge;
		}

		@Override
		public boolean getLastShowAccountPopup() {
			return lastShowAccountPopup;
		}

		@Override
		public int getCurrentPositionSize() {
			return currentPositionSize;
		}

		@Override
		public int getOldPositionSize() {
			return oldPositionSize;
		}
	}
}
