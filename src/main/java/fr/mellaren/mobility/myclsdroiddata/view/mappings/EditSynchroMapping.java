/*
 * Binds a synchronization view model to a row with a checkbox, a title, a date and an optional
 * attempt line. As with the boolean mapping, initView tags the row with the holder and setData
 * reads it back. Toggling runs the model's command, and "data" changes update the checkbox. On
 * refresh the date text is tinted by how many days have passed since the account's last
 * position-server timestamp. The attempt line is shown only for a non-empty attempt period.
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
import com.jalrovel.android.framework.mvvm.commands.EditSynchroVM;
import com.jalrovel.android.framework.mvvm.commands.EditValueVM;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;

import java.util.Calendar;
import java.util.Date;

public class EditSynchroMapping implements ViewMapping {

	private int layoutId;

	public EditSynchroMapping(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	public int getViewID() {
		return layoutId;
	}

	@Override
	public void initView(View convertView) {
		EditSynchroHolder ViewHolder = new EditSynchroHolder();
		ViewHolder.initView(convertView);
		convertView.setTag(ViewHolder);
	}

	@Override
	public void setData(Object data, View convertView, ViewGroup parent) {
		EditSynchroHolder viewHolder = (EditSynchroHolder) convertView.getTag();
		EditSynchroVM model = (EditSynchroVM) data;
		viewHolder.setViewModel(model);
	}

	class EditSynchroHolder extends ViewHolder<EditSynchroVM> implements
			OnCheckedChangeListener {

		public CheckBox checkbox;
		public TextView title, date, attempt;
		/**
		 * Replaced only when the model supplies an account, so a model without one keeps the
		 * previous value.
		 */
		public Account mAccount ;
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			((EditSynchroVM) getViewModel()).getCommand().execute(isChecked);
		}

		@Override
		protected void viewModelPropertyChanged(Object sender,
				String propertyName) {
			if (propertyName == null || "data".equals(propertyName)) {
				checkbox.setChecked((Boolean) ((EditSynchroVM) getViewModel())
						.getData());
			}
		}

		@Override
		public void initView(View convertView) {
			checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			title = (TextView) convertView.findViewById(R.id.title);
			date =  (TextView) convertView.findViewById(R.id.date);
			attempt =  (TextView) convertView.findViewById(R.id.attempt);
			checkbox.setOnCheckedChangeListener(this);
			// The row is kept so its Context can resolve the color resource for the date.
			view = convertView ;
		}

		private View view ;
		
		@Override
		public void updateViewFromViewModel() {
			if (((EditSynchroVM) getViewModel()).getAccount() != null){
				mAccount = ((EditSynchroVM) getViewModel()).getAccount();
			}				
			
			Object value = ((EditValueVM) getViewModel()).getData();
			checkbox.setChecked((Boolean) value);
			title.setText(((EditSynchroVM) getViewModel()).getTitle());
			date.setText(((EditSynchroVM) getViewModel()).getDate());
			// The tint is applied only once an account is known; otherwise the date keeps its
			// current color.
			if (mAccount != null) date.setTextColor(view.getContext().getResources().getColor(getDateSynchronizationColor()));   
			// Both null and an empty string hide the attempt line.
			if (((EditSynchroVM) getViewModel()).getAttemptPeriod() != null && !((EditSynchroVM) getViewModel()).getAttemptPeriod().equals("")){
				attempt.setText( ((EditSynchroVM) getViewModel()).getAttemptPeriod() );
				attempt.setVisibility(View.VISIBLE);
			}else{
				// GONE rather than INVISIBLE, so the hidden line takes no space.
				attempt.setVisibility(View.GONE);
			}	
		}
	
		 /**
		  * Returns a color resource id, not a color value; the caller resolves it through
		  * getResources().getColor.
		  */
		 private int getDateSynchronizationColor(){				
				// Only a starting value, since every branch below reassigns it.
				int color = R.color.holo_red_light ;
				int diff = 0;
				Calendar toDay = Calendar.getInstance();
				Calendar mDate = Calendar.getInstance();
				// A zero timestamp is treated as never synchronized and gives blue.
				if (mAccount.getLastGetPositionServerTimestamp() != 0){					
					mDate.setTime( new Date(mAccount.getLastGetPositionServerTimestamp()) );
					// nombre de jours écoulés depuis la dernière synchronisation
					diff = (int) ((toDay.getTimeInMillis() - mDate.getTimeInMillis()) / (24L * 60 * 60 * 1000));
					// Integer division counts whole days: 36 hours gives 1 (green), 5 days gives
					// orange, and 11 days gives red; a timestamp in the future gives a negative
					// count and also green.
					if (diff < 2 ){
						color = R.color.textGreen ;
					}else if (diff >= 2 && diff <= 10){
						color = R.color.holo_orange_light ;
					}else if (diff > 10){
						color = R.color.holo_red_light ;
					}
				}else{
					color = R.color.holo_blue_light ;
				}
				return color;
			}
		
	}
}
