package com.jalrovel.android.framework.mvvm.binding;

import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.delegates.IValueConverter;

/**
 * As a change handler it pushes source values to the view; updateSource carries view values the
 * other way.
 */
public interface IBinding extends IPropertyChangedEventHandler {

	IBindingSource getBindingSource();
	
	void setBindingSource(IBindingSource bindingSource);
	
	BindableProperty getDependencyProperty();
	
	void setDependencyProperty(BindableProperty dependencyProperty);
	
	BindingModeEnum getMode();
	
	void setMode(BindingModeEnum mode);
	
	/**
	 * To be called when the view has changed and that the source should be updated.
	 */
	void updateSource ();
	
	void setConverter(IValueConverter converter);

	IValueConverter getConverter();

	
	/**
	 * Releases the link to the source object.
	 */
	void dispose();
	
	
}
