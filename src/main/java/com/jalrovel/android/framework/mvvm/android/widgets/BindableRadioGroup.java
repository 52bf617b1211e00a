/*
 * Builds one radio button per item of a bound list and exposes two bindable properties: the list
 * itself and the selected item. Setting the items property rebuilds every button, gives each a tag
 * holding its item and an id one above its index, then re-checks the previous selection if the new
 * list still contains it. The `items` and `selectedItem` fields are shared by both properties and
 * the check listener. User clicks arrive in `onCheckedChanged`, which copies the checked button's
 * tag into `selectedItem` and pushes it to the binding.
 */
package com.jalrovel.android.framework.mvvm.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalrovel.android.framework.mvvm.binding.BindableProperty;
import com.jalrovel.android.framework.mvvm.binding.IBindableSingleSelectionView;

import java.util.List;

public class BindableRadioGroup extends RadioGroup implements IBindableSingleSelectionView,
	RadioGroup.OnCheckedChangeListener {

	public BindableRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
		setOnCheckedChangeListener(this);
	}

	private BindableProperty selectedItemProperty;
	private List<Object> items;
	private Object selectedItem;
	

	public BindableProperty getSelectedItemProperty ()
	{
		if(selectedItemProperty == null) {
			selectedItemProperty = new BindableProperty() {
				
				@Override
				public void setValue(Object value) {
					if(items != null) {
						// `indexOf` matches by `equals`, and child index equals list index because
						// buttons are added in list order; a value absent from the list is ignored
						// and the selection stays as it was.
						int index = items.indexOf(value);
						if(index > -1) {
							// `selectedItem` is set before checking the button so that the
							// resulting `onCheckedChanged` sees an equal tag and does not echo the
							// value back to the source.
							selectedItem = value;
							RadioButton rb = (RadioButton) BindableRadioGroup.this.getChildAt(index);
							rb.setChecked(true);
						}
					} else {
						// With no items yet the value is only remembered, so a later items update
						// can restore it by `indexOf`.
						selectedItem = value;
					}
				}
				
				@Override
				public Object getValue() {
					return selectedItem;
				}
			};
		}
		return selectedItemProperty;
	}
	
	private BindableProperty itemsSourceProperty;
	
	public BindableProperty getItemsSourceProperty ()
	{
		if(itemsSourceProperty == null) {
			itemsSourceProperty = new BindableProperty() {
				
				@Override
				public void setValue(Object value) {
					// The selection is read before `clearCheck`, because clearing reports id -1 to
					// `onCheckedChanged`, which sets `selectedItem` to null.
					Object currentSelection = getSelectedItemProperty().getValue();
					@SuppressWarnings("unchecked")
					List<Object> newItems = (List<Object>)value;
					BindableRadioGroup.this.clearCheck();
					BindableRadioGroup.this.removeAllViews();
					RadioButton rb;
					for(int i=0;i<newItems.size();i+=1) {
						rb = new RadioButton(BindableRadioGroup.this.getContext());
						// Ids start at 1 so no button uses -1, the id the group reports for
						// "nothing checked"; for example the third item (index 2) gets id 3.
						rb.setId(i + 1);
						rb.setText(newItems.get(i).toString());
						rb.setTag(newItems.get(i));
						BindableRadioGroup.this.addView(rb);
					}
					BindableRadioGroup.this.items = newItems;
					// This restores the earlier selection by position: if "B" was selected and the
					// new list is [A, B], index 1 is found and the button with id 2 is checked.
					int index = items.indexOf(currentSelection);
					if(index >= 0) {
						rb = (RadioButton) BindableRadioGroup.this.getChildAt(index);
						rb.setChecked(true);
					} else {
						selectedItem = null;
					}
				}
				
				@Override
				public Object getValue() {
					return items;
				}
			};
		}
		return itemsSourceProperty;
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// -1 arrives when the group is cleared, for instance by `clearCheck` during an items
		// update.
		if(checkedId > -1) {
			RadioButton button = (RadioButton)findViewById(checkedId);
			Object tag = button.getTag();
			// Only a real change is forwarded, so re-checking the already selected item does not
			// update the source again.
			if(!tag.equals(selectedItem)) {
				selectedItem = tag;
				getSelectedItemProperty().onValueChanged();
			}
		} else {
			selectedItem = null;
			getSelectedItemProperty().onValueChanged();
		}
	}
	
	private void init (AttributeSet attrs)
	{
		
	}

	
	
}
