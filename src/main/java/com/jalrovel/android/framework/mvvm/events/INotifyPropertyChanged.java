package com.jalrovel.android.framework.mvvm.events;

import com.jalrovel.android.framework.mvvm.IDisposable;

/**
 * Extends IDisposable, so implementers also release their handlers through dispose.
 */
public interface INotifyPropertyChanged extends IDisposable {

	/**
	 * Adds a PropertyChanged event handler.
	 * @param handler The handler to add.
	 */
	public void addPropertyChangedEventHandler(IPropertyChangedEventHandler handler);

	/**
	 * Removes a PropertyChanged event handler.
	 * @param handler The handler to remove.
	 */
	public void removePropertyChangedEventHandler(IPropertyChangedEventHandler handler);

}
