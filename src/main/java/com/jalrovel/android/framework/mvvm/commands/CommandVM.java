/*
 * Base view model for a titled, described, selectable option whose action is supplied by
 * subclasses through getCommand. Title, description and selected are kept in fields. Each setter
 * writes its field and raises a change event named by the matching property constant, but only
 * when ObjectHelper.areEqual reports a difference. Listeners registered through
 * addPropertyChangedEventHandler therefore hear only actual changes.
 */
package com.jalrovel.android.framework.mvvm.commands;

import com.jalrovel.android.framework.mvvm.events.INotifyPropertyChanged;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.framework.mvvm.events.NotifyPropertyChangedEvent;
import com.jalrovel.delegates.ICommand;

import fr.mellaren.mobility.myclsdroiddata.common.utils.ObjectHelper;

public abstract class CommandVM implements INotifyPropertyChanged  {
	
	// Constants.
	public static final String TITLE_PROPERTY = "title";
	public static final String DESCRIPTION_PROPERTY = "description";
	public static final String SELECTED_PROPERTY = "selected";
	public static final String COMMAND_PROPERTY = "command";
		
	// Private attributes
	private String title;
	private String description;
	private boolean selected;
	
	/**
	 * Protected so subclasses can raise their own property names on the same listener list.
	 */
	protected NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();
	
	public abstract ICommand getCommand();
	
	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		if (!ObjectHelper.areEqual(title, this.title)) {
			this.title = title;
			propertyChangedEvent.raiseEvent(this, TITLE_PROPERTY);
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		if (!ObjectHelper.areEqual(description, this.description)) {
			this.description = description;
			propertyChangedEvent.raiseEvent(this, DESCRIPTION_PROPERTY);
		}
	}
	
	
	
	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		if (!ObjectHelper.areEqual(selected, this.selected)) {
			this.selected = selected;
			propertyChangedEvent.raiseEvent(this, SELECTED_PROPERTY);
		}
	}

	@Override
	public void addPropertyChangedEventHandler(IPropertyChangedEventHandler handler) {
		propertyChangedEvent.addListener(handler);		
	}

	@Override
	public void removePropertyChangedEventHandler(IPropertyChangedEventHandler handler) {
		propertyChangedEvent.removeListener(handler);		
	}

	/**
	 * Clears all listeners and marks the event disposed. After this, setters still change their
	 * fields but nothing is notified, and new handlers are ignored.
	 */
	@Override
	public void dispose() {
		propertyChangedEvent.dispose();
	}
}
