package com.jalrovel.android.framework.mvvm.events;

import java.util.ArrayList;

/**
 * Generic listener list. raiseEvent hands each registered handler, in registration order, to the
 * subclass's raiseEventOnListener. dispose empties the list and stops further raising and adding.
 */
public abstract class Event<T extends IEventHandler<String>, E> {

	private ArrayList<T> listeners = new ArrayList<T>();
	private boolean mIsDisposed;
	
	public void raiseEvent(Object sender, E propertyName) {
		if (mIsDisposed) return;
		for (T listener : listeners) {
			raiseEventOnListener(listener, sender, propertyName);
		}
	}
	
	public void addListener(T eventHandler) {
		if (mIsDisposed) return;
		// Duplicates, judged by equals, are kept out so a handler is called at most once per
		// raise.
		if (!listeners.contains(eventHandler)) {
			listeners.add(eventHandler);
		}
	}
	
	public void removeListener(T eventHandler) {
		if (listeners.contains(eventHandler)) {
			listeners.remove(eventHandler);
		}
	}
	
	public void dispose() {
		if (!mIsDisposed) {
			listeners.clear();
			mIsDisposed = true;
		}
	}

	protected abstract void raiseEventOnListener(T eventHandler, Object sender, E propertyName);
}
