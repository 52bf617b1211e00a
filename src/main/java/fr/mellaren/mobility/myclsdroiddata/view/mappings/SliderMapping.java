/*
 * Binds a SingleChoiceEditVM to a layout with a title, a seek bar and an optional indication text,
 * giving each range index grain steps of the seek bar. initView builds the holder with the
 * mapping's factory and grain; setData fetches the holder from the view's tag and sets the view
 * model. Dragging only updates the indication text. Releasing the thumb runs the command with the
 * chosen range element and snaps the bar to the view model's selected index.
 */
package fr.mellaren.mobility.myclsdroiddata.view.mappings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.android.adapters.ViewHolder;
import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;
import com.jalrovel.android.framework.mvvm.commands.SingleChoiceEditVM;
import com.jalrovel.delegates.Func;

import fr.mellaren.mobility.myclsdroiddata.R;

import java.util.List;

public class SliderMapping implements ViewMapping {

	private int id;
	private Func<Object, String> indicationFactory;
	/**
	 * Seek-bar steps per range index; the default of 1 makes the bar move one index per step.
	 */
	private int grain = 1;

	public SliderMapping(int id) {

		this.id = id;
	}

	/**
	 * indicationFactory turns a range element into the text shown as the indication; without it,
	 * setIndication leaves the text untouched.
	 */
	public SliderMapping(int id, Func<Object, String> indicationFactory,
			int grain) {
		this(id);
		this.indicationFactory = indicationFactory;
		this.grain = grain;
	}

	@Override
	public int getViewID() {
		return id;
	}

	@Override
	public void initView(View v) {
		EditSliderViewHolder holder = this.new EditSliderViewHolder();
		holder.indicationFactory = indicationFactory;
		holder.grain = grain;
		holder.initView(v);

	}


	@Override
	public void setData(Object candidate, View v, ViewGroup root) {
		SingleChoiceEditVM vm = (SingleChoiceEditVM) candidate;

		EditSliderViewHolder holder = (EditSliderViewHolder) v.getTag();
		holder.setViewModel(vm);

		

	}

	public class EditSliderViewHolder extends ViewHolder<SingleChoiceEditVM>
			implements SeekBar.OnSeekBarChangeListener {

		public TextView title;
		public SeekBar slider;
		public TextView indication;
		private int grain = 1;
		private Func<Object, String> indicationFactory;

		/**
		 * Values below 1 are clamped to 1; for example, 0 or -3 becomes 1.
		 */
		public void setGrain(int grain) {
			if(grain<1)
			{
				grain = 1;
			}
			this.grain=grain;
		}

		@Override
		protected void viewModelPropertyChanged(Object data, String property) {
			// On a data change, only the enabled state and the indication follow the new selected
			// index; passing false leaves the thumb where it is.
			if (property == null || "data".equals(property)) {
				final SingleChoiceEditVM vm = getViewModel();
				if (vm == null)
					return;

				setProgress(vm.getSelectedIndex(), false);

			}
		}

		private void setIndication(int position) {
			if (indication == null || indicationFactory == null)
				return;

			List<Object> range = getViewModel().getRange();
			// Positions outside the range, such as -1 or 5 for a five-element range, clear the
			// text by setting null.
			String value = (position > -1 && range.size() > position) ? indicationFactory
					.execute(range.get(position)) : null;

			indication.setText(value);
		}

		/**
		 * A negative position disables the bar. The flag decides whether the thumb also moves to
		 * grain * position; for example, position 2 with grain 10 gives progress 20.
		 */
		private void setProgress(int position, boolean progress) {

			if (position > -1) {
				if (progress) {
					slider.setProgress(grain * position);
				}
				slider.setEnabled(true);
			} else {
				slider.setEnabled(false);
			}
			setIndication(position);
		}

		@Override
		public void updateViewFromViewModel() {

			final SingleChoiceEditVM vm = getViewModel();

			title.setText(vm.getTitle());

			int maxIndex = vm.getMaxIndex();

			// A maxIndex of -1 leaves the bar disabled. Otherwise the maximum becomes maxIndex *
			// grain, for example 4 * 10 = 40, and the thumb moves to the selected index.
			if (maxIndex > -1) {

				setMax(maxIndex);
				int position = vm.getSelectedIndex();

				setProgress(position, true);
			} else {
				slider.setEnabled(false);
			}

		}

		private void setMax(int maxIndex) {
			slider.setMax(maxIndex * grain);
		}

		@Override
		public void initView(View v) {
			super.initView(v);

			title = (TextView) v.findViewById(R.id.title);
			slider = (SeekBar) v.findViewById(R.id.slider);
			indication = (TextView) v.findViewById(R.id.indication);

			slider.setOnSeekBarChangeListener(this);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Programmatic changes are ignored. User drags convert progress back to an index by
			// rounding, for example 27 with grain 10 gives 3, and only preview the indication.
			if (fromUser) {
				int position=Math.round(progress/(grain *1f));
				setIndication(position);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			SingleChoiceEditVM vm = getViewModel();

			// On release, the rounded index picks the range element passed to the command. The bar
			// then snaps to the index the view model reports, so the thumb ends there even if it
			// differs from where it was dropped.
			if (vm != null && vm.getCommand() != null) {
				Object value = vm.getRange().get(
						Math.round(seekBar.getProgress() / (grain * 1f)));
				vm.getCommand().execute(value);
			}
			if (vm != null) {
				setProgress(vm.getSelectedIndex(), true);
			}
		}
	}

}
