package com.jalrovel.android.framework.mvvm.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jalrovel.android.framework.mvvm.binding.BindableProperty;
import com.jalrovel.android.framework.mvvm.binding.BindableTextProperty;

/**
 *
 * Bindable boolean property control
 *
 */
public class BindableCheckBox extends CheckBox implements CompoundButton.OnCheckedChangeListener  {
    /**
     * Construction du contrôle
     *
     * @param context le contexte d'exécution à utiliser
     * @param attrs Les attributs supplémentaires
     */
    public BindableCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The box listens to itself, so every check change, from the user or from code, reaches
        // the binding.
        setOnCheckedChangeListener(this);
    }

    /**
     * Checked property
     */
    private BindableProperty isCheckedProperty;

    /** returns the isChecked property
     * @return the property
     */
    public BindableProperty getIsCheckedProperty() {
        if (isCheckedProperty == null) {
            isCheckedProperty = new BindableProperty() {

                @Override
                public void setValue(Object value) {
                    boolean checked = (Boolean) value;
                    // setChecked is skipped when the state already matches, so no redundant change
                    // notification follows. A null value throws NullPointerException.
                    if (isChecked() != checked) {
                        setChecked(checked);
                    }
                }

                @Override
                public Object getValue() {
                    return isChecked();
                }
            };
        }
        return isCheckedProperty;
    }

    /**
     * Text property
     */
    private BindableProperty textProperty;

    /** returns the text property
     * @return the property
     */
    public BindableProperty getTextProperty() {
        if (textProperty == null) {
            textProperty = new BindableTextProperty(this);
        }
        return textProperty;
    }

    /**
     * Changement d'état d'enfoncement
     */
    @Override
    public void setPressed(boolean pressed) {
        // A pressed state pushed down from an already pressed parent is ignored, so the box looks
        // pressed only when touched itself. Releasing always passes.
        if (pressed && (getParent() instanceof View)
                && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }

    /**
     * Clique sur le contrôle
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This notifies even when the change came from the binding's own setValue.
        getIsCheckedProperty().onValueChanged();
    }
    
    /**
     * Is enabled property
     */
    private BindableProperty enabledProperty;
    
    /**
     * Return the is enabled property
     * @return The property
     */
    public BindableProperty getIsEnabledProperty() {
        if (enabledProperty == null) {
            // This is created once on first request and reused.
            enabledProperty = BindableProperties.enabledProperty(this);
        }
        return enabledProperty;
    }
}
