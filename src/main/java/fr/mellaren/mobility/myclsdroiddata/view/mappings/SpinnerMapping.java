/*
 * Binds a SingleChoiceEditVM to a layout with a title and a CustomSpinner. initView creates the
 * holder, gives it the converter and one adapter from adapterFactory, and binds its widgets;
 * setData fetches the holder from the view's tag and sets the view model. The holder refills the
 * adapter from the range on every view-model property change and runs the command when the user
 * picks a different item.
 */
package fr.mellaren.mobility.myclsdroiddata.view.mappings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.android.adapters.ViewHolder;
import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;
import com.jalrovel.android.framework.mvvm.commands.SingleChoiceEditVM;
import com.jalrovel.delegates.Func;
import com.jalrovel.delegates.IValueConverter;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.view.CustomSpinner;

public class SpinnerMapping implements ViewMapping {

	private int id;
	private Func<Void, ArrayAdapter<Object>> adapterFactory;
	private IValueConverter valueConverter;

	/**
	 * Without a converter, range elements are added to the adapter unchanged.
	 */
	public SpinnerMapping(int id,
			Func<Void, ArrayAdapter<Object>> adapterFactory) {
		this(id, adapterFactory, null);
	}

	public SpinnerMapping(int id,
			Func<Void, ArrayAdapter<Object>> adapterFactory,
			IValueConverter valueConverter) {
		this.id = id;
		this.adapterFactory = adapterFactory;
		this.valueConverter = valueConverter;

	}

	@Override
	public int getViewID() {
		return id;
	}

	@Override
	public void initView(View v) {
		SpinnerViewHolder holder = this.new SpinnerViewHolder();
		holder.valueConverter = valueConverter;
		// The factory is called once per view with a null argument, and the same adapter is
		// cleared and refilled on every refresh.
		holder.adapter = adapterFactory.execute(null);
		holder.initView(v);

	}

	@Override
	public void setData(Object candidate, View v, ViewGroup root) {
		SingleChoiceEditVM vm = (SingleChoiceEditVM) candidate;
		SpinnerViewHolder holder = (SpinnerViewHolder) v.getTag();
		holder.setViewModel(vm);

	}

	class SpinnerViewHolder extends ViewHolder<SingleChoiceEditVM> implements
			AdapterView.OnItemClickListener {

		public CustomSpinner spinner;
		public TextView title;
		public IValueConverter valueConverter;
		public ArrayAdapter<Object> adapter;

		@Override
		protected void viewModelPropertyChanged(Object data, String property) {

			// Any property change, not only data, rebuilds the adapter and reapplies the
			// selection.
			this.updateViewFromViewModel();
		}

		@Override
		public void updateViewFromViewModel() {

			title.setText(getViewModel().getTitle());
			adapter.clear();
			for (Object item : getViewModel().getRange()) {
				// With a converter, the adapter holds converted values, and those are what
				// onItemClick later passes to the command.
				if (valueConverter != null)
					adapter.add(valueConverter.convertTo(item));
				else
					adapter.add(item);
			}

			spinner.setAdapter(adapter);
			// restore the selected index
			int index = getViewModel().getSelectedIndex();
			// The selection is applied only for an index inside the adapter, so -1 or an index
			// past the end is skipped.
			if (index > -1 && index < adapter.getCount())
				spinner.setSelection(index);
		}

		@Override
		public void initView(View v) {
			super.initView(v);
			spinner = (CustomSpinner) v.findViewById(R.id.value);
			title = (TextView) v.findViewById(R.id.title);
			spinner.onItemClickListener(this);

		}

		/**
		 * The comparison uses the spinner's selected position rather than the clicked position
		 * argument, and the command receives the selected adapter item, which is converted if a
		 * converter is set.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// only execute the command when the selection actually changed

			if (spinner.getSelectedItemPosition() != getViewModel()
					.getSelectedIndex())
				getViewModel().getCommand().execute(spinner.getSelectedItem());

		}

	}
}
