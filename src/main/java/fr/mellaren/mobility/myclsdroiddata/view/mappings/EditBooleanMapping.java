/*
 * Binds an editable boolean view model to a row with a title and a checkbox. initView builds the
 * holder, finds the views and stores the holder as the row's tag; setData reads it back and
 * attaches the model. Toggling the checkbox runs the model's command with the new state, and a
 * "data" change, or a null property name, pushes the model value back into the checkbox.
 */
package fr.mellaren.mobility.myclsdroiddata.view.mappings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.android.adapters.ViewHolder;
import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;
import com.jalrovel.android.framework.mvvm.commands.EditValueVM;

import fr.mellaren.mobility.myclsdroiddata.R;

public class EditBooleanMapping implements ViewMapping {

	private int layoutId;

	public EditBooleanMapping(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	public int getViewID() {
		return layoutId;
	}

	@Override
	public void initView(View convertView) {
		EditBooleanHolder ViewHolder = new EditBooleanHolder();
		ViewHolder.initView(convertView);
		// Stored as the tag so setData gets the same holder back each time this row is rebound.
		convertView.setTag(ViewHolder);
	}

	@Override
	public void setData(Object data, View convertView, ViewGroup parent) {
		EditBooleanHolder viewHolder = (EditBooleanHolder) convertView.getTag();
		EditValueVM model = (EditValueVM) data;
		viewHolder.setViewModel(model);
	}

	class EditBooleanHolder extends ViewHolder<EditValueVM> implements
			OnCheckedChangeListener {

		public CheckBox checkbox;
		public TextView title;

		/**
		 * CompoundButton also calls this for setChecked calls made by this holder whenever the
		 * state actually flips, so refreshing from the model can run the command with the model's
		 * own value.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			((EditValueVM) getViewModel()).getCommand().execute(isChecked);
		}

		@Override
		protected void viewModelPropertyChanged(Object sender,
				String propertyName) {
			if (propertyName == null || "data".equals(propertyName)) {
				// getData must return a non-null Boolean here, since the cast result is unboxed
				// for setChecked.
				checkbox.setChecked((Boolean) ((EditValueVM) getViewModel())
						.getData());
			}
		}

		@Override
		public void initView(View convertView) {
			// The holder is attached to the row by the mapping's initView through setTag, not
			// inside this method.
			checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			title = (TextView) convertView.findViewById(R.id.title);
			checkbox.setOnCheckedChangeListener(this);
		}

		@Override
		public void updateViewFromViewModel() {
			Object value = ((EditValueVM) getViewModel()).getData();
			checkbox.setChecked((Boolean) value);
			title.setText(((EditValueVM) getViewModel()).getTitle());
		}
	}
}
