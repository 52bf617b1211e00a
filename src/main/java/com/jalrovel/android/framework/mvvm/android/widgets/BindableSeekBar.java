/*
 * Maps the seek bar's integer progress onto positions in a bound list. The maximum is set to the
 * list size minus one, so each progress step selects one item. The selected-item property converts
 * between item and index with `indexOf` and `get`. Changes are pushed to the binding only when the
 * user lifts their finger, not on each progress step.
 */
package com.jalrovel.android.framework.mvvm.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.jalrovel.android.framework.mvvm.binding.BindableProperty;
import com.jalrovel.android.framework.mvvm.binding.IBindableSingleSelectionView;

import java.util.List;

public class BindableSeekBar extends SeekBar implements IBindableSingleSelectionView {

	public BindableSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BindableSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BindableSeekBar(Context context) {
		super(context);
		init();
	}
	
	private List<?> items;

	private void init() {
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Notifying only at the end of a drag sends one update per gesture; programmatic
				// `setProgress` calls from `setValue` never reach this listener.
				getSelectedItemProperty().onValueChanged();
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		
	}
	
	private BindableProperty selectedItemProperty;
	
	@Override
	public BindableProperty getSelectedItemProperty() {
		if(selectedItemProperty == null) {
			selectedItemProperty = new BindableProperty() {
				
				@Override
				public void setValue(Object value) {
					// Requires the items property to have been set first, since the index comes
					// from `items`.
					BindableSeekBar.this.setProgress(items.indexOf(value));
				}
				
				@Override
				public Object getValue() {
					// Progress is used as the list index: with items [10, 20, 30] the maximum is
					// 2, and progress 1 returns 20.
					return items.get(BindableSeekBar.this.getProgress());
				}
			};
		}
		return selectedItemProperty;
	}

	private BindableProperty itemsSourceProperty;
	
	@Override
	public BindableProperty getItemsSourceProperty() {
		if(itemsSourceProperty == null) {
			itemsSourceProperty = new BindableProperty() {
				@Override
				public void setValue(Object value) {
					BindableSeekBar.this.items = (List<?>) value;
					// For three items the maximum becomes 2, so progress values 0, 1 and 2 cover
					// every index.
					BindableSeekBar.this.setMax(items.size() - 1);
				}
				
				@Override
				public Object getValue() {
					// This property can only be written; a binding that pushes view changes back
					// through it would fail here.
					throw new UnsupportedOperationException();
				}
			};
		}
		return itemsSourceProperty;
	}

	private BindableProperty enabledProperty;
	
	public BindableProperty getIsEnabledProperty ()
	{
		// Creating the property once and caching it keeps the same instance, and with it any
		// binding attached through `setBinding`.
		if(enabledProperty == null) {
			enabledProperty = BindableProperties.enabledProperty(this);
		}
		return enabledProperty;
	}
}
