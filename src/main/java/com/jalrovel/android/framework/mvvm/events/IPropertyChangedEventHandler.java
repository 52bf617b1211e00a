/*
 * Handler type that fixes the property identifier to a String name.
 */
package com.jalrovel.android.framework.mvvm.events;

public interface IPropertyChangedEventHandler extends IEventHandler<String> {
	void onPropertyChanged(Object sender, String propertyName);
}
