package com.jalrovel.android.framework.mvvm.commands;

import com.jalrovel.delegates.IUpdater;

import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;

import java.util.List;

/**
 * Factory to create CommandVM objects.
 */
public final class VMFactory {

	/**
	 * Creates an option to edit a value.
	 * @param title The title of the option associated with the field to edit.
	 * @param field The field to edit.
	 * @param callback The callback to handle the end of the edition.
	 * @return The created EditValueVM.
	 */
	public EditValueVM createEditVM(String title, Object field, IUpdater callback) {
		// The setters run before any handler can be attached, so the change events they raise
		// reach no listener.
		EditValueVM editVM = new EditValueVM();
        editVM.setData(field);
        editVM.setUpdateCallback(callback);
        editVM.setTitle(title);
		return editVM;
	}

    /**
     * Creates an option to edit a value.
     * @param title The title of the option associated with the field to edit.
     * @param field The field to edit.
     * @param callback The callback to handle the end of the edition.
     * @param previousValue The previous value of the editField
     * @return The created EditValueVM.
     */
    public EditMobileVM createEditMobileVM(String title, Object field, IUpdater callback, boolean previousValue) {
        // Same as createEditVM plus previousValue, and it returns the EditMobileVM type.
        EditMobileVM editVM = new EditMobileVM();
        editVM.setData(field);
        editVM.setPreviousValue(previousValue);
        editVM.setUpdateCallback(callback);
        editVM.setTitle(title);
        return editVM;
    }

    /**
     * Creates an option to edit the synchronization.
     * @param title The title of the option associated with the field to edit.
     * @param permanent The date shown for the option.
     * @param attemptPeriod The attempt period for the synchronization.
     * @param account The account holding the synchronization.
     * @param changeSynchro Callback to change the synchronization time from list
     * @return The created EditSynchroVM.
     */
    public EditSynchroVM createEditSynchroVM(String title, String permanent, String attemptPeriod, Account account, IUpdater changeSynchro){
        EditSynchroVM editSynchroVM = new EditSynchroVM();

        // account must be non-null. Its synchronization becomes the edited data, while permanent
        // only fills the date.
        editSynchroVM.setData(account.getSynchronization());
        editSynchroVM.setUpdateCallback(changeSynchro);
        editSynchroVM.setTitle(title);
        editSynchroVM.setDate(permanent);
        editSynchroVM.setAttemptPeriod(attemptPeriod);
        editSynchroVM.setAccount(account);
        return editSynchroVM;
    }

    /**
     * Creates an option edit
     * @param title The title of the option
     * @param data the value to edit
     * @param range The list of values allowed
     * @param callback the function that takes the value to set depending the range.
     * @return A unique choice option edit
     */
    public SingleChoiceEditVM createSingleChoiceEdit(String title, Object data, List<Object> range, IUpdater callback) {
        SingleChoiceEditVM singleChoiceEditVM = new SingleChoiceEditVM();
        singleChoiceEditVM.setTitle(title);
        // data is not checked against range. A value outside it gives a selected index of -1.
        singleChoiceEditVM.setRange(range);
        singleChoiceEditVM.setData(data);
        singleChoiceEditVM.setUpdateCallback(callback);
        return singleChoiceEditVM;
    }

    /**
     * Creates an option with command.
     * @param title The title of the option.
     * @param description The description of the option.
     * @param icon The icon of the option.
     * @return The constructed option.
     */
    public CommandWithIconVM<android.graphics.drawable.Drawable> createCommandWithIcon(String title, String description, android.graphics.drawable.Drawable icon) {
        // No command is attached, so getCommand returns null until setCommand is called.
        CommandWithIconVM<android.graphics.drawable.Drawable> option = new CommandWithIconVM<>();
        option.setTitle(title);
        option.setDescription(description);
        option.setIcon(icon);
        return option;
    }

    /**
     * Creates an option with command.
     * @param titleId The resource id of the title of the option.
     * @param descriptionId The resource id of the description of the option.
     * @param iconId The resource id of the icon of the option.
     * @return The constructed option.
     */
    public CommandWithIconVM<android.graphics.drawable.Drawable> createCommandWithIconFromResource(int titleId, int descriptionId, int iconId, android.content.Context context) {
        android.graphics.drawable.Drawable icon = null;
        // An id of 0 or below leaves the icon null. The title and description ids are always
        // looked up and must resolve to resources.
        if (iconId > 0) {
            icon = context.getResources().getDrawable(iconId);
        }
        return createCommandWithIcon(context.getResources().getString(titleId), context.getResources().getString(descriptionId), icon);
    }

    /**
     * Creates an option for synchronization.
     * @param titleId The resource id of the title of the option.
     * @param descriptionId The resource id of the description of the option.
     * @param iconId The resource id of the icon of the option.
     * @return The constructed option.
     */
    public SynchronizeWithIconVM<android.graphics.drawable.Drawable> createSynchronizeWithIconFromResource(int titleId, int descriptionId, int iconId, android.content.Context context) {
        android.graphics.drawable.Drawable icon = null;
        if (iconId > 0) {
            icon = context.getResources().getDrawable(iconId);
        }
        // Built directly because createCommandWithIcon returns the base type. synchroStatus starts
        // at 0, SYNCHRO_NOT_STARTED_STATUS, and active starts at false.
        SynchronizeWithIconVM<android.graphics.drawable.Drawable> option = new SynchronizeWithIconVM<>();
        option.setTitle(context.getResources().getString(titleId));
        option.setDescription(context.getResources().getString(descriptionId));
        option.setIcon(icon);
        return option;
    }

}
