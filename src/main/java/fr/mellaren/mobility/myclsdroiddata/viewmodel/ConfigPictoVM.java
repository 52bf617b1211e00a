/*
 * Backs a picker for a position icon with three lazily built single-choice commands for shape,
 * color and size, over an icon catalogue keyed by color, then an integer key, then shape name. A
 * user choice goes through changePicto, changeColor or changeSize, which resolve the matching
 * catalogue icon and hand it to changePicto. changePicto swaps the current icon, persists its
 * color, shape and icon into the old-position or current-position settings depending on isOld,
 * saves, resyncs the range and value of all three commands, then notifies the external updater.
 * Call setIsOld before the commands are first requested, since the size range is cached on first
 * build.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.jalrovel.android.framework.mvvm.IDisposable;
import com.jalrovel.android.framework.mvvm.commands.SingleChoiceEditVM;
import com.jalrovel.android.framework.mvvm.commands.VMFactory;
import com.jalrovel.delegates.IUpdater;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.model.constant.ColorEnum;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IconsXmlDao;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.Icon;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ConfigPictoVM implements IDisposable {

	private Icon picto;
	private IUpdater updateCommand;
	private VMFactory vmFactory = new VMFactory();
	private SingleChoiceEditVM pictoCommand;
	private SingleChoiceEditVM colorCommand;
	private SingleChoiceEditVM sizeCommand;
	/**
	 * Catalogue nesting is color, then integer key, then shape name to icon; only the 256 entry is
	 * ever read here.
	 */
	private Map<ColorEnum, Map<Integer, Map<String, Icon>>> pictoMap;
	private IDisplayMobileSettings settings;
	private String title;
	private List<Object> colorRange;
	private List<Object> sizeRange;
	private Context context;
	/**
	 * Chooses which settings slot, old-position or current-position, is read and written, and
	 * narrows the shape and size ranges.
	 */
	private boolean isOld;

	public ConfigPictoVM(Icon picto, Context context, Map<ColorEnum, Map<Integer, Map<String, Icon>>> pictoMap) {
		this.context = context;
		if (picto == null) {
			throw new InvalidParameterException("picto cannot be null");
		}
		this.picto = picto;
		this.pictoMap = pictoMap;
		this.settings = CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings();
	}

	public SingleChoiceEditVM getPictoCommand() {
		if (pictoCommand == null) {
			pictoCommand = vmFactory.createSingleChoiceEdit(context.getString(R.string.title_preview), picto, getPictosAccordingToTheCurrentSelection(),
					new IUpdater() {
						@Override
						public Object update(Object aObjectContext) {
							changePicto(((Icon) aObjectContext));

							// Returns the icon actually in place after changePicto, which the
							// command takes as its new value.
							return getPicto();
						}
					});
		}

		return pictoCommand;
	}

	public SingleChoiceEditVM getColorCommand() {
		if (colorCommand == null) {
			colorCommand = vmFactory.createSingleChoiceEdit(context.getString(R.string.title_color), picto.getColor(), getColorRange(), new IUpdater() {

				@Override
				public ColorEnum update(Object aObjectContext) {
					return changeColor(((ColorEnum) aObjectContext));
				}
			});
			// colorCommand must be assigned first, because updateCommandsIntern calls
			// getColorCommand again; with the field still null this would recurse forever.
			updateCommandsIntern();
		}
		return colorCommand;
	}

	public SingleChoiceEditVM getSizeCommand() {
		if (sizeCommand == null) {
			sizeCommand = vmFactory.createSingleChoiceEdit(context.getString(R.string.title_size), getSizeOfPicture(), getSizeRange(), new IUpdater() {

				@Override
				public Integer update(Object aObjectContext) {
					return changeSize(((Integer) aObjectContext));
				}
			});
			// Same ordering as for the color command: sizeCommand must be set before this
			// re-entrant call.
			updateCommandsIntern();
		}
		return sizeCommand;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String aTitle) {
		this.title = aTitle;
	}

	public void setUpdateCommand(IUpdater aUpdateCommand) {
		this.updateCommand = aUpdateCommand;
	}

	/**
	 * Built once and cached. Old positions allow MIN_SIZE up to MAX_SIZE/2 and current ones
	 * 2*MIN_SIZE up to MAX_SIZE, in steps of 2. The stored size is clamped into that span and
	 * saved only if it moved.
	 */
	private List<Object> getSizeRange() {
		if (sizeRange == null) {
			if (pictoMap != null) {
				List<Integer> temp = new ArrayList<Integer>();
				int min = IconsXmlDao.MIN_SIZE;
				int max = IconsXmlDao.MAX_SIZE;
				boolean bSave = false;

				if (isOld()) {
					max = max / 2;
					if (settings.getOldPositionSize() < min) {
						settings.setOldPositionSize(min);
						bSave = true;
					}
					if (settings.getOldPositionSize() > max) {
						settings.setOldPositionSize(max);
						bSave = true;
					}
				}
				else {
					if (settings.getCurrentPositionSize() < min * 2) {
						settings.setCurrentPositionSize(min * 2);
						bSave = true;
					}
					if (settings.getCurrentPositionSize() > max) {
						settings.setCurrentPositionSize(max);
						bSave = true;
					}
					min = min * 2;
				}

				if (bSave) {
					settings.save();
				}

				// For example, if MIN_SIZE were 10 and MAX_SIZE 40, an old position offers 10, 12,
				// … 20 and a current one 20, 22, … 40.
				for (int i = min; i <= max; i = i + 2) {
					temp.add(i);
				}
				Collections.sort(temp);
				sizeRange = new ArrayList<Object>(temp);
			}
			else {
				sizeRange = new ArrayList<Object>();
			}
		}
		return sizeRange;
	}

	/**
	 * Rebuilt on every call; it keeps a color only if its 256 entry holds the current shape and
	 * that icon reports the same color as its key.
	 */
	private List<Object> getColorRange() {
		colorRange = new ArrayList<Object>();
		if (pictoMap != null) {
			for (ColorEnum key : pictoMap.keySet()) {
				if ((pictoMap.get(key).containsKey(256)) && (pictoMap.get(key).get(256).containsKey(picto.getShapeName()))
						&& (pictoMap.get(key).get(256).get(picto.getShapeName()).getColor().equals(key))) {
					colorRange.add(key);
				}
			}
		}
		return colorRange;
	}

	private int getSizeOfPicture() {
		int size = 0;

		// Reads a freshly loaded settings object, then writes the size into picto so the icon and
		// the size command agree.
		IDisplayMobileSettings settings = CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings();
		settings.load();

		size = settings.getCurrentPositionSize();
		if (isOld()) {
			size = settings.getOldPositionSize();
		}

		picto.setSize(size);
		return size;
	}

	private List<Object> getPictosAccordingToTheCurrentSelection() {
		List<Object> range = new ArrayList<Object>();
		if (pictoMap != null) {
			// Starts from the current color's icons under the 256 entry.
			range = new ArrayList<Object>(pictoMap.get(picto.getColor()).get(256).values());
			List<Icon> defaultIcons = new ArrayList<Icon>(pictoMap.get(ColorEnum.Default).get(256).values());

			boolean bPresence = false;
			// Old positions keep only icons whose file path contains "markers".
			if (isOld()) {
				List<Object> rangeOld = new ArrayList<Object>();
				for (Icon icon : (List<Icon>) (List<?>) range) {
					if (icon.getFile().contains("markers")) {
						rangeOld.add(icon);
					}
				}
				range = rangeOld;
			}
			else {

				// Current positions gain each Default-color shape the current color lacks, matched
				// by shape name. For example, current {circle, square} plus Default {circle, star}
				// gives circle, square, star.
				for (Icon defaultIcon : defaultIcons) {
					bPresence = false;
					int size = range.size();
					for (int i = 0; i < size; i++) {
						if (TextUtils.equals(((Icon) range.get(i)).getShapeName(), defaultIcon.getShapeName())) {
							bPresence = true;
							break;
						}
					}

					if (!bPresence) {
						range.add(defaultIcon);
					}
				}
			}
		}
		return range;
	}

	private Integer changeSize(Integer anObject) {
		// Nothing happens when the chosen size equals the current one.
		if (!anObject.equals(picto.getSize())) {

			// The catalogue icon for the current color and shape is resized and made current. The
			// new size is only set in settings here; it is saved later by updateCommandsIntern
			// through changePicto.
			Icon paramIcon = pictoMap.get(picto.getColor()).get(256).get(picto.getShapeName());
			if (isOld()) {
				settings.setOldPositionSize(anObject);
			}
			else {
				settings.setCurrentPositionSize(anObject);
			}

			if (paramIcon != null) {
				paramIcon.setSize(anObject);
				changePicto(paramIcon);
			}
		}

		// The returned value becomes the command's data, so a failed lookup leaves the previous
		// size shown.
		return picto.getSize();
	}

	private ColorEnum changeColor(ColorEnum anObject) {

		Icon paramIcon = null;
		// A color absent from the catalogue falls back to the Default color's icon of the same
		// shape.
		if (pictoMap.get(anObject) != null) {
			paramIcon = pictoMap.get(anObject).get(256).get(picto.getShapeName());
		}
		else {
			paramIcon = pictoMap.get(ColorEnum.Default).get(256).get(picto.getShapeName());
		}
		settings.save();

		if (paramIcon != null) {
			changePicto(paramIcon);
		}

		// If no icon exists for the shape, picto is unchanged and its old color is returned, which
		// reverts the command.
		return picto.getColor();
	}

	/**
	 * Persists color name, shape and icon to the slot chosen by isOld and saves, then resyncs each
	 * command's range and value. The getters here may lazily create commands, and those re-enter
	 * this method once.
	 */
	private void updateCommandsIntern() {
		if (isOld()) {
			settings.setOldPositionColor(picto.getColor().name());
			settings.setOldPositionShape(picto.getShapeName());
			settings.setOldPositionIcon(picto);
		}
		else {
			settings.setCurrentPositionColor(picto.getColor().name());
			settings.setCurrentPositionShape(picto.getShapeName());
			settings.setCurrentPositionIcon(picto);
		}
		settings.save();

		this.getPictoCommand().setRange(getPictosAccordingToTheCurrentSelection());
		// Compares by id, so setData runs only when the selected icon differs.
		if (((Icon) getPictoCommand().getData()).getId() != picto.getId()) {
			this.getPictoCommand().setData(picto);
		}

		this.getColorCommand().setRange(getColorRange());
		if (((ColorEnum) getColorCommand().getData()) != picto.getColor()) {
			this.getColorCommand().setData(picto.getColor());
		}

		// Re-reads the stored size and applies it to picto before pushing it to the size command.
		getSizeOfPicture();
		this.getSizeCommand().setData(picto.getSize());
	}

	/**
	 * External callers come through here too, so settings are persisted and the commands resynced
	 * before the updater is notified.
	 */
	public void changePicto(Icon anObject) {
		this.picto = anObject;

		updateCommandsIntern();

		if (updateCommand != null) {
			updateCommand.update(anObject);
		}
	}

	public Icon getPicto() {
		return picto;
	}

	@Override
	public void dispose() {
		// Only commands that were lazily created need disposing.
		if (this.pictoCommand != null) {
			this.pictoCommand.dispose();
		}

		if (this.colorCommand != null) {
			this.colorCommand.dispose();
		}

		if (this.sizeCommand != null) {
			this.sizeCommand.dispose();
		}
	}

	public void setIsOld(boolean isOld) {
		this.isOld = isOld;
	}

	public boolean isOld() {
		return isOld;
	}

}
