/*
 * Contract for views that expose their text as a bindable property.
 */
package com.jalrovel.android.framework.mvvm.android.widgets;

import com.jalrovel.android.framework.mvvm.binding.BindableProperty;

public interface IBindableTextView {

	BindableProperty getTextProperty();
	
}
