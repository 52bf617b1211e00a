/*
 * Base for the display settings model. It fixes the string key for every setting and owns one
 * property-change event that it shares with subclasses. It turns the cache-cleared and
 * layer-update signals into events named by their keys. Loading, saving, refreshing and the
 * individual getters and setters are left to concrete subclasses, because the class is abstract
 * and does not implement them. changed() is the one place that chains them: refresh, then a new
 * last-changed date, then save.
 */
package fr.mellaren.mobility.myclsdroiddata.model.settings;

import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.framework.mvvm.events.NotifyPropertyChangedEvent;

import java.util.GregorianCalendar;

public abstract class DisplayMobileSettings implements IDisplayMobileSettings
{
	/**
	 * Only CACHE_CLEAR and LAYER_UPDATE are used in this class, as the property names passed to
	 * listeners; the other keys are shared constants for subclasses and callers.
	 */
	public final static String CACHE_CLEAR = "cacheClear";

	public final static String LAYER_UPDATE = "layerUpdate";

	public final static String DISPLAY_MOBILE_SETTINGS = "displayMobileSettings";

	public final static String HOUR_FORMAT = "hourFormat";

	public final static String DATE_FORMAT = "dateFormat";

	public final static String POSITION_FORMAT = "positionFormat";

	public final static String MOBILE_IDENT_FORMAT = "mobileIdentFormat";

	public final static String DISTANCE_FORMAT = "distanceFormat";

	public final static String LAYER_BACKGROUND_ID = "layerBackgroundId";

	public final static String AUTOMATIC_ZOOM = "automaticZoom";

	public final static String TILE_MAX_CACHE_SIZE_BYTES_PREF = "tileMaxCacheSize";

	public final static String PURGE_AUTO = "purgeAuto";

	public final static String LAST_PURGE = "lastPurge";

	public final static String COLOR_TRAJ = "colorTraj";

	public final static String THICKNESS_TRAJ = "thicknessTraj";

	public final static String TIMEZONE_FORMAT = "timezoneFormat";

	public static final String SLIDER_ZOOM = "sliderZoom";

	public final static String DISPLAY_TEMPORAL = "displayTemporal";

	public final static String DISPLAY_TEMPORAL_START_PERIODE = "displayTemporalStartPeriod";

	public final static String DISPLAY_TEMPORAL_END_PERIODE = "displayTemporalEndPeriode";

	public static final String DISPLAY_TEMPORAL_DURATION = "displayTemporalDuration";

	public static final String LAST_POSITION_LABEL = "lastPositionLabel";

	public static final String LAST_C_MAP_VALIDATION_DATE = "lastCMapValidationDate";

	public final static String CURRENT_POS_COLOR = "currentPosColor";

	public final static String CURRENT_POS_SHAPE = "currentPosShape";

	public final static String CURRENT_POS_SIZE = "currentPosSize";

	public final static String CURRENT_POS_PICTO = "currentPosPicto";

	public final static String OLD_POS_COLOR = "oldPosColor";

	public final static String OLD_POS_PICTO = "oldPosPicto";

	public final static String OLD_POS_SHAPE = "oldPosShape";

	public final static String OLD_POS_SIZE = "oldPosSize";

	public static final String LAST_CHANGED_DATE = "lastChangedDate";

	public final static String SHOW_INTERMEDIATE_POSITIONS_ZOOM_LEVEL = "showIntermediatePositionsZoomLevel";

	public final static String INTERMEDIATE_POSITION_LABEL = "intermediatePositionLabel";

	public final static String LAST_MAP_SCROLLZOOM = "lastMapScrollZoom";

	public final static String IS_DAO_ICONS_INIT = "is_dao_icons_init";

	public final static String LAST_CMAP_SHOW_POPUP = "lastCmapShowPopup";

	public final static String LAST_SHOW_ACCOUNT_POPUP = "lastShowAccountPopup";

	/**
	 * Default for the last CMap validation date when it is held as a long; its value is zero.
	 */
	public final static long DEFAULT_CMAP_VALIDATION_DATE_LONG = 0l;

	/**
	 * A single event object serves all listeners; subclasses use it to raise their own property
	 * changes, and dispose() tears it down.
	 */
	protected final NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();

	@Override
	public final void addPropertyChangedEventHandler(final IPropertyChangedEventHandler handler)
	{
		propertyChangedEvent.addListener(handler);
	}

	@Override
	public final void removePropertyChangedEventHandler(final IPropertyChangedEventHandler handler)
	{
		propertyChangedEvent.removeListener(handler);
	}

	@Override
	public void changed()
	{
		refresh();
		// The date is set after refresh() and before save(), so the saved state carries the time
		// of this change; a fresh GregorianCalendar gives the current instant.
		setLastChangedDate(new GregorianCalendar().getTime());
		save();
	}

	/**
	 * Notifie que le cache a été vidé.
	 */
	@Override
	public void cacheCleared()
	{
		// Listeners receive this object as sender and CACHE_CLEAR as the property name, which lets
		// them tell this signal apart from the other setting keys.
		propertyChangedEvent.raiseEvent(this, CACHE_CLEAR);
	}

	@Override
	public void layerUpdate()
	{
		// Raised the same way as cacheCleared(), but with LAYER_UPDATE as the property name.
		propertyChangedEvent.raiseEvent(this, LAYER_UPDATE);
	}

	@Override
	public void dispose()
	{
		// Once disposed, the shared event object is no longer in use, so this is the last call a
		// settings instance should receive.
		propertyChangedEvent.dispose();
	}
}
