package com.jalrovel.android.framework.mvvm;

/**
 * Interface to call in order to remove resources
 *
 */
public interface IDisposable {
	/**
	 * Dispose all allocated resources
	 */
	void dispose();
}
