/*
 * Binds a single-choice view model to a row holding a title and a spinner. initView builds a
 * holder with a fresh adapter from the factory and the optional converter, and setData reads that
 * holder back from the row's tag, attaches the model and refills the spinner. When the user picks
 * an item, the raw range element at that position is passed to the model's command. Model property
 * changes only move the spinner selection.
 */
package fr.mellaren.mobility.myclsdroiddata.view.mappings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.android.adapters.ViewHolder;
import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;
import com.jalrovel.android.framework.mvvm.commands.SingleChoiceEditVM;
import com.jalrovel.delegates.Func;
import com.jalrovel.delegates.IValueConverter;

import fr.mellaren.mobility.myclsdroiddata.R;

import java.util.List;

public class BindableSpinnerMapping implements ViewMapping {

	private int id;
	/**
	 * Executed once per initView with a null argument, so each row gets its own adapter instance.
	 */
	private Func<Void, ArrayAdapter<Object>> adapterFactory;
	/**
	 * Optional; when null, range elements are added to the adapter unchanged.
	 */
	private IValueConverter valueConverter;
	
	public BindableSpinnerMapping(int id,Func<Void, ArrayAdapter<Object>> adapterFactory) {
		this(id, adapterFactory,null);
	}
	
	public BindableSpinnerMapping(int id,Func<Void, ArrayAdapter<Object>> adapterFactory,
			IValueConverter valueConverter) {
		this.id = id;
		this.adapterFactory = adapterFactory;
		this.valueConverter=valueConverter;
	}

	@Override
	public int getViewID() {
		return id;
	}

	@Override
	public void initView(View convertView) {
		SpinnerViewHolder spinnerViewHolder = new SpinnerViewHolder();
		spinnerViewHolder.valueConverter=valueConverter;
		spinnerViewHolder.adapter = adapterFactory.execute(null);
		spinnerViewHolder.initView(convertView);

	}

	@Override
	public void setData(Object data, View convertView, ViewGroup parent) {
		SpinnerViewHolder spinnerViewHolder = (SpinnerViewHolder) convertView
				.getTag();
		SingleChoiceEditVM model = (SingleChoiceEditVM) data;
		spinnerViewHolder.setViewModel(model);
		spinnerViewHolder.updateViewFromViewModel();
	}

	class SpinnerViewHolder extends ViewHolder<SingleChoiceEditVM> implements
			OnItemSelectedListener {

		public Spinner spinner;
		public TextView title;
		public ArrayAdapter<Object> adapter;
		public IValueConverter valueConverter;
		/**
		 * Raw elements from the last refresh: adapter position i shows the (possibly converted)
		 * form of range element i, so onItemSelected can hand the unconverted element to the
		 * command.
		 */
		private List<Object> range;

		@Override
		protected void viewModelPropertyChanged(Object sender, String propertyName) {
			spinner.setSelection(((SingleChoiceEditVM) getViewModel()).getSelectedIndex());
		}
		
		@Override
		public void updateViewFromViewModel() {
			title.setText(((SingleChoiceEditVM) getViewModel()).getTitle());
			// Cleared before refilling so a reused row does not keep items from the previous
			// model.
			adapter.clear();
			range = ((SingleChoiceEditVM) getViewModel()).getRange();
			for (Object element : range) {
				if (valueConverter!=null){
					adapter.add(valueConverter.convertTo(element));
				}
				else{
					adapter.add(element);					
				}
			}
			spinner.setAdapter(adapter);
			spinner.setSelection(((SingleChoiceEditVM) getViewModel()).getSelectedIndex());
		}

		@Override
		public void initView(View convertView) {
			super.initView(convertView);
			spinner = (Spinner) convertView.findViewById(R.id.value);
			title = (TextView) convertView.findViewById(R.id.title);
			spinner.setOnItemSelectedListener(this);
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Acts only when the spinner position differs from the model's index, so selections
			// applied from the model do not run the command again. Example: the model index is 2
			// and the user picks 3, so the command gets range.get(3); when the model reports 3 and
			// setSelection(3) runs, the check stops a second call.
			int currentIndex = spinner.getSelectedItemPosition();
			if (currentIndex != ((SingleChoiceEditVM) getViewModel()).getSelectedIndex()) {
				// A position of -1 (no selection) or one past the cached range is ignored.
				if (currentIndex >= 0 && currentIndex < range.size()) {
					((SingleChoiceEditVM) getViewModel()).getCommand().execute(range.get(currentIndex));
				}
			}
		}

		/**
		 * Clearing the selection leaves the model unchanged.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

}
