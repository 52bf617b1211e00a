/*
 * Concrete event that delivers String property names to property-change handlers, skipping null
 * entries in the listener list.
 */
package com.jalrovel.android.framework.mvvm.events;

public class NotifyPropertyChangedEvent extends Event<IPropertyChangedEventHandler, String> {
	@Override
	protected void raiseEventOnListener(IPropertyChangedEventHandler eventHandler, Object sender,String propertyName) {
		if (eventHandler != null) {
			eventHandler.onPropertyChanged(sender, propertyName);
		}
	}
}
