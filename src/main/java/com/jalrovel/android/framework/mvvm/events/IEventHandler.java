/*
 * Callback receiving the sender and a property identifier of type T.
 */
package com.jalrovel.android.framework.mvvm.events;

public interface IEventHandler<T> {
	void onPropertyChanged(Object sender, T propertyName);
}
