package com.jalrovel.android.framework.mvvm.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import com.jalrovel.android.framework.mvvm.binding.BindableProperty;

import fr.mellaren.mobility.myclsdroiddata.common.utils.DateHelper;

/**
 * 
 * Bindable calendar control
 * using helper type
 * 
 */
public class BindableDatePicker extends DatePicker {
    /**
     * Construction du contrôle
     * 
     * @param context le contexte d'exécution à utiliser
     * @param attrs Les attributs supplémentaires
     * @param defStyle Le style par défaut
     */
    public BindableDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Construction du contrôle
     * 
     * @param context le contexte d'exécution à utiliser
     * @param attrs Les attributs supplémentaires
     */
    public BindableDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Construction du contrôle
     * 
     * @param context le contexte d'exécution à utiliser
     */
    public BindableDatePicker(Context context) {
        super(context);
        init();
    }

    /**
     * Validation du contrôle à la donnée
     */
    private OnDateChangedListener dateChangedListener;

    /**
     * Initialisation
     */
    private void init() {
        // The wrapper is attached only when a caller invokes init(year, month, day, listener).
        // Until then, date changes do not reach the binding.
        dateChangedListener = new OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year,
                    int monthOfYear, int dayOfMonth) {
                // The binding is notified before the caller's listener runs.
                getDateProperty().onValueChanged();
                if (mOnDateChangedListener != null) {
                    mOnDateChangedListener.onDateChanged(view, year,
                            monthOfYear, dayOfMonth);
                }

            }
        };
    }

    /**
     * Listener sur le changement du contrôle
     */
    private OnDateChangedListener mOnDateChangedListener;

    /**
     * Initialisation du contrôle
     */
    @Override
    public void init(int year, int monthOfYear, int dayOfMonth,
            OnDateChangedListener onDateChangedListener) {
        // The caller's listener is kept and wrapped rather than given to the picker, so the
        // binding still hears changes. A null listener is allowed.
        mOnDateChangedListener = onDateChangedListener;
        super.init(year, monthOfYear, dayOfMonth, dateChangedListener);
    }

    /**
     * Permet de lier une date au contrôle
     */
    BindableProperty dateProperty;

    /**
     * Return date property
     * 
     * @return The date property
     */
    public BindableProperty getDateProperty() {
        if (dateProperty == null) {
            dateProperty = new BindableProperty() {
                @Override
                public void setValue(Object value) {
                    DateHelper date = (DateHelper) value;
                    // The month uses the picker's 0-based convention in both directions; for
                    // example, January is 0. A null value throws NullPointerException.
                    updateDate(date.getYear(), date.getMonth(), date.getDay());
                }

                @Override
                public Object getValue() {
                    // Every read returns a new DateHelper built from the picker's current year,
                    // month and day.
                    return new DateHelper(BindableDatePicker.this.getYear(),
                            BindableDatePicker.this.getMonth(), BindableDatePicker.this.getDayOfMonth());
                }
            };
        }
        return dateProperty;
    }
}
