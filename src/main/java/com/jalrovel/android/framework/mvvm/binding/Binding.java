/*
 * Connects one source property to one view property. A source change arrives in
 * `onPropertyChanged`, passes through `convertTo` and is written with the view property's
 * `setValue`. A view change arrives in `updateSource`, passes through `convertBack` and is written
 * to the source. The mode decides which of these two directions run; it defaults to `TwoWay`. The
 * source must be set before the dependency property, because attaching the property forces an
 * immediate read from the source.
 */
package com.jalrovel.android.framework.mvvm.binding;

import com.jalrovel.android.framework.mvvm.events.INotifyPropertyChanged;
import com.jalrovel.delegates.IValueConverter;

public class Binding implements IBinding {
	

	private BindableProperty dependencyProperty;
	private IBindingSource source;
	private BindingModeEnum mode = BindingModeEnum.TwoWay;
	private IValueConverter converter;
	
	@Override
	public IBindingSource getBindingSource() {
		return source;
	}

	@Override
	public void setBindingSource(IBindingSource source) {
		// The old source is disposed so it stops notifying this binding.
		if(this.source != null) {
			this.source.dispose();
		}
		this.source = source;
		if(this.source != null) {
			// Registering here lets the source relay change notifications from the source object
			// to `onPropertyChanged`.
			this.source.addPropertyChangedEventHandler(this);	
		}
	}

	@Override
	public BindableProperty  getDependencyProperty () {
		return dependencyProperty;
	}

	@Override
	public void setDependencyProperty(BindableProperty dependencyProperty) {
		// Re-attaching the same property does nothing, which also avoids a second forced update.
		if(dependencyProperty != this.dependencyProperty) {
			this.dependencyProperty = dependencyProperty;
			// This guard ends the mutual calls with `BindableProperty.setBinding`.
			if(dependencyProperty.getBinding() != this) {
				dependencyProperty.setBinding(this);
			}
			// Forced update, to take newly bound property in account
			onPropertyChanged(source, null);
		}
	}
	
	@Override
	public BindingModeEnum getMode() {
		return mode;
	}

	@Override
	public void setMode(BindingModeEnum mode) {
		this.mode = mode;
	}

	@Override
	public void onPropertyChanged(Object sender, String propertyName) {
		Object viewValue;
		BindingModeEnum m = this.getMode();
		if((m == BindingModeEnum.OneWay) || (m == BindingModeEnum.TwoWay)) {
			// Only null-named notifications are acted on; `PropertyBindingSource` filters by name
			// and then relays with a null name, so the check accepts the changes it has already
			// matched.
			if(propertyName == null) {
				Object sourceValue = this.getBindingSource().getPropertyFromBindingSource();
				if (converter != null) {
					viewValue = converter.convertTo(sourceValue);
				} else {
					viewValue = sourceValue;
				}
				// A dependency property must be attached by now; in `OneWay` and `TwoWay` this
				// writes the converted source value into the view.
				this.getDependencyProperty().setValue(viewValue);
			}
		}
	}
	
	@Override
	public void updateSource() {
		BindingModeEnum m = this.getMode();
		// In `OneWay` mode, view changes are ignored here.
		if((m == BindingModeEnum.TwoWay) || (m == BindingModeEnum.OneWayToSource)) {
			Object viewValue = this.getDependencyProperty().getValue();
			Object sourceValue;
			if (converter != null) {
				sourceValue = converter.convertBack(viewValue);
			} else {
				sourceValue = viewValue;
			}
			this.getBindingSource().setPropertyOnBindingSource(sourceValue);
		}
	}

	public static IBinding createBinding(INotifyPropertyChanged sourceObject, String propertyName, Class<?> propertyType, BindingModeEnum mode) throws NoSuchMethodException
	{
		return createBinding(sourceObject, propertyName, propertyType, mode, null);
	}
	
	
	@Override
	public void dispose() {
		// A source must have been set; disposing detaches it from the source object.
		source.dispose();
	}

	@Override
	public void setConverter(IValueConverter converter) {
		this.converter = converter;
	}

	@Override
	public IValueConverter getConverter() {
		return converter;
	}
	
	public static IBinding createBinding(INotifyPropertyChanged sourceObject, String propertyName, Class<?> propertyType, BindingModeEnum mode, IValueConverter converter) throws NoSuchMethodException
	{
		IBinding result = new Binding();
		// The getter and setter are looked up by name at this point: property "name" needs
		// `getName` and, except in `OneWay`, `setName` with exactly `propertyType`; a missing
		// method throws `NoSuchMethodException`.
		IBindingSource source = new PropertyBindingSource(propertyName, (Class<? extends INotifyPropertyChanged>)sourceObject.getClass(), propertyType, mode);
		source.setSourceObject((INotifyPropertyChanged)sourceObject);
		result.setConverter(converter);
		// The converter is set before the source, and no dependency property is attached yet, so
		// the first forced update happens later when a view property is bound.
		result.setBindingSource(source);
		return result;
	}

}
