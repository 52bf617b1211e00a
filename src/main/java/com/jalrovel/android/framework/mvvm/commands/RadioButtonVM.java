/*
 * One choice within a SingleChoiceEditVM group, pairing a value and title with the shared group
 * model. It reports itself selected when its value equals the group's data, and selects itself by
 * writing its value into that data. As a property-change handler, it turns a group data change
 * into its own state change. This lets every button subscribed to the group refresh after any one
 * is picked.
 */
package com.jalrovel.android.framework.mvvm.commands;

import com.jalrovel.android.framework.mvvm.events.INotifyPropertyChanged;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.framework.mvvm.events.NotifyPropertyChangedEvent;

public class RadioButtonVM implements INotifyPropertyChanged, IPropertyChangedEventHandler {

    // Constants
    private static final String STATE_PROPERTY = "state";

    // Private
    private Object value;
    private String title;
    private SingleChoiceEditVM singleChoiceEditVM;

    private NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public SingleChoiceEditVM getSingleChoiceEditVM() {
        return singleChoiceEditVM;
    }

    public void setSingleChoiceEditVM(SingleChoiceEditVM singleChoiceEditVM) {
        this.singleChoiceEditVM = singleChoiceEditVM;
    }

    public Boolean getState() {
        // Both value and the group must be set before this is called; the comparison uses
        // value.equals.
        return value.equals(singleChoiceEditVM.getData());
    }

    @Override
    public void onPropertyChanged(Object sender, String propertyName) {
        if (EditValueVM.DATA_PROPERTY.equals(propertyName)) {
            // Raised without checking whether this button's own state changed, so each data change
            // notifies every subscribed button.
            propertyChangedEvent.raiseEvent(this, STATE_PROPERTY);
        }
    }

    public void setStateToTrue() {
        singleChoiceEditVM.setData(value);
    }

    @Override
    public void addPropertyChangedEventHandler(IPropertyChangedEventHandler handler) {
        propertyChangedEvent.addListener(handler);
    }

    @Override
    public void removePropertyChangedEventHandler(IPropertyChangedEventHandler handler) {
        propertyChangedEvent.removeListener(handler);
    }

    @Override
    public void dispose() {
        propertyChangedEvent.dispose();
    }
}
