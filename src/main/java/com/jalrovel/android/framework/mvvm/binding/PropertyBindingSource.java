/*
 * Reads and writes one property of a source object by reflection, using getter and setter methods
 * derived from the property name when it is constructed. It subscribes to the source object's
 * change notifications, keeps those for its property or unnamed ones, and relays them to its
 * handlers with a null name. `Binding` takes that as a signal to read the value again. Reflection
 * failures are logged and swallowed, so a failed read yields null and a failed write changes
 * nothing.
 */
package com.jalrovel.android.framework.mvvm.binding;

import android.util.Log;

import com.jalrovel.android.framework.mvvm.events.INotifyPropertyChanged;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class PropertyBindingSource implements IBindingSource {
	
	private static final String SET_PREFIX = "set";
	private static final String GET_PREFIX = "get";
	private static final String ERROR = "Error ";
	private String propertyName;
	private Method getter;
	private Method setter;
	
	public PropertyBindingSource(String propertyName, Class<? extends INotifyPropertyChanged> sourceObjectClass, Class<?> propertyType, BindingModeEnum mode) throws NoSuchMethodException {
		this.propertyName = propertyName;
		if(mode != BindingModeEnum.OneWayToSource) {
			// The name must have at least one character: "count" becomes "getCount". In
			// `OneWayToSource` mode no getter is resolved.
			this.getter = sourceObjectClass.getMethod(GET_PREFIX + this.propertyName.substring(0, 1).toUpperCase() + this.propertyName.substring(1));
		}
		if(mode != BindingModeEnum.OneWay) {
			// `getMethod` needs the exact parameter type, so `int.class` and `Integer.class` find
			// different setters; in `OneWay` mode no setter is resolved.
			this.setter = sourceObjectClass.getMethod(SET_PREFIX + this.propertyName.substring(0, 1).toUpperCase() + this.propertyName.substring(1), propertyType);
		}
	}
	
	@Override
	public Object getPropertyFromBindingSource() {
		Object result = null;
		try {
			// The getter exists in the modes where `Binding` reads the source (`OneWay`,
			// `TwoWay`); on error the result stays null.
			result = getter.invoke(this.getSourceObject());
		} catch (IllegalArgumentException e) {
			Log.e(PropertyBindingSource.class.getName(), ERROR, e);
		} catch (IllegalAccessException e) {
			Log.e(PropertyBindingSource.class.getName(), ERROR, e);
		} catch (InvocationTargetException e) {
			Log.e(PropertyBindingSource.class.getName(), ERROR, e);
		}
		return result;
	}

	@Override
	public void setPropertyOnBindingSource(Object value) {
		try {
			// In `OneWay` mode there is no setter, so the write is skipped.
			if(this.setter != null) {
				this.setter.invoke(this.getSourceObject(), value);
			}
		} catch (IllegalArgumentException e) {
			Log.e(PropertyBindingSource.class.getName(), ERROR, e);
		} catch (IllegalAccessException e) {
			Log.e(PropertyBindingSource.class.getName(), ERROR, e);
		} catch (InvocationTargetException e) {
			Log.e(PropertyBindingSource.class.getName(), ERROR, e);
		} catch(Exception e) {
			Log.e(PropertyBindingSource.class.getName(), ERROR, e);
		}
	}

	@Override
	public String getPropertyName() {
		return propertyName;
	}
	
	private INotifyPropertyChanged sourceObject;

	@Override
	public INotifyPropertyChanged getSourceObject() {
		return sourceObject;
	}

	@Override
	public void setSourceObject(INotifyPropertyChanged sourceObject) {
		if(this.sourceObject != null) {
			// The old object is unsubscribed first, so its notifications no longer reach this
			// source after the switch.
			this.sourceObject.removePropertyChangedEventHandler(this);
		}
		this.sourceObject = sourceObject;
		if(this.sourceObject != null) {
			this.sourceObject.addPropertyChangedEventHandler(this);
		}
	}
	
	private ArrayList<IPropertyChangedEventHandler> propertyChangedEventHandlers;

	@Override
	public void onPropertyChanged(Object sender, String propertyName) {
		// A null name means any property may have changed, so it is relayed as well.
		if(propertyName == null || propertyName.equals(this.getPropertyName())) {
			if(propertyChangedEventHandlers != null) {
				for(IPropertyChangedEventHandler handler : propertyChangedEventHandlers) {
					// Relaying with a null name, not the original name, is what makes
					// `Binding.onPropertyChanged` refresh the view.
					handler.onPropertyChanged(this, null);
				}
			}
		}
	}

	@Override
	public void addPropertyChangedEventHandler(
			IPropertyChangedEventHandler handler) {
		if(propertyChangedEventHandlers == null) {
			propertyChangedEventHandlers = new ArrayList<IPropertyChangedEventHandler>();
		}
		// Duplicates are ignored, so each handler is notified once per change.
		if(!propertyChangedEventHandlers.contains(handler)) {
			propertyChangedEventHandlers.add(handler);
		}
	}

	@Override
	public void removePropertyChangedEventHandler(
			IPropertyChangedEventHandler handler) {
		// The list is created here too, so removal works even before any handler was added.
		if(propertyChangedEventHandlers == null) {
			propertyChangedEventHandlers = new ArrayList<IPropertyChangedEventHandler>();
		}
		if(propertyChangedEventHandlers.contains(handler)) {
			propertyChangedEventHandlers.remove(handler);
		}
	}

	@Override
	public void dispose() {
		// Detaching from the source object first stops new notifications before the handler list
		// is emptied.
		this.setSourceObject(null);
		this.propertyChangedEventHandlers.clear();
	}

}
