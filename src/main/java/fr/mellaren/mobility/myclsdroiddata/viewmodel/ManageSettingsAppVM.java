/*
 * Backs an application settings panel that offers seven choice lists (date, hour, time zone,
 * position, distance, mobile identifier, automatic zoom) plus a slider-zoom flag. Each choice is
 * shown as a display string built from a settings enum, and each setter maps the chosen string
 * back to an enum and writes it into the shared IDisplayMobileSettings at once. Each write raises
 * a property-changed event carrying the property's name. The validate command saves the settings
 * and the cancel command reloads them, and each then invokes the close callback. The getters
 * always read the settings object, so after a cancel they show the reloaded values.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel;

import static fr.mellaren.mobility.myclsdroiddata.common.utils.MessageValueFactory.createStringFromResourceEnum;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.jalrovel.android.framework.mvvm.commands.CommandWithIconVM;
import com.jalrovel.android.framework.mvvm.commands.VMFactory;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.framework.mvvm.events.NotifyPropertyChangedEvent;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.Func;
import com.jalrovel.delegates.ICommand;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.AutomaticZoomSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.DateFormatSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.DistanceFormatSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.HourFormatSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.MobileIdentFormatSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.PositionFormatSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.TimezoneFormatSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoIcons;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;

import java.util.Arrays;
import java.util.List;

// This class is an application settings view model
// It contains the aspects of date format, time format, coordinate format, zoom
// automatic...
public class ManageSettingsAppVM implements IPanelViewModel
{

	/**
	 * Last display string each setter has seen, one per setting. All start null, and each setter
	 * compares the incoming value against its own field to decide whether to write the
	 * configuration.
	 */
	private String selectedDateFormat;
	private String selectedHourFormat;
	private String selectedTimezoneFormat;
	private String selectedPositionFormat;
	private String selectedDistanceFormat;
	private String selectedMobileIdentFormat;
	private String selectedAutomaticZoom;
	/**
	 * Both commands are created lazily by their getters and cached here, so later calls return the
	 * same instance.
	 */
	private CommandWithIconVM<Drawable> validateCommand;
	private CommandWithIconVM<Drawable> cancelCommand;
	/**
	 * Single event source shared by every property. notifyProperty raises it and the add/remove
	 * handler methods manage its listeners.
	 */
	private NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();

	/**
	 * Read by every getter and written by every setter. Changes land here immediately, so save and
	 * refresh on this object decide whether they persist.
	 */
	private IDisplayMobileSettings userConfig;

	/**
	 * Option lists built once in the constructor. They come from Arrays.asList, so their size is
	 * fixed and add or remove calls on them throw UnsupportedOperationException.
	 */
	private List<String> selectDateFormat;
	private List<String> selectHourFormat;
	private List<String> selectTimezoneFormat;
	private List<String> selectPositionFormat;
	private List<String> selectDistanceFormat;
	private List<String> selectMobileIdentFormat;
	private List<String> selectAutomaticZoom;

	/**
	 * Set through setCloseRequest. It may stay null, and both commands check for that before
	 * calling it.
	 */
	private Action<Object> close;
	/**
	 * Used to resolve button texts when the commands are created, including when dispose creates
	 * them.
	 */
	private Context context;

	/** Date format: property of all values */
	public static final String ALL_DATE_FORMAT_PROPERTY = "allDateFormat";

	/** Date format: property of the selected value */
	public static final String SELECTED_DATE_FORMAT_PROPERTY = "selectedDateFormat";

	/**
	 * Hour format: you can select 24 hours format or 12 hours format : 24 H 12H
	 */
	public static final String ALL_HOUR_FORMAT_PROPERTY = "allHourFormat";
	/**
	 * The SELECTED_ names are the values the matching setters pass to notifyProperty. Each one
	 * equals its getter's name with the get prefix removed and the first letter lowercased.
	 */
	public static final String SELECTED_HOUR_FORMAT_PROPERTY = "selectedHourFormat";

	/** Time zone format: you can select UTC time or local time : UTC Local Time */
	public static final String ALL_TIME_ZONE_FORMAT_PROPERTY = "allTimezoneFormat";
	public static final String SELECTED_TIMEZONE_FORMAT_PROPERTY = "selectedTimezoneFormat";

	/**
	 * Position format : you can select coordinate format : DMS, DDO or DD
	 */
	public static final String ALL_POSITION_FORMAT = "allPositionFormat";
	public static final String SELECTED_POSITION_FORMAT_PROPERTY = "selectedPositionFormat";

	/** Format distance: metric, english or nautical */
	public static final String ALL_DISTANCE_FORMAT_PROPERTY = "allDistanceFormat";
	public static final String SELECTED_DISTANCE_FORMAT_PROPERTY = "selectedDistanceFormat";

	/** Mobile ident: name, imo, mmsi, callsign, beacon or name and beacon */
	public static final String ALL_MOBILE_IDENT_FORMAT_PROPERTY = "allMobileIdentFormat";
	public static final String SELECTED_MOBILE_IDENT_FORMAT_PROPERTY = "selectedMobileIdentFormat";

	/** Automatic zoom */
	public static final String ALL_AUTOMATIC_ZOOM_VALUES_PROPERTY = "allAutomaticZoomValues";
	public static final String SELECTED_AUTOMATIC_ZOOM_PROPERTY = "selectedAutomaticZoom";

	/** Slider zoom */
	public static final String SLIDER_ZOOM_VISIBILITY_PROPERTY = "sliderZoomVisibility";

    /**
     * Only userConfig and context are stored. The seven option lists are built here, so every
     * getAll method returns the same list instance for the view model's lifetime.
     */
    public ManageSettingsAppVM(IDaoIcons daoIcons, IDisplayMobileSettings userConfig, Context context, boolean isHurleyEnabled, IPositionProvider positionProvider, Func<Void,Object> setDockOnMapPosition)
	{
		this.userConfig = userConfig;
		this.context = context;
		selectDateFormat = initDateIdsAndCreateList();
		selectHourFormat = initHourIdAndCreateList();
		selectTimezoneFormat = initTimezoneIdAndCreateList();
		selectPositionFormat = initPositionIdAndCreateList();
		selectDistanceFormat = initDistanceIdsAndCreateList();
		selectMobileIdentFormat = initMobileIdentIdsAndCreateList();
		selectAutomaticZoom = initAutomaticZoomIdsAndCreateList();
	}

	// Initilialisation of date format
	private List<String> initDateIdsAndCreateList()
	{
		// Six entries. The setter treats the first one, DAY_SLASH, as its fallback, so any string
		// it does not recognise is stored as that format.
		List<String> list = Arrays
			.asList(new String[] { createStringFromResourceEnum(DateFormatSettingsAppEnum.DATE_FORMAT_DAY_SLASH), createStringFromResourceEnum(DateFormatSettingsAppEnum.DATE_FORMAT_DAY_DASH),
				createStringFromResourceEnum(DateFormatSettingsAppEnum.DATE_FORMAT_MONTH_SLASH), createStringFromResourceEnum(DateFormatSettingsAppEnum.DATE_FORMAT_MONTH_DASH),
				createStringFromResourceEnum(DateFormatSettingsAppEnum.DATE_FORMAT_YEAR_SLASH), createStringFromResourceEnum(DateFormatSettingsAppEnum.DATE_FORMAT_YEAR_DASH) });
		return list;
	}

	// Initilialisation of hour format
	private List<String> initHourIdAndCreateList()
	{
		// Two entries. The setter tests only for the 12-hour string and maps every other value to
		// 24-hour.
		List<String> list = Arrays.asList(new String[] { createStringFromResourceEnum(HourFormatSettingsAppEnum.HOUR_FORMAT_12),
			createStringFromResourceEnum(HourFormatSettingsAppEnum.HOUR_FORMAT_24) });
		return list;
	}

	// Initilialisation of timeZone format
	private List<String> initTimezoneIdAndCreateList()
	{
		// Two entries. The setter tests only for local time and maps every other value to UTC.
		List<String> list = Arrays.asList(new String[] { createStringFromResourceEnum(TimezoneFormatSettingsAppEnum.TIMEZONE_FORMAT_LOCAL_TIME),
			createStringFromResourceEnum(TimezoneFormatSettingsAppEnum.TIMEZONE_FORMAT_UTC) });
		return list;
	}

	// Initilialisation of position format
	private List<String> initPositionIdAndCreateList()
	{
		// Order DMS, DDO, DD. The setter tests DDO and DD explicitly and falls back to DMS.
		List<String> list = Arrays.asList(new String[] { createStringFromResourceEnum(PositionFormatSettingsAppEnum.POSITION_FORMAT_DMS), createStringFromResourceEnum(PositionFormatSettingsAppEnum.POSITION_FORMAT_DDO),
			createStringFromResourceEnum(PositionFormatSettingsAppEnum.POSITION_FORMAT_DD) });
		return list;
	}

	// Initilialisation of distance format
	private List<String> initDistanceIdsAndCreateList()
	{
		// The setter tests metric and english and maps every other string to nautical.
		List<String> list = Arrays.asList(new String[] { createStringFromResourceEnum(DistanceFormatSettingsAppEnum.DISTANCE_FORMAT_METRIC),
			createStringFromResourceEnum(DistanceFormatSettingsAppEnum.DISTANCE_FORMAT_ENGLISH), createStringFromResourceEnum(DistanceFormatSettingsAppEnum.DISTANCE_FORMAT_NAUTICAL) });
		return list;
	}

	// Initilialisation of mobile ident
	private List<String> initMobileIdentIdsAndCreateList()
	{
		// Six entries. Every entry except NAME is matched explicitly in the setter, and NAME
		// doubles as the fallback.
		List<String> list = Arrays.asList(new String[] { createStringFromResourceEnum(MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_NAME),
			createStringFromResourceEnum(MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_IMO), createStringFromResourceEnum(MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_MMSI),
			createStringFromResourceEnum(MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_CALLSIGN), createStringFromResourceEnum(MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_BEACON),
			createStringFromResourceEnum(MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_NAME_BEACON) });
		return list;
	}

	// Initilialisation of automatic zoom values
	private List<String> initAutomaticZoomIdsAndCreateList()
	{
		// The setter falls back to the last entry, CENTER_AND_ZOOM, rather than the first.
		List<String> list = Arrays.asList(new String[] { createStringFromResourceEnum(AutomaticZoomSettingsAppEnum.AUTOMATIC_ZOOM_DISABLED),
			createStringFromResourceEnum(AutomaticZoomSettingsAppEnum.AUTOMATIC_ZOOM_CENTER), createStringFromResourceEnum(AutomaticZoomSettingsAppEnum.AUTOMATIC_ZOOM_CENTER_AND_ZOOM) });
		return list;
	}

	// Activation notification triggers a property-modifed event
	private void notifyProperty(String propertyName)
	{
		// The view model passes itself as the sender, so handlers receive this instance together
		// with the property name.
		propertyChangedEvent.raiseEvent(this, propertyName);
	}

	// Support for the added property change event
	@Override
	public void addPropertyChangedEventHandler(IPropertyChangedEventHandler E)
	{
		// Handlers registered here receive every property name raised through notifyProperty.
		propertyChangedEvent.addListener(E);
	}

	// Support for removing the property change event
	@Override
	public void removePropertyChangedEventHandler(IPropertyChangedEventHandler E)
	{
		propertyChangedEvent.removeListener(E);
	}

	/** Property of all values of date format */
	public List<String> getAllDateFormat()
	{
		// Returns the list built at construction, not a copy.
		return selectDateFormat;
	}

	/** Property selected value of date format */
	public String getSelectedDateFormat()
	{
		// Derived from userConfig on each call, not from selectedDateFormat, so it reflects
		// whatever the settings object holds, including after a cancel refresh.
		return createStringFromResourceEnum(userConfig.getDateFormat());
	}

	/** Setter of selected value of date format */
	public void setSelectedDateFormat(String value)
	{
		// Actualization and mecanism to return to the previous value of event
		if (selectedDateFormat != null && !selectedDateFormat.equals(value))
		{
			// Reached only when the field was already primed by an earlier call and the new value
			// differs. The first call after construction always takes the else branch, because the
			// field starts null. A null value on this path throws NullPointerException at the
			// first value.equals test.
			selectedDateFormat = value;

			// Switch for selected value
			if (value.equals(createStringFromResourceEnum(DateFormatSettingsAppEnum.DATE_FORMAT_DAY_DASH)))
			{
				userConfig.setDateFormat(DateFormatSettingsAppEnum.DATE_FORMAT_DAY_DASH);
			}
			else if (value.equals(createStringFromResourceEnum(DateFormatSettingsAppEnum.DATE_FORMAT_MONTH_SLASH)))
			{
				userConfig.setDateFormat(DateFormatSettingsAppEnum.DATE_FORMAT_MONTH_SLASH);
			}
			else if (value.equals(createStringFromResourceEnum(DateFormatSettingsAppEnum.DATE_FORMAT_MONTH_DASH)))
			{
				userConfig.setDateFormat(DateFormatSettingsAppEnum.DATE_FORMAT_MONTH_DASH);
			}
			else if (value.equals(createStringFromResourceEnum(DateFormatSettingsAppEnum.DATE_FORMAT_YEAR_SLASH)))
			{
				userConfig.setDateFormat(DateFormatSettingsAppEnum.DATE_FORMAT_YEAR_SLASH);
			}
			else if (value.equals(createStringFromResourceEnum(DateFormatSettingsAppEnum.DATE_FORMAT_YEAR_DASH)))
			{
				userConfig.setDateFormat(DateFormatSettingsAppEnum.DATE_FORMAT_YEAR_DASH);
			}
			else
			{
				// Catches both the DAY_SLASH string and any string matching none of the branches
				// above.
				userConfig.setDateFormat(DateFormatSettingsAppEnum.DATE_FORMAT_DAY_SLASH);
			}

			// The event fires only on this path, after userConfig has changed. The resync branch
			// below raises nothing.
			notifyProperty(SELECTED_DATE_FORMAT_PROPERTY);
		}
		else
		{
			// Runs on the first call, because the field is null, and whenever the value equals the
			// cached one. It only copies the stored format into the field, without writing
			// userConfig or notifying.
			selectedDateFormat = createStringFromResourceEnum(userConfig.getDateFormat());
		}
	}

	/** Property of all values of hour format */
	public List<String> getAllHourFormat()
	{
		return selectHourFormat;
	}

	/** Property selected value of hour format */
	public String getSelectedHourFormat()
	{
		return createStringFromResourceEnum(userConfig.getHourFormat());
	}

	/** Setter of selected value of hour format */
	public void setSelectedHourFormat(String value)
	{
		// Example: the field is null and the settings hold 24-hour. A call with the 12-hour string
		// takes the else branch and caches the 24-hour string, leaving the settings untouched. A
		// second call with the 12-hour string differs from the cache, so it stores HOUR_FORMAT_12
		// and raises the event.
		if (selectedHourFormat != null && !selectedHourFormat.equals(value))
		{
			selectedHourFormat = value;
			// Any string other than the 12-hour one, including an unknown one, becomes
			// HOUR_FORMAT_24.
			if (value.equals(createStringFromResourceEnum(HourFormatSettingsAppEnum.HOUR_FORMAT_12)))
				userConfig.setHourFormat(HourFormatSettingsAppEnum.HOUR_FORMAT_12);
			else
				userConfig.setHourFormat(HourFormatSettingsAppEnum.HOUR_FORMAT_24);

			notifyProperty(SELECTED_HOUR_FORMAT_PROPERTY);
		}
		else
		{
			// Resync only: the cached string is reloaded from the settings and no event is raised.
			selectedHourFormat = createStringFromResourceEnum(userConfig.getHourFormat());
		}

	}

	/** Property of all values of timezone format */
	public List<String> getAllTimezoneFormat()
	{
		return selectTimezoneFormat;
	}

	/** Property selected value of timezone format */
	public String getSelectedTimezoneFormat()
	{
		return createStringFromResourceEnum(userConfig.getTimezoneFormat());
	}

	/** Setter of selected value of timezone format */
	public void setSelectedTimezoneFormat(String value)
	{
		if (selectedTimezoneFormat != null && !selectedTimezoneFormat.equals(value))
		{
			selectedTimezoneFormat = value;
			// Anything that is not the local-time string is written as UTC.
			if (value.equals(createStringFromResourceEnum(TimezoneFormatSettingsAppEnum.TIMEZONE_FORMAT_LOCAL_TIME)))
				userConfig.setTimezoneFormat(TimezoneFormatSettingsAppEnum.TIMEZONE_FORMAT_LOCAL_TIME);
			else
				userConfig.setTimezoneFormat(TimezoneFormatSettingsAppEnum.TIMEZONE_FORMAT_UTC);

			notifyProperty(SELECTED_TIMEZONE_FORMAT_PROPERTY);
		}
		else
		{
			// Same priming and resync rule as the other string setters.
			selectedTimezoneFormat = createStringFromResourceEnum(userConfig.getTimezoneFormat());
		}

	}

	/** Property of all values of position format */
	public List<String> getAllPositionFormat()
	{
		return selectPositionFormat;
	}

	/** Property selected value of position format */
	public String getSelectedPositionFormat()
	{
		return createStringFromResourceEnum(userConfig.getPositionFormat());
	}

	/** Setter of selected value of position format */
	public void setSelectedPositionFormat(String value)
	{
		if (selectedPositionFormat != null && !selectedPositionFormat.equals(value))
		{
			selectedPositionFormat = value;
			// DDO and DD are tested first, and every other string becomes DMS.
			if (value.equals(createStringFromResourceEnum(PositionFormatSettingsAppEnum.POSITION_FORMAT_DDO)))
				userConfig.setPositionFormat(PositionFormatSettingsAppEnum.POSITION_FORMAT_DDO);
			else if (value.equals(createStringFromResourceEnum(PositionFormatSettingsAppEnum.POSITION_FORMAT_DD)))
				userConfig.setPositionFormat(PositionFormatSettingsAppEnum.POSITION_FORMAT_DD);
			else
				userConfig.setPositionFormat(PositionFormatSettingsAppEnum.POSITION_FORMAT_DMS);

			notifyProperty(SELECTED_POSITION_FORMAT_PROPERTY);
		}
		else
		{
			// Same priming and resync rule as the other string setters.
			selectedPositionFormat = createStringFromResourceEnum(userConfig.getPositionFormat());
		}

	}

	/** Property of all values of distance format */
	public List<String> getAllDistanceFormat()
	{
		return selectDistanceFormat;
	}

	/** Property selected value of distance format */
	public String getSelectedDistanceFormat()
	{
		return createStringFromResourceEnum(userConfig.getDistanceFormat());
	}

	/** Setter of selected value of distance format */
	public void setSelectedDistanceFormat(String value)
	{
		if (selectedDistanceFormat != null && !selectedDistanceFormat.equals(value))
		{
			selectedDistanceFormat = value;
			// Unknown strings fall through to nautical, not to metric, the first list entry.
			if (value.equals(createStringFromResourceEnum(DistanceFormatSettingsAppEnum.DISTANCE_FORMAT_METRIC)))
				userConfig.setDistanceFormat(DistanceFormatSettingsAppEnum.DISTANCE_FORMAT_METRIC);
			else if (value.equals(createStringFromResourceEnum(DistanceFormatSettingsAppEnum.DISTANCE_FORMAT_ENGLISH)))
				userConfig.setDistanceFormat(DistanceFormatSettingsAppEnum.DISTANCE_FORMAT_ENGLISH);
			else
				userConfig.setDistanceFormat(DistanceFormatSettingsAppEnum.DISTANCE_FORMAT_NAUTICAL);

			notifyProperty(SELECTED_DISTANCE_FORMAT_PROPERTY);
		}
		else
		{
			// Same priming and resync rule as the other string setters.
			selectedDistanceFormat = createStringFromResourceEnum(userConfig.getDistanceFormat());
		}

	}

	/** Property of all values of mobile ident */
	public List<String> getAllMobileIdentFormat()
	{
		return selectMobileIdentFormat;
	}

	/** Property selected value of mobile ident */
	public String getSelectedMobileIdentFormat()
	{
		return createStringFromResourceEnum(userConfig.getMobileIdentFormat());
	}

	/** Setter of selected value of mobile ident */
	public void setSelectedMobileIdentFormat(String value)
	{
		if (selectedMobileIdentFormat != null && !selectedMobileIdentFormat.equals(value))
		{
			selectedMobileIdentFormat = value;
			// Five explicit matches, and the remaining case, including unknown strings, is stored
			// as MOBILE_IDENT_NAME.
			if (value.equals(createStringFromResourceEnum(MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_IMO)))
				userConfig.setMobileIdentFormat(MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_IMO);
			else if (value.equals(createStringFromResourceEnum(MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_MMSI)))
				userConfig.setMobileIdentFormat(MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_MMSI);
			else if (value.equals(createStringFromResourceEnum(MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_CALLSIGN)))
				userConfig.setMobileIdentFormat(MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_CALLSIGN);
			else if (value.equals(createStringFromResourceEnum(MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_BEACON)))
				userConfig.setMobileIdentFormat(MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_BEACON);
			else if (value.equals(createStringFromResourceEnum(MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_NAME_BEACON)))
				userConfig.setMobileIdentFormat(MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_NAME_BEACON);
			else
				userConfig.setMobileIdentFormat(MobileIdentFormatSettingsAppEnum.MOBILE_IDENT_NAME);

			notifyProperty(SELECTED_MOBILE_IDENT_FORMAT_PROPERTY);
		}
		else
		{
			// Same priming and resync rule as the other string setters.
			selectedMobileIdentFormat = createStringFromResourceEnum(userConfig.getMobileIdentFormat());
		}

	}

	/** Property of all values of automatic zoom */
	public List<String> getAllAutomaticZoomValues()
	{
		return selectAutomaticZoom;
	}

	/** Property selected value of automatic zoom */
	public String getSelectedAutomaticZoom()
	{
		return createStringFromResourceEnum(userConfig.getAutomaticZoom());
	}

	/** Setter of value of automatic zoom */
	public void setSelectedAutomaticZoom(String value)
	{
		if (selectedAutomaticZoom != null && !selectedAutomaticZoom.equals(value))
		{
			selectedAutomaticZoom = value;
			// DISABLED and CENTER are matched, and any other string becomes CENTER_AND_ZOOM.
			if (value.equals(createStringFromResourceEnum(AutomaticZoomSettingsAppEnum.AUTOMATIC_ZOOM_DISABLED)))
				userConfig.setAutomaticZoom(AutomaticZoomSettingsAppEnum.AUTOMATIC_ZOOM_DISABLED);
			else if (value.equals(createStringFromResourceEnum(AutomaticZoomSettingsAppEnum.AUTOMATIC_ZOOM_CENTER)))
				userConfig.setAutomaticZoom(AutomaticZoomSettingsAppEnum.AUTOMATIC_ZOOM_CENTER);
			else
				userConfig.setAutomaticZoom(AutomaticZoomSettingsAppEnum.AUTOMATIC_ZOOM_CENTER_AND_ZOOM);

			notifyProperty(SELECTED_AUTOMATIC_ZOOM_PROPERTY);
		}
		else
		{
			// Same priming and resync rule as the other string setters.
			selectedAutomaticZoom = createStringFromResourceEnum(userConfig.getAutomaticZoom());
		}

	}

	/** Property to show or hide slider zoom */
	public boolean getSliderZoomVisibility()
	{
		// No cached field backs this flag, so the value always comes straight from the settings.
		return userConfig.isSliderZoomVisibility();
	}

	public void setSliderZoomVisibility(boolean value)
	{
		// The comparison is made against the settings, not a cache, so unlike the string setters
		// the very first call can already write and notify. Setting the current value again does
		// nothing.
		if (userConfig.isSliderZoomVisibility() != value)
		{
			userConfig.setSliderZoomVisibility(value);
			notifyProperty(SLIDER_ZOOM_VISIBILITY_PROPERTY);
		}
	}

	/** Property ok button text with tool tip */
	public CommandWithIconVM<Drawable> getValidateCommand()
	{
		// Lazy creation of the command
		if (validateCommand == null)
		{
			// The factory is only needed while building the command, so it is not kept.
			VMFactory factory = new VMFactory();
			// no icon
			validateCommand = factory.createCommandWithIcon(context.getString(R.string.ok), "", null);
			// The button text is resolved through context at creation time, with an empty tooltip
			// and a null icon.
			validateCommand.setCommand(new ICommand()
			{

				@Override
				public Boolean canExecute(Object parameter)
				{
					// Always enabled, so the button never greys out whatever the state of the
					// settings.
					return true;
				}

				@Override
				public void execute(Object parameter)
				{
					// The settings are saved
					if (userConfig != null)
						userConfig.save();
					// save runs before the panel is closed, so the written values are persisted
					// before the close callback executes.
					if (close != null)
						close.execute(null);
				}
			});
		}
		return validateCommand;
	}

	/** Property cancel button text with tool tip */
	public CommandWithIconVM<Drawable> getCancelCommand()
	{
		// Lazy creation of the command
		if (cancelCommand == null)
		{
			VMFactory factory = new VMFactory();
			// no icon
			cancelCommand = factory.createCommandWithIconFromResource(R.string.cancel, R.string.empty, 0, context);
			// Built from resource ids with icon id 0, unlike the validate command, which passes an
			// already resolved string and a null icon.
			cancelCommand.setCommand(new ICommand()
			{

				@Override
				public Boolean canExecute(Object parameter)
				{
					// Always enabled, the same as the validate command.
					return true;
				}

				@Override
				public void execute(Object parameter)
				{
					// the changes are discarded by reloading the settings
					if (userConfig != null)
						userConfig.refresh();
					// Because every setter writes into userConfig immediately, this refresh is the
					// only step that undoes those edits, and it runs before close. The getters
					// read userConfig, so rebound views show the reloaded values.
					if (close != null)
						close.execute(null);
				}
			});
		}
		return cancelCommand;
	}

	/** Property to refresh data */
	@Override
	public void doRefresh()
	{
	}

	/** Close setter */
	@Override
	public void setCloseRequest(Action<Object> close)
	{
		// Replaces any earlier callback. Passing null makes both commands skip the close step.
		this.close = close;
	}

	/* Properties to restore a state */
	@Override
	public IViewModelMemento getMemento()
	{
		// An empty array, so the memento carries no selection state and restoring relies on the
		// values held by userConfig.
		return ArrayMemento.toViewModelMemento(new Object[0]);
	}

	@Override
	public void restoreStateFromMemento(IViewModelMemento memento)
	{
		// The unpacked result is discarded, so no field of this view model changes here.
		ArrayMemento.fromMemento(memento);
	}

	// Free allocated resources
	@Override
	public void dispose()
	{
		// The getters below create a command if none exists yet, so disposing builds and then
		// disposes a command even when it was never requested. That creation uses context.
		propertyChangedEvent.dispose();
		this.getValidateCommand().dispose();
		this.getCancelCommand().dispose();
	}
}
