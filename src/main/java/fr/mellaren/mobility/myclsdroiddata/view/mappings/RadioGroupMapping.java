/*
 * Binds a SingleChoiceEditVM to a layout holding a title and a radio group, with one radio button
 * per range element. initView creates a holder for the view, and setData later fetches it from the
 * view's tag and gives it the view model. updateViewFromViewModel rebuilds the buttons from the
 * range, and a data change only re-checks the matching button. A user check of a different button
 * runs the view model's command with that button's element.
 */
package fr.mellaren.mobility.myclsdroiddata.view.mappings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.android.adapters.ViewHolder;
import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;
import com.jalrovel.android.framework.mvvm.commands.SingleChoiceEditVM;
import com.jalrovel.delegates.Func;

import fr.mellaren.mobility.myclsdroiddata.R;

import java.util.List;

public class RadioGroupMapping implements ViewMapping {

	private Func<Object, String> labelFactory;
	private int viewID;

	public RadioGroupMapping(int viewID, Func<Object, String> labelFactory) {
		this.viewID = viewID;
		this.labelFactory = labelFactory;
	}

	@Override
	public int getViewID() {
		return viewID;
	}

	@Override
	public void initView(View v) {

		RadioGroupViewHolder holder = this.new RadioGroupViewHolder();
		holder.labelFactory = labelFactory;
		holder.initView(v);

	}

	private class RadioGroupViewHolder extends ViewHolder<SingleChoiceEditVM>
			implements RadioGroup.OnCheckedChangeListener {
		public Func<Object, String> labelFactory;
		RadioGroup radioGroup;

		TextView title;

		@Override
		protected void viewModelPropertyChanged(Object data, String property) {
			// Only a data change, or a null property treated as any change, re-syncs the checked
			// button; title and range changes are not rebuilt here.
			if (property == null || "data".equals(property)) {

				updateCheck();
			}
		}

		/**
		 * Scans the buttons for one whose tag equals the current data. On a match, its id is
		 * checked; otherwise checkId stays -1 and check(-1) clears the group. check is skipped
		 * when the state already matches, which avoids a redundant checked-change callback.
		 */
		private void updateCheck() {
			Object currentSelection = getViewModel().getData();
			int checkId = -1;
			int count = radioGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				RadioButton button = (RadioButton) radioGroup.getChildAt(i);
				if (button.getTag().equals(currentSelection)) {
					checkId = button.getId();
				}
			}
			if (radioGroup.getCheckedRadioButtonId() != checkId)
				radioGroup.check(checkId);
		}

		@Override
		public void updateViewFromViewModel() {
			// The listener is detached during the rebuild, so clearing, re-adding and re-checking
			// buttons cannot run the command; it is reattached at the end.
			radioGroup.setOnCheckedChangeListener(null);

			SingleChoiceEditVM vm = getViewModel();
			title.setText(vm.getTitle());
			List<Object> range = vm.getRange();

			radioGroup.removeAllViews();
			radioGroup.clearCheck();
			LayoutInflater inflater = LayoutInflater.from(radioGroup
					.getContext());
			for (Object o : range) {

				RadioButton rb = (RadioButton) inflater.inflate(
						R.layout.radiobutton, radioGroup, false);

				rb.setText(labelFactory.execute(o));
				// Ids are the element's index plus one, so a range of three gives ids 1, 2 and 3,
				// and none can equal -1, the no-selection value used by updateCheck.
				rb.setId(range.indexOf(o) + 1); // avec le setId comme le radio
												// groupe a un checkedListener
												// on est assuré qu'on peut
												// récupérer la valeur
												// autrement qu'avec string ou
												// autre recherche
												// et donc quelle soit unique
												// !

				rb.setTag(o);
				radioGroup.addView(rb);

			}

			updateCheck();

			radioGroup.setOnCheckedChangeListener(this);

		}

		@Override
		public void initView(View view) {
			super.initView(view);
			radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
			title = (TextView) view.findViewById(R.id.title);
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			try {
				RadioButton selection = (RadioButton) group
						.findViewById(checkedId);
				SingleChoiceEditVM vm = getViewModel();
				Object candidate = selection.getTag();

				// Runs the command only when the checked element differs from the current data,
				// comparing nulls without dereferencing them. Any exception is printed and not
				// rethrown.
				if (vm.getData() == null ? candidate != null : !vm.getData().equals(candidate))
					vm.getCommand().execute(candidate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setData(Object candidate, View v, ViewGroup root) {
		// Expects the holder created by initView for this same view to be on its tag.
		SingleChoiceEditVM vm = (SingleChoiceEditVM) candidate;
		RadioGroupViewHolder holder = (RadioGroupViewHolder) v.getTag();
		holder.setViewModel(vm);

	}

}
