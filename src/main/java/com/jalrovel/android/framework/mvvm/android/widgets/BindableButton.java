package com.jalrovel.android.framework.mvvm.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.jalrovel.android.framework.mvvm.binding.BindableProperty;
import com.jalrovel.delegates.ICommand;

/**
 *
 * Bindable application button control
 *
 */
public class BindableButton extends Button {

    /**
     * Click command
     */
    private ICommand clickCommand;
    /**
     * Clik command property
     */
    private BindableProperty commandProperty;
    /**
     * Command parameter
     */
    private Object commandParameter;
    /**
     * Is enabled property
     */
    private BindableProperty enabledProperty;

    /**
     * Construction du contrôle
     *
     * @param context le contexte d'exécution
     * @param attrs les attributs supplémentaires
     * @param defStyle style par défaut
     */
    public BindableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Construction du contrôle
     *
     * @param context le contexte d'exécution
     * @param attrs les attributs supplémentaires
     */
    public BindableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Construction du contrôle
     *
     * @param context le contexte d'exécution
     */
    public BindableButton(Context context) {
        super(context);
        init();
    }

    /**
     * Initialisation du contrôle
     */
    private void init() {
        // Field initializers run before the constructor body, so onClickListener is already set
        // when the constructors call this.
        setOnClickListener(onClickListener);
    }

    /**
     * Clic sur le contrôle
     */
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // A click does nothing until getCommandProperty has created the property. It then runs
            // only when a command is set and accepts the current parameter.
            if (commandProperty != null && clickCommand != null
                    && clickCommand.canExecute(commandParameter)) {
                clickCommand.execute(commandParameter);
            }
        }
    };

    /**
     * Return the command property
     * @return the property
     */
    public BindableProperty getCommandProperty() {
        // The property is created once, and the same instance is returned afterwards.
        if (commandProperty == null) {
            commandProperty = new BindableProperty() {

                @Override
                public void setValue(Object value) {
                    // The value must be an ICommand, and null clears the command. Any other type
                    // throws ClassCastException.
                    clickCommand = (ICommand) value;
                }

                @Override
                public Object getValue() {
                    return clickCommand;
                }
            };
        }
        return commandProperty;
    }

    /**
     * Get command's parameter
     * @return the command's parameter
     */
    public Object getCommandParameter() {
        return commandParameter;
    }

    /**
     * Set command's parameter
     * @param commandParameter the command's parameter
     */
    public void setCommandParameter(Object commandParameter) {
        // The parameter is read at click time and passed to both canExecute and execute.
        this.commandParameter = commandParameter;
    }

    /**
     * Is Enabled property
     * @return The property
     */
    public BindableProperty getEnabledProperty() {
        if (enabledProperty == null) {
            enabledProperty = new BindableProperty() {
                @Override
                public void setValue(Object value) {
                    // The value must be a Boolean. A null value throws NullPointerException when
                    // unboxed.
                    setEnabled((Boolean) value);
                }

                @Override
                public Object getValue() {
                    return isEnabled();
                }
            };
        }
        return enabledProperty;
    }
}
