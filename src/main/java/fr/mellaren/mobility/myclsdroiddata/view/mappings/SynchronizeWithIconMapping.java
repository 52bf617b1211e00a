/*
 * Binds a synchronize view model to a list row with a title, an icon and a description, and turns
 * that row into a start/stop refresh button. initView builds a holder that finds the child views
 * and installs a click listener. setData then takes that holder from the view's tag and gives it
 * the view model. The holder reacts to property changes: "active" switches between launchUpdate,
 * which spins the icon, shows the started label and hides the description, and stopUpdate, which
 * undoes all three. synchroStatus is 50 while running and 0 when stopped, and clicks are ignored
 * unless it is 0.
 */
package fr.mellaren.mobility.myclsdroiddata.view.mappings;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.android.adapters.ViewHolder;
import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;
import com.jalrovel.android.framework.mvvm.commands.SynchronizeWithIconVM;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

public class SynchronizeWithIconMapping implements ViewMapping {
	
	private int viewID;
	
	public SynchronizeWithIconMapping(int viewID) {
		this.viewID = viewID;
	}
	
	public int getViewID() {
		return viewID;
	}
	
	@Override
	public void initView(View v) {
		new SynchronizeWithIconViewHolder().initView(v);
	}
	
	@Override
	public void setData(Object vm, View v, ViewGroup parent) {
		SynchronizeWithIconVM vmi = (SynchronizeWithIconVM) vm;
		// The tag is expected to hold the holder built by initView for this same view, so initView
		// must have run on the view before setData is called.
		SynchronizeWithIconViewHolder holder = (SynchronizeWithIconViewHolder) v.getTag();
		holder.setViewModel(vmi);
	}
	
	class SynchronizeWithIconViewHolder extends ViewHolder<SynchronizeWithIconVM<Drawable>> {
		public View v;
		public TextView title; 
		public ImageView image; 
		public TextView description;
		public Object parameter;
    protected void viewModelPropertyChanged(Object sender, String propertyName) {
		// A null property name refreshes every bound property at once; a named property runs only
		// its matching branch.
		if (propertyName == null || "selected".equals(propertyName)) {
			if (v != null) {
				v.setSelected(getViewModel().getSelected());
			}
		}
		if (propertyName == null || "description".equals(propertyName)) {
			if (description != null) {
				description.setText(getViewModel().getDescription());
			}
        }
		if (propertyName == null || "title".equals(propertyName)) {
			if (title != null) {
				title.setText(getViewModel().getTitle());
			}
		}
		// Unlike the other branches, this one drives the refresh state: true starts the spinning
		// icon and started label, false restores the idle icon and label.
		if (propertyName == null || "active".equals(propertyName)) {
			if (!getViewModel().getActive()) {
				stopUpdate();
			} else {
				launchUpdate();
			}
		}
    }

	@Override
	public void updateViewFromViewModel()
	{
		if (title != null) {
			title.setText(getViewModel().getTitle());
			title.setEnabled(getViewModel().getCommand().canExecute(null));
		}
		if (description != null) {
			description.setText(getViewModel().getDescription());
		}
		if (image != null) {
			image.setImageDrawable(getViewModel().getIcon());
			// While the application's position provider reports a refresh in progress, a row that
			// is rebuilt resumes the spinning state instead of keeping the idle icon just set.
			if (CLSApplication.getInstance().getPositionProvider().getRefreshing()) {
				launchUpdate();
			}
		}
	}
	
		@Override
		public void initView(View v) {
			super.initView(v);
			this.title = (TextView) v.findViewById(R.id.title);
			this.image = (ImageView) v.findViewById(R.id.image);
			this.description = (TextView) v.findViewById(R.id.description);
			v.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// A non-zero synchroStatus means a refresh is already running (launchUpdate
					// sets 50), so clicks are ignored until stopUpdate puts it back to 0.
					if (getViewModel() == null  || getViewModel().getSynchroStatus() != 0) {
						return;
					}
					getViewModel().setSelected(true);
					if (getViewModel().getCommand() != null) {
						getViewModel().getCommand().execute(parameter);
						// Active is only set when a command exists, so a row without a command
						// becomes selected but never starts a refresh.
						getViewModel().setActive(true);
					}
				}
			});
			// v is stored after the listener is set; launchUpdate and stopUpdate take their
			// context and resources from it.
			this.v = v;
		}

		private void launchUpdate() {
			if (image != null) {
				Animation rotation = AnimationUtils.loadAnimation(v.getContext(), R.anim.infinite_rotate);
				image.setImageDrawable(v.getResources().getDrawable(R.drawable.refresh_on));
				image.startAnimation(rotation);
			}
			if(title != null)
			{
				title.setText(v.getResources().getString(R.string.btn_refresh_account_started));
			}

            if (description != null)
            {
                description.setVisibility(View.GONE);
            }
			
			if (getViewModel() != null) {
				// 50 marks the running state that blocks further clicks, and the selection set by
				// the click is cleared.
				getViewModel().setSynchroStatus(50);
				if (getViewModel().getSelected()) {
					getViewModel().setSelected(false);
				}
			}
		}

		private void stopUpdate() {
			// The icon is reset only when an animation is attached, so a row that never started
			// keeps the drawable given by updateViewFromViewModel.
			if (image != null && image.getAnimation() != null) {
				image.getAnimation().cancel();
				image.setImageDrawable(v.getResources().getDrawable(R.drawable.refresh));
			}
			if(title != null)
			{
				title.setText(v.getResources().getString(R.string.btn_refresh_account));
			}

            if (description != null)
            {
                description.setVisibility(View.VISIBLE);
            }
			if (getViewModel() != null) {
				getViewModel().setSynchroStatus(0);
			}
		}
	}
}
