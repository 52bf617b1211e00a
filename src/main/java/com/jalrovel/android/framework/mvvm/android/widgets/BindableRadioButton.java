package com.jalrovel.android.framework.mvvm.android.widgets;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.jalrovel.android.framework.mvvm.binding.BindableProperty;
import com.jalrovel.android.framework.mvvm.binding.BindableTextProperty;

/**
 *
 * Bindable event handled control for boolean properties
 *
 */
public class BindableRadioButton extends RadioButton {

	/**
	 * Construction du contrôle
	 *
	 * @param context
	 *            le contexte d'exécution à utiliser
	 * @param attrs
	 *            Les attributs supplémentaires
	 */
	public BindableRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Initialisation
	 */
	private void init() {
		// Every check change notifies the binding. This includes changes made by the binding's own
		// setValue and by a radio group unchecking this button.
		setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				getIsCheckedProperty().onValueChanged();
			}
		});
	}

	/**
	 * Construction du contrôle
	 *
	 * @param context
	 *            le contexte d'exécution à utiliser
	 * @param attrs
	 *            Les attributs supplémentaires
	 * @param defStyle
	 *            Le style par défaut
	 */
	public BindableRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Construction du contrôle
	 *
	 * @param context
	 *            le contexte d'exécution à utiliser
	 */
	public BindableRadioButton(Context context) {
		super(context);
		init();
	}

	/**
	 * Changement d'état d'enfoncement
	 */
	@Override
	public void setPressed(boolean pressed) {
		// A pressed state pushed down from an already pressed parent is ignored, so the button
		// looks pressed only when touched itself. Releasing always passes.
		if (pressed && (getParent() instanceof View)
				&& ((View) getParent()).isPressed()) {
			return;
		}
		super.setPressed(pressed);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The listener is removed while the framework restores the checked state, so the restored
		// value is not pushed back to the view model. The binding stays attached.
		setOnCheckedChangeListener(null);
		super.onRestoreInstanceState(state);
		init();
	}

	/**
	 * Checked property
	 */
	private BindableProperty isCheckedProperty;

	/**
	 *  returns the isChecked property
	 * @return the property
	 */
	public BindableProperty getIsCheckedProperty() {
		if (isCheckedProperty == null) {
			isCheckedProperty = new BindableProperty() {

				@Override
				public void setValue(Object value) {
					boolean checked = (Boolean) value;
					// Unlike the check box, there is no equality guard here.
					// CompoundButton.setChecked does nothing and notifies no listener when the
					// state already matches. A null value throws NullPointerException.
					BindableRadioButton.this.setChecked(checked);
				}

				@Override
				public Object getValue() {
					return BindableRadioButton.this.isChecked();
				}
			};
		}
		return isCheckedProperty;
	}

	/**
	 * Text property
	 */
	private BindableProperty textProperty;

	/**
	 *  returns the text property
	 * @return the property
	 */
	public BindableProperty getTextProperty() {
		if (textProperty == null) {
			// This is created once on first request and reused, like the other properties of this
			// control.
			textProperty = new BindableTextProperty(this);
		}
		return textProperty;
	}

	/**
	 * Is enabled property
	 */
	private BindableProperty enabledProperty;

	/**
	 * Return the is enabled property
	 *
	 * @return The property
	 */
	public BindableProperty getIsEnabledProperty() {
		if (enabledProperty == null) {
			enabledProperty = BindableProperties.enabledProperty(this);
		}
		return enabledProperty;
	}
}
