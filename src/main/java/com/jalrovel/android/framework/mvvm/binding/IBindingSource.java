/*
 * Contract for one named property on a source object: read and write its value, and swap or
 * release the object it reads from. It both listens to the source object and notifies its own
 * handlers, so it sits between that object and a binding.
 */
package com.jalrovel.android.framework.mvvm.binding;

import com.jalrovel.android.framework.mvvm.events.INotifyPropertyChanged;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;

public interface IBindingSource extends IPropertyChangedEventHandler, INotifyPropertyChanged {
	
	Object getPropertyFromBindingSource ();
	
	void setPropertyOnBindingSource(Object propertyValue);
	
	String getPropertyName();
	
	INotifyPropertyChanged getSourceObject();
	
	void setSourceObject(INotifyPropertyChanged sourceObject);
	
	void dispose();
	
}
