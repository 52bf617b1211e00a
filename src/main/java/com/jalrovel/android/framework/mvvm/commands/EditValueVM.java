/*
 * Editable option built on CommandVM that holds a data value. Its command passes the execute
 * parameter to the update callback and stores the returned value through setData, which raises the
 * data property change for listeners. Whether the command can run follows the isEnabled flag.
 */
package com.jalrovel.android.framework.mvvm.commands;

import com.jalrovel.delegates.ICommand;
import com.jalrovel.delegates.IUpdater;

import fr.mellaren.mobility.myclsdroiddata.common.utils.ObjectHelper;

public class EditValueVM extends CommandVM {

    // Constants
    public static final String DATA_PROPERTY = "data";

    private Object data;

    /**
     * Boxed Boolean defaulting to true. canExecute returns it directly, so setting null makes
     * canExecute return null.
     */
    private Boolean isEnabled = true;

    private ICommand command;

    private IUpdater updateCallback;

    // Tag to associate some data.
    private Object tag;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        if (!ObjectHelper.areEqual(data, this.data)) {
            this.data = data;
            if (propertyChangedEvent != null) {
                propertyChangedEvent.raiseEvent(this, DATA_PROPERTY);
            }
        }
    }

    public IUpdater getUpdateCallback() {
        return updateCallback;
    }

    public void setUpdateCallback(IUpdater updateCallback) {
        this.updateCallback = updateCallback;
    }

    @Override
    public ICommand getCommand() {
        // Created once and cached, so every caller gets the same command instance.
        if (command == null) {
            command = new ICommand() {
                @Override
                public void execute(Object parameter) {
                    // updateCallback must be set before execute runs. setData raises the data
                    // event only when areEqual reports a change.
                    setData(updateCallback.update(parameter));
                }

                @Override
                public Boolean canExecute(Object parameter) {
                    return getIsEnabled();
                }
            };
        }
        return command;
    }

    public Boolean getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(Boolean enabled) {
        isEnabled = enabled;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
