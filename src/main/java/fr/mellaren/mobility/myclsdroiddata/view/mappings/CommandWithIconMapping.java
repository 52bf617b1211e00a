/*
 * Binds a command view model to a clickable row with optional title, description and icon views.
 * initView creates the holder, finds the views, wires the row's click handler and keeps the row
 * view, while setData reads the holder from the row tag and attaches the model. A click marks the
 * model selected, runs its command with the holder's parameter and schedules deselection. Property
 * changes mirror selected, description and title back onto the row, and the title is enabled only
 * when the command's canExecute(null) is true.
 */
package fr.mellaren.mobility.myclsdroiddata.view.mappings;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.android.adapters.ViewHolder;
import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;
import com.jalrovel.android.framework.mvvm.commands.CommandWithIconVM;

import fr.mellaren.mobility.myclsdroiddata.R;

public class CommandWithIconMapping implements ViewMapping {

	private int viewID;

	public CommandWithIconMapping(int viewID) {
		this.viewID = viewID;
	}

	@Override
	public int getViewID() {
		return viewID;
	}

	@Override
	public void initView(View convertView) {
		CommandWithIconViewHolder holder = new CommandWithIconViewHolder();
		holder.initView(convertView);
	}

	@Override
	public void setData(Object data, View convertView, ViewGroup parent) {
		CommandWithIconViewHolder holder = (CommandWithIconViewHolder) convertView
				.getTag();
		CommandWithIconVM model = (CommandWithIconVM) data;
		holder.setViewModel(model);
	}

	class CommandWithIconViewHolder extends ViewHolder<CommandWithIconVM<Drawable>> {

		public TextView title;
		public TextView description;
		/**
		 * The whole row, kept so the selected state is drawn on it; null until initView ends.
		 */
		public View v;
		/**
		 * Argument given to the command on each click; nothing in this class assigns it, so it
		 * stays null unless set from outside.
		 */
		public Object parameter;
		public ImageView image;

		@Override
		protected void viewModelPropertyChanged(Object sender,
				String propertyName) {

			// A null property name stands for "everything changed", so each block also runs for
			// null; the icon is refreshed only in updateViewFromViewModel.
			if (propertyName == null || "selected".equals(propertyName)) {
				if (v != null) {
					v.setSelected(((CommandWithIconVM) getViewModel())
							.getSelected());
				}
			}
			if (propertyName == null || "description".equals(propertyName)) {
				if (description != null) {
					description
							.setText(((CommandWithIconVM) getViewModel())
									.getDescription());
				}
			}
			if (propertyName == null || "title".equals(propertyName)) {
				if (title != null) {
					title.setText(((CommandWithIconVM) getViewModel()).getTitle());
					// Enablement is asked with a null argument, while a click executes with the
					// parameter field.
					title.setEnabled(((CommandWithIconVM<?>) getViewModel()).getCommand().canExecute(null));
				}
			}
		}

		@Override
		public void updateViewFromViewModel() {

			// Each view is checked for null so a layout may leave out the title, description or
			// image.
			if (title != null) {
				title.setText(((CommandWithIconVM<?>) getViewModel()).getTitle());
				title.setEnabled(((CommandWithIconVM<?>) getViewModel())
						.getCommand().canExecute(null));
			}
			if (description != null) {
				description.setText(((CommandWithIconVM) getViewModel())
						.getDescription());
			}
			if (image != null) {
				image.setImageDrawable((Drawable) ((CommandWithIconVM) getViewModel())
						.getIcon());
			}
		}

		@Override
		public void initView(View convertView) {
			super.initView(convertView);
			title = (TextView) convertView.findViewById(R.id.title);
			image = (ImageView) convertView.findViewById(R.id.image);
			description = (TextView) convertView.findViewById(R.id.description);
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicks before any model is bound are ignored.
					if (getViewModel() != null) {
						((CommandWithIconVM<?>) getViewModel()).setSelected(true);

						if (((CommandWithIconVM<?>) getViewModel()).getCommand() != null) {
							((CommandWithIconVM<?>) getViewModel()).getCommand()
									.execute(parameter);

							// The row stays selected for 1000 ms after the command runs. The
							// clicked view model is kept, so it is the one deselected even if
							// the row was rebound in that second.
							final CommandWithIconVM<?> clicked = (CommandWithIconVM<?>) getViewModel();
							// The no-argument Handler posts to the calling thread's looper; clicks
							// arrive on the UI thread, so the deselection runs there too.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									clicked
											.setSelected(false);
								};
							}, 1000);
						}
					}
				}

			});
			v = convertView;
		}

	}

}
