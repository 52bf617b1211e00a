/*
 * Spinner whose entries live in an `ArrayAdapter` built at construction, using a row layout taken
 * from a styled attribute. The items property copies a bound list into the adapter and tries to
 * keep the previous selection. The selected-item property maps a value to its adapter position.
 * Each selection the spinner reports through `onItemSelected` is pushed to the binding, so both
 * properties depend on the adapter that `init` installs.
 */
package com.jalrovel.android.framework.mvvm.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.jalrovel.android.framework.mvvm.binding.BindableProperty;
import com.jalrovel.android.framework.mvvm.binding.IBindableSingleSelectionView;

import fr.mellaren.mobility.myclsdroiddata.R;

import java.util.ArrayList;
import java.util.List;

public class BindableSpinner extends AppCompatSpinner implements IBindableSingleSelectionView, AdapterView.OnItemSelectedListener {

	public BindableSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init (Context context, AttributeSet attrs)
	{
		setOnItemSelectedListener(this);
		// This default layout is used when no attributes are given or the attribute is not set.
		int textView = android.R.layout.simple_list_item_1;
		if(attrs != null) {
			// Index 0 read below is the first attribute of the `HasItemLayout` styleable.
			final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HasItemLayout, 0 ,0);
			try {
				textView = a.getResourceId(0, android.R.layout.simple_list_item_1);
			}
			finally {
			    // Recycling in `finally` returns the `TypedArray` even when reading the resource
			    // id throws.
			    a.recycle();
			}
		}
		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, textView);
		setAdapter(adapter);
	}

	public BindableSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public BindableSpinner(Context context) {
		super(context);
		init(context, null);
	}
	
	private BindableProperty selectedItemProperty;
	
	@Override
	public BindableProperty getSelectedItemProperty() {
		if(selectedItemProperty == null) {
			selectedItemProperty = new BindableProperty() {

				@SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
				public void setValue(Object value) {
					ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) BindableSpinner.this.getAdapter();
					// `getPosition` locates the value in the adapter's items by equality and gives
					// -1 when it is absent.
					int index = adapter.getPosition(value);
					BindableSpinner.this.setSelection(index);
				}

				@Override
				public Object getValue() {
					return BindableSpinner.this.getSelectedItem();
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

				@SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
				public void setValue(Object value) {
					// The current selection is read before `clear`, because once the adapter is
					// emptied `getSelectedItem` can no longer return it.
					Object currentSelectedValue = getSelectedItemProperty().getValue();
					ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) BindableSpinner.this.getAdapter();
					adapter.clear();
					List<Object> items = (List<Object>) value;
					for(Object item : items) {
						adapter.add(item);
					}
					// When the old value is missing from the new list, `setSelection` is not
					// called and the spinner keeps whatever position it has.
					int index = adapter.getPosition(currentSelectedValue);
					if(index >= 0) {
						BindableSpinner.this.setSelection(index);
					}
				}

				@SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
				public Object getValue() {
					// Each call builds a new list copied from the adapter, so changing the
					// returned list does not change the spinner's entries.
					List<Object> result = new ArrayList();
					ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) BindableSpinner.this.getAdapter();
					if(adapter != null) {
						int count = adapter.getCount();
						for(int i = 0;i < count;i+=1) {
							result.add(adapter.getItem(i));
						}
					}
					return result;
				}
			};
		}
		return itemsSourceProperty;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The new value is read back through `getValue`, which the binding then converts and
		// writes to the source in the `TwoWay` or `OneWayToSource` modes.
		this.getSelectedItemProperty().onValueChanged();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Nothing to do here
	}

}
