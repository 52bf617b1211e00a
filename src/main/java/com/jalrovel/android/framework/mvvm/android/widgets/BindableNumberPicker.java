package com.jalrovel.android.framework.mvvm.android.widgets;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.jalrovel.android.framework.mvvm.binding.BindableProperty;

/**
 * Bindable number picker control
 * 
 * 
 */
public class BindableNumberPicker extends NumberPicker {

	/**
	 * Construction du contrôle
	 * 
	 * @param context le contexte d'exécution à utiliser
	 * @param attrs Les attributs supplémentaires
	 */
	public BindableNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Construction du contrôle
	 * 
	 * @param context le contexte d'exécution à utiliser
	 */
	public BindableNumberPicker(Context context) {
		super(context);
		init();
	}

	/**
	 *  Initialisation du contrôle
	 */
	private void init() {
		setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Every value change, from the user or from code, notifies the binding.
				BindableNumberPicker.this.getValueProperty().onValueChanged();
			}
		});
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The listener is removed while the framework restores the saved state, so any value
		// change raised during restore does not reach the view model. The binding stays attached.
		setOnValueChangedListener(null);
		super.onRestoreInstanceState(state);
		init();
	}

	/**
	 * Int valuue of number picker
	 */
	private BindableProperty valueProperty;

	/**
	 * Get number picker's value
	 * 
	 * @return The value
	 */
	public BindableProperty getValueProperty() {
		if (valueProperty == null) {
			valueProperty = new BindableProperty() {

				@Override
				public void setValue(Object value) {
					// The value must be an Integer. A null value throws NullPointerException.
					BindableNumberPicker.this.setValue(((Integer) value).intValue());
				}

				@Override
				public Object getValue() {
					return Integer.valueOf(BindableNumberPicker.this.getValue());
				}
			};
		}
		return valueProperty;
	}
}
