/*
 * Binding directions: source to view, both directions, or view to source.
 */
package com.jalrovel.android.framework.mvvm.binding;

public enum BindingModeEnum {
	OneWay,
	TwoWay,
	OneWayToSource
}
