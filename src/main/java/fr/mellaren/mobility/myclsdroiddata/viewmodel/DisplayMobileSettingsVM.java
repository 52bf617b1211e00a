/*
 * View model for a settings panel covering map zoom, trajectory colour and thickness, auto-purge
 * days, map tile cache size, the current and old position icons, and the position labels. Each
 * editor is built lazily by its getter, and its updater writes straight into the shared
 * IDisplayMobileSettings object, usually raising a property-changed event named by one of the
 * constants. The validate command pushes the picto choices and then calls save and changed on that
 * object, while cancel calls refresh; both then run the close action given to setCloseRequest. The
 * cache-size choices are derived from the size of the "osmdroid" folder on external storage plus
 * the free space there. setExecuteActionAsProgressDialog must be called before the clear-cache
 * command runs, since that command calls it without a null check.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel;

import static fr.mellaren.mobility.myclsdroiddata.common.utils.MessageValueFactory.createStringFromResourceEnum;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;

import com.jalrovel.android.framework.mvvm.commands.CommandWithIconVM;
import com.jalrovel.android.framework.mvvm.commands.SingleChoiceEditVM;
import com.jalrovel.android.framework.mvvm.commands.VMFactory;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.framework.mvvm.events.NotifyPropertyChangedEvent;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.Action3;
import com.jalrovel.delegates.Func;
import com.jalrovel.delegates.ICommand;
import com.jalrovel.delegates.IUpdater;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.PositionLabelSettingsEnum;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.model.constant.ColorEnum;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoIcons;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.Icon;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DisplayMobileSettingsVM implements IPanelViewModel {
	/**
	 * Property names sent with propertyChangedEvent so listeners can tell which setting changed.
	 */
	public final static String ZOOM_LEVEL_PROPERTY = "zoomLevel";
	public final static String USER_CACHE_SIZE_PROPERTY = "userCacheSize";
	public final static String STYLE_TRAJECTOIRES_PROPERTY = "styleTrajectoires";
	/**
	 * Folder name under the external public storage directory whose total size counts as space
	 * already used by the cache.
	 */
	public final static String OSMDROID = "osmdroid";
	public final static String CURRENT_CACHE_VALUE_ZERO = "0";
	public final static String CURRENT_CACHE_VALUE_ZERO_ZERO = "0.0";
	public final static String PURGE_AUTO_PROPERTY = "purgeAuto";
	public static final String ALL_POSITION_LABEL_PROPERTY = "allPositionLabel";
	public static final String SELECTED_LAST_POSITION_LABEL_PROPERTY = "selectedLastPositionLabel";
	public static final String SELECTED_INTERMEDIATE_POSITION_LABEL_PROPERTY = "selectedIntermediatePositionLabel";

	/**
	 * Single event shared by every editor updater and by notifyProperty; listeners come through
	 * addPropertyChangedEventHandler.
	 */
	private final NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();

	/**
	 * Icons grouped by colour, then by an integer key, then by a string key, read once in the
	 * constructor and handed to both picto view models.
	 */
	private Map<ColorEnum, Map<Integer, Map<String, Icon>>> pictoMap;

	private IDisplayMobileSettings userConfig;
	private Action<Object> closeRequest;

	private ConfigPictoVM pictoCurrentPosition;
	private ConfigPictoVM pictoOldPosition;
	private SingleChoiceEditVM zoomlevelCommand;

	private List<Object> zoomRange;
	private List<Object> colorRange;
	private List<Object> thicknessRange;
	private CommandWithIconVM<Drawable> validateCommand;
	private CommandWithIconVM<Drawable> cancelCommand;
	private CommandWithIconVM<Drawable> clearCacheCommand;
	/**
	 * String forms of the cache-size choices, filled by setRangeArray from getEditCacheSize;
	 * getUserCacheSize and setUserCacheSize work on indices into it.
	 */
	private String[] rangeArray;
	private SingleChoiceEditVM editTrajectoryColor;
	private SingleChoiceEditVM editTrajectoryThickness;
	private SingleChoiceEditVM editCacheSize;
	/**
	 * Written by getCacheRange as the cache folder size in megabytes, rounded to one decimal.
	 */
	public static String sizeAppInMp;
	private SingleChoiceEditVM editPurgeAuto;
	private Context context;
	private Func<Void, Object> clearCacheAction;
	/**
	 * Takes a message resource id, the work to run and the action to run afterwards; only the
	 * clear-cache command calls it.
	 */
	private Action3<Integer, Func<Void, Object>, Action<Object>> executeActionAsProgressDialog;

	public Action3<Integer, Func<Void, Object>, Action<Object>> getExecuteActionAsProgressDialog() {
		return executeActionAsProgressDialog;
	}

	public void setExecuteActionAsProgressDialog(
			Action3<Integer, Func<Void, Object>, Action<Object>> executeActionAsProgressDialog) {
		this.executeActionAsProgressDialog = executeActionAsProgressDialog;
	}

	public DisplayMobileSettingsVM(IDaoIcons iDaoIcons,
			IDisplayMobileSettings userConfig, Context context, boolean mode,Func<Void, Object> clearCacheCallback) {
		this.userConfig = userConfig;
		this.context = context;
		this.pictoMap = iDaoIcons.getMappedIcons();
		// Must follow the context assignment, because building the label list reads strings from
		// the context's resources.
		this.posLabel = this.initPositionLabelIdsAndCreateList();
		this.clearCacheAction=clearCacheCallback;

	}

	@Override
	public void doRefresh() {
	}

	@Override
	public void addPropertyChangedEventHandler(
			IPropertyChangedEventHandler handler) {
		propertyChangedEvent.addListener(handler);

	}

	private ConfigPictoVM createConfigPictoVM(String positionName,
			Icon intialPicto,
			Map<ColorEnum, Map<Integer, Map<String, Icon>>> ps,
			IUpdater iUpdater) {

		ConfigPictoVM vm = new ConfigPictoVM(intialPicto, context, ps);
		vm.setTitle(positionName);
		vm.setUpdateCommand(iUpdater);
		return vm;
	}

	/**
	 * Built once; the command always reports it can execute.
	 */
	public CommandWithIconVM<Drawable> getCancelCommand() {

		if (cancelCommand == null) {
			cancelCommand = new VMFactory().createCommandWithIconFromResource(
					R.string.cancel, R.string.empty, 0, context);

			cancelCommand.setCommand(new ICommand() {

				@Override
				public Boolean canExecute(Object parametrer) {
					return true;
				}

				@Override
				public void execute(Object parameter) {
					// Calls refresh on the settings object that every updater has already written
					// into, then closes the panel if a close action was set.
					if (userConfig != null)
						userConfig.refresh();
					if (DisplayMobileSettingsVM.this.closeRequest != null)
						DisplayMobileSettingsVM.this.closeRequest
								.execute(null);
				}
			});
		}

		return cancelCommand;
	}

	/**
	 * Choices are every ColorEnum value except Default, stored as their colour values; the list is
	 * built on the first call and reused afterwards.
	 */
	private List<Object> getColorRange() {
		ColorEnum[] colors = ColorEnum.values();
		if (colorRange == null) {
			colorRange = new ArrayList<Object>();
			for (ColorEnum color : colors) {
				if (color != ColorEnum.Default)
					colorRange.add(color.getColor());
			}
		}
		return colorRange;

	}

	public SingleChoiceEditVM getEditTrajectoryColor() {

		if (editTrajectoryColor == null) {
			editTrajectoryColor = new VMFactory().createSingleChoiceEdit(
					context.getString(R.string.couleur_trajectoires),
					userConfig.getTrajectoriesStyle().getColor(),
					getColorRange(), new IUpdater() {

						@Override
						public Object update(Object parameter) {
							// Stores the chosen colour, tells listeners the trajectory style
							// changed, and returns what the settings kept so the editor shows the
							// stored value.
							userConfig.getTrajectoriesStyle().setColor(
									(Integer) parameter);

							propertyChangedEvent.raiseEvent(DisplayMobileSettingsVM.this,
									STYLE_TRAJECTOIRES_PROPERTY);

							return userConfig.getTrajectoriesStyle().getColor();
						}
					});

		}

		return editTrajectoryColor;
	}

	public SingleChoiceEditVM getEditTrajectoryThickness() {

		if (editTrajectoryThickness == null) {

			editTrajectoryThickness = new VMFactory().createSingleChoiceEdit(
					context.getString(R.string.epaisseur_trajectoires),
					userConfig.getTrajectoriesStyle().getThickness(),
					getThicknessRange(), new IUpdater() {
						@Override
						public Object update(Object parameter) {

							userConfig.getTrajectoriesStyle().setThickness(
									(Integer) parameter);

							propertyChangedEvent.raiseEvent(DisplayMobileSettingsVM.this,
									STYLE_TRAJECTOIRES_PROPERTY);

							return userConfig.getTrajectoriesStyle()
									.getThickness();
						}
					});
		}

		return editTrajectoryThickness;
	}

	public SingleChoiceEditVM getEditPurgeAuto() {

		if (editPurgeAuto == null) {

			// Starts on the stored day count; the allowed values come from the settings' purge
			// range, converted to a list by Helper.convertIntArray.
			editPurgeAuto = new VMFactory().createSingleChoiceEdit(context
					.getString(R.string.purge_auto), userConfig.getPurgeAuto()
					.getDaysNumber(), Helper.convertIntArray(userConfig
					.getPurgeAutoRange()), new IUpdater() {
				@Override
				public Object update(Object parameter) {

					userConfig.getPurgeAuto().setDaysNumber((Integer) parameter);
					propertyChangedEvent.raiseEvent(DisplayMobileSettingsVM.this, PURGE_AUTO_PROPERTY);

					return userConfig.getPurgeAuto().getDaysNumber();
				}
			});
		}
		return editPurgeAuto;

	}

	public SingleChoiceEditVM getEditCacheSize() {

		if (editCacheSize == null) {

			long userChoiceCacheSize = userConfig.getCacheConfig()
					.getCacheSize();
			File cacheDir = Environment
					.getExternalStoragePublicDirectory(OSMDROID);

			// Integer division turns bytes into whole megabytes, so a folder of 1.9 MB counts as
			// 1.
			long availableMemoryAppInMo = folderSize(cacheDir) / (1024 * 1024);

			StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			// Both factors are cast to long before multiplying; for example, 1,000,000 blocks of
			// 4096 bytes is 4,096,000,000 bytes, which would overflow an int. Divided by 1024 *
			// 1024, that gives 3906 MB.
			long availableMemoryPhoneInMo = ((long) stat.getAvailableBlocks() * (long) stat
					.getBlockSize()) / (1024 * 1024);

			// Space usable by the cache, rounded down to a multiple of 50 MB
			availableMemoryAppInMo = (int) ((availableMemoryPhoneInMo + availableMemoryAppInMo) / 50) * 50;

			// With a 120 MB folder and 3906 MB free, the limit passed here is 4026 rounded down to
			// 4000; getCacheRange computes the same cap again itself.
			List<Object> cacheSizeRange = getCacheRange(availableMemoryAppInMo);

			setRangeArray(cacheSizeRange);

			// Snaps the stored size down to the largest choice not above it, falling back to the
			// first choice (0). Because the range ascends, the last match wins: with a stored 250
			// and choices 0, 100, 200, 300, the result is 200.
			Integer userChoiceCacheSizeFinal = (Integer) cacheSizeRange.get(0);

			for (int i = 1; i < cacheSizeRange.size(); i++) {

				if (userChoiceCacheSize >= (Integer) cacheSizeRange
						.get(i))
					userChoiceCacheSizeFinal = (Integer) cacheSizeRange
							.get(i);
			}

			editCacheSize = new VMFactory().createSingleChoiceEdit(
					context.getString(R.string.cache_size),
					userChoiceCacheSizeFinal, cacheSizeRange,
					new IUpdater() {
						// This updater stores the size but raises no property-changed event.
						@Override
						public Object update(Object parameter) {

							userConfig.getCacheConfig().setCacheSize((Integer) parameter);
							return userConfig.getCacheConfig().getCacheSize();
						}
					});
		}
		return editCacheSize;

	}

	/**
	 * The parameter is an index into rangeArray, not a size; getEditCacheSize must have run first,
	 * and an index outside the array throws.
	 */
	public void setUserCacheSize(int parameter) {
		userConfig.getCacheConfig().setCacheSize(
				Integer.valueOf(rangeArray[parameter]));
	}

	/**
	 * Returns the index of the choice equal to the stored size, or 0 when none matches, for
	 * example when the stored value was never snapped to a choice.
	 */
	public int getUserCacheSize() {
		int userCacheSizeItem = 0;
		int userCacheSize = userConfig.getCacheConfig().getCacheSize();
		for (int i = 0; i < rangeArray.length; i++) {
			if (userCacheSize == Integer.valueOf(rangeArray[i]))
				userCacheSizeItem = i;
		}
		return userCacheSizeItem;
	}

	public void setRangeArray(List<Object> sizeEdit) {
		rangeArray = new String[sizeEdit.size()];

		for (int i = 0; i < sizeEdit.size(); i++) {

			rangeArray[i] = Integer.toString((Integer) sizeEdit
					.get(i));
		}
	}

	public String[] getRangeArray() {
		return rangeArray;
	}

	public CommandWithIconVM<Drawable> getClearCacheCommand() {
		if (clearCacheCommand == null) {
			// Built once with an empty description and no icon.
			clearCacheCommand = new VMFactory().createCommandWithIcon(
					context.getString(R.string.clear_cache), "", null);

			clearCacheCommand.setCommand(new ICommand() {

				@Override
				public Boolean canExecute(Object parametrer) {
					return true;
				}

				@Override
				public void execute(Object parameter) {

					// Runs after the clear finishes: it raises "cacheClear" and then calls
					// cacheCleared on the settings, doing nothing if the settings object is null.
					Action<Object> refreshAction = new Action<Object>() {
						@Override
						public void execute(Object parameter) {
							if (userConfig != null) {
								propertyChangedEvent.raiseEvent(DisplayMobileSettingsVM.this,
										"cacheClear");
								userConfig.cacheCleared();
							}

						}
					};

					// The clear-cache work itself is the callback given to the constructor; it
					// runs under a progress dialog showing the deletion message.
					executeActionAsProgressDialog.execute(
							R.string.msg_suppression_en_cours,
							clearCacheAction, refreshAction);

				}
			});

		}
		return clearCacheCommand;
	}

	/**
	 * Builds ascending choices from 0 up to the requested limit, capped by storage. The step
	 * becomes 100 before 0 is added, so the initial 5 is never used; from 1000 upward the step is
	 * 1000. For example, a limit of 2500 gives 0, 100 … 900, 1000, 2000.
	 */
	private List<Object> getCacheRange(long osmdroidFileSizeLong) {
		List<Object> cacheRange = new ArrayList<Object>();
		int stepCacheRange = 5;

		File cacheDir = Environment
				.getExternalStoragePublicDirectory(OSMDROID);

		long osmdroidFileSize = folderSize(cacheDir);

		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());

		long availableMemoryPhoneInMo = ((long) stat.getAvailableBlocks() * (long) stat
				.getBlockSize()) / (1024 * 1024);

		// 1048576 is 1024 * 1024, so this converts bytes to megabytes; the int version drops the
		// fraction.
		double osmdroidFileSizeDouble = osmdroidFileSize;
		sizeAppInMp = Helper.round((osmdroidFileSizeDouble / 1048576), 1);
		int osmdroidFileSizeInt = (int) (osmdroidFileSizeDouble / 1048576);

		availableMemoryPhoneInMo = osmdroidFileSizeInt
				+ availableMemoryPhoneInMo;

		// Rounds down to a multiple of 50 MB, matching the limit worked out in getEditCacheSize.
		availableMemoryPhoneInMo = (int) (availableMemoryPhoneInMo / 50) * 50;

		// The range never goes beyond the space usable by the cache
		if (osmdroidFileSizeLong > availableMemoryPhoneInMo)
			osmdroidFileSizeLong = availableMemoryPhoneInMo;

		for (int i = 0; i <= osmdroidFileSizeLong; i += stepCacheRange) {

			if (i < 1000)
				stepCacheRange = 100;
			else if (i < 64000)
				stepCacheRange = 1000;

			cacheRange.add(i);

		}
		return cacheRange;
	}

	/**
	 * Recursively adds up file lengths under the directory. When listFiles returns null, as it
	 * does for a path that is not a directory or cannot be read, that branch adds 0.
	 */
	public static long folderSize(File dir) {
		long length = 0;
		File[] files = dir.listFiles();
		if (files == null)
			return length;
		for (File file : files) {
			if (file.isFile())
				length += file.length();
			else
				length += folderSize(file);
		}
		return length;
	}

	/**
	 * Choices come from the trajectories_thickness integer array resource; the list is built once
	 * and reused.
	 */
	private List<Object> getThicknessRange() {
		int[] thickness = context.getResources().getIntArray(
				R.array.trajectories_thickness);
		if (thicknessRange == null) {
			thicknessRange = new ArrayList<Object>();
			for (int thick : thickness) {
				thicknessRange.add(thick);
			}
		}
		return thicknessRange;

	}

	/**
	 * No panel state is captured: the memento wraps an empty array, and restoreStateFromMemento
	 * only hands the memento back to ArrayMemento.
	 */
	@Override
	public IViewModelMemento getMemento() {

		final Object[] values = new Object[0];
		return ArrayMemento.toViewModelMemento(values);

	}

	public ConfigPictoVM getPictoCurrentPosition() {
		if (pictoCurrentPosition == null) {
			// The updater writes the picked icon into the settings at once and returns the icon
			// the settings now hold.
			pictoCurrentPosition = createConfigPictoVM(context
					.getString(R.string.nouvelle_position), userConfig
					.getCurrentPositionIcon(), pictoMap, new IUpdater() {

				@Override
				public Icon update(Object parameter) {
					return saveCurrentPosition((Icon) parameter);
				}
			});
		}
		return pictoCurrentPosition;
	}

	public SingleChoiceEditVM getEditZoomLevel() {
		if (zoomlevelCommand == null) {

			// Choices are the integers 0 to 21, and the initial selection is the stored zoom
			// level.
			zoomlevelCommand = new VMFactory().createSingleChoiceEdit(context
					.getString(R.string.titre_zoom), userConfig.getZoomLevel(),
					getZoomRange(), new IUpdater() {

						@Override
						public Integer update(Object parameter) {
							userConfig.setZoomLevel((Integer) parameter);

							propertyChangedEvent.raiseEvent(DisplayMobileSettingsVM.this,
									ZOOM_LEVEL_PROPERTY);

							return userConfig.getZoomLevel();
						}
					});

		}
		return zoomlevelCommand;
	}

	/**
	 * Returns the value the settings kept after the write, not the argument.
	 */
	protected Integer setZoomLevel(Integer parameter) {
		this.userConfig.setZoomLevel(parameter);
		return this.userConfig.getZoomLevel();
	}

	public Integer getZoomLevel() {

		return this.userConfig.getZoomLevel();
	}

	private List<Object> getZoomRange() {

		if (zoomRange == null) {
			zoomRange = new ArrayList<Object>();
			for (int i = 0; i < 22; i++) {
				zoomRange.add(i);
			}
		}

		return zoomRange;
	}

	public ConfigPictoVM getPictoOldPosition() {
		if (pictoOldPosition == null) {
			pictoOldPosition = createConfigPictoVM(context
					.getString(R.string.ancienne_position), userConfig
					.getOldPositionIcon(), pictoMap, new IUpdater() {

				@Override
				public Icon update(Object parameter) {
					return saveOldPosition((Icon) parameter);
				}
			});
		}

		return pictoOldPosition;
	}

	public CommandWithIconVM<Drawable> getValidateCommand() {
		if (validateCommand == null) {
			validateCommand = new VMFactory().createCommandWithIcon(
					context.getString(R.string.ok), "", null);

			validateCommand.setCommand(new ICommand() {

				@Override
				public Boolean canExecute(Object parametrer) {
					return true;
				}

				@Override
				public void execute(Object parameter) {

					// The picto choices are written again before save so the stored icons match
					// what both editors show. The panel closes even when the settings object is
					// null.
					if (userConfig != null) {
						saveCurrentPosition(getPictoCurrentPosition()
								.getPicto());
						saveOldPosition(getPictoOldPosition().getPicto());

						userConfig.save();
						userConfig.changed();
					}
					if (DisplayMobileSettingsVM.this.closeRequest != null)
						DisplayMobileSettingsVM.this.closeRequest
								.execute(null);

				}
			});

		}
		return validateCommand;
	}

	@Override
	public void removePropertyChangedEventHandler(
			IPropertyChangedEventHandler handler) {

		propertyChangedEvent.removeListener(handler);
	}

	@Override
	public void restoreStateFromMemento(IViewModelMemento memento) {

		ArrayMemento.fromMemento(memento);

	}

	private Icon saveCurrentPosition(Icon parameter) {

		IDisplayMobileSettings config = userConfig;

		config.setCurrentPositionIcon(parameter);
		return config.getCurrentPositionIcon();

	}

	private Icon saveOldPosition(Icon parameter) {
		IDisplayMobileSettings config = userConfig;
		config.setOldPositionIcon(parameter);

		return config.getOldPositionIcon();
	}

	@Override
	public void setCloseRequest(Action<java.lang.Object> closeRequest) {

		this.closeRequest = closeRequest;
	}

	/**
	 * Because it goes through the getters, any view model not built yet is created here before
	 * being disposed, including the cache-size editor, which scans storage.
	 */
	@Override
	public void dispose() {
		propertyChangedEvent.dispose();
		getPictoCurrentPosition().dispose();
		getPictoOldPosition().dispose();
		getValidateCommand().dispose();
		getCancelCommand().dispose();
		getClearCacheCommand().dispose();
		getEditCacheSize().dispose();
		getEditTrajectoryColor().dispose();
		getEditPurgeAuto().dispose();
		getEditTrajectoryThickness().dispose();
		getEditZoomLevel().dispose();
	}

	private List<String> posLabel;

	private List<String> initPositionLabelIdsAndCreateList() {

		// Labels in fixed order: none, mobile, date, then mobile and date. Arrays.asList returns a
		// fixed-size list backed by this array.
		String[] posId = new String[] {
				context.getResources().getString(
						PositionLabelSettingsEnum.POSITION_LABEL_NONE
								.getValue()),
				context.getResources().getString(
						PositionLabelSettingsEnum.POSITION_LABEL_MOBILE
								.getValue()),
				context.getResources().getString(
						PositionLabelSettingsEnum.POSITION_LABEL_DATE
								.getValue()),
				context.getResources().getString(
						PositionLabelSettingsEnum.POSITION_LABEL_MOBILE_AND_DATE
								.getValue()) };

		return Arrays.asList(posId);

	}

	public List<String> getAllPositionLabel() {

		return posLabel;
	}

	/**
	 * Hold the last string given to each setter; the getters ignore these fields and read the
	 * label from the settings instead.
	 */
	private String selectedLastPositionLabel;
	private String selectedIntermediatePositionLabel;

	public String getSelectedLastPositionLabel() {

		return createStringFromResourceEnum(userConfig.getLastPositionLabel());
	}

	/**
	 * The first call, when the old label is still null, only records the string, without touching
	 * the settings or raising an event; an unchanged label is just recorded again. A new label is
	 * matched against each enum's display string, anything unmatched is stored as NONE, and
	 * listeners are then notified.
	 */
	public void setSelectedLastPositionLabel(String newLabel) {

		String oldLabel = selectedLastPositionLabel;
		if (oldLabel != null && (!oldLabel.equals(newLabel))) {

			selectedLastPositionLabel = newLabel;

			if (newLabel
					.equals(createStringFromResourceEnum(PositionLabelSettingsEnum.POSITION_LABEL_MOBILE)))
				userConfig
						.setLastPositionLabel(PositionLabelSettingsEnum.POSITION_LABEL_MOBILE);
			else if (newLabel
					.equals(createStringFromResourceEnum(PositionLabelSettingsEnum.POSITION_LABEL_DATE)))
				userConfig
						.setLastPositionLabel(PositionLabelSettingsEnum.POSITION_LABEL_DATE);
			else if (newLabel
					.equals(createStringFromResourceEnum(PositionLabelSettingsEnum.POSITION_LABEL_MOBILE_AND_DATE)))
				userConfig
						.setLastPositionLabel(PositionLabelSettingsEnum.POSITION_LABEL_MOBILE_AND_DATE);
			else
				userConfig
						.setLastPositionLabel(PositionLabelSettingsEnum.POSITION_LABEL_NONE);

			notifyProperty(SELECTED_LAST_POSITION_LABEL_PROPERTY);
		} else
			selectedLastPositionLabel = newLabel;
	}

	public String getSelectedIntermediatePositionLabel() {
		return createStringFromResourceEnum(userConfig
				.getIntermediatePositionLabel());
	}

	/**
	 * Works like setSelectedLastPositionLabel, but writes the intermediate-position label instead.
	 */
	public void setSelectedIntermediatePositionLabel(String newLabel) {

		String oldLabel = selectedIntermediatePositionLabel;
		if ((oldLabel != null) && (!oldLabel.equals(newLabel))) {
			selectedIntermediatePositionLabel = newLabel;

			if (newLabel
					.equals(createStringFromResourceEnum(PositionLabelSettingsEnum.POSITION_LABEL_MOBILE)))
				userConfig
						.setIntermediatePositionLabel(PositionLabelSettingsEnum.POSITION_LABEL_MOBILE);
			else if (newLabel
					.equals(createStringFromResourceEnum(PositionLabelSettingsEnum.POSITION_LABEL_DATE)))
				userConfig
						.setIntermediatePositionLabel(PositionLabelSettingsEnum.POSITION_LABEL_DATE);
			else if (newLabel
					.equals(createStringFromResourceEnum(PositionLabelSettingsEnum.POSITION_LABEL_MOBILE_AND_DATE)))
				userConfig
						.setIntermediatePositionLabel(PositionLabelSettingsEnum.POSITION_LABEL_MOBILE_AND_DATE);
			else
				userConfig
						.setIntermediatePositionLabel(PositionLabelSettingsEnum.POSITION_LABEL_NONE);

			notifyProperty(SELECTED_INTERMEDIATE_POSITION_LABEL_PROPERTY);
		} else
			selectedIntermediatePositionLabel = newLabel;
	}

	/**
	 * Raises the shared event with this view model as sender.
	 */
	private void notifyProperty(String propertyName) {

		this.propertyChangedEvent.raiseEvent(this, propertyName);
	}

}
