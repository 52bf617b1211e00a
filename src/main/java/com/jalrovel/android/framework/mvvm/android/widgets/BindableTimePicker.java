/*
 * Time picker that exposes its hour and minute together as one `TimeHelper` value through a
 * bindable time property. Any time change reported by the picker notifies the property's binding.
 */
package com.jalrovel.android.framework.mvvm.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

import com.jalrovel.android.framework.mvvm.binding.BindableProperty;

import fr.mellaren.mobility.myclsdroiddata.common.utils.TimeHelper;

public class BindableTimePicker extends TimePicker {

	public BindableTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public BindableTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BindableTimePicker(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOnTimeChangedListener(new OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// `setValue` sets the hour and the minute separately, and each can trigger this
				// listener, so a binding may first read the new hour together with the old minute.
				getTimeProperty().onValueChanged();
				
			}
		});
		
	}
	
	private BindableProperty timeProperty;
	
	public BindableProperty getTimeProperty() {
		if(timeProperty == null) {
			timeProperty = new BindableProperty() {
				
				@Override
				public void setValue(Object value) {
					TimeHelper timeHelper = (TimeHelper) value;
					BindableTimePicker.this.setCurrentHour(timeHelper.getHours());
					BindableTimePicker.this.setCurrentMinute(timeHelper.getMinutes());
				}
				
				@Override
				public Object getValue() {
					// A new `TimeHelper` is built on each read from the picker's current hour and
					// minute.
					return new TimeHelper(BindableTimePicker.this.getCurrentHour(), BindableTimePicker.this.getCurrentMinute());
				}
			};
		}
		return timeProperty;
	}

}
