/*
 * Renders one segment of a distance measurement as a strip item: the cumulative distance to its
 * point, the leg distance, the heading and, when a speed and start time are known, an estimated
 * arrival time. After inflation, init must run before setPointInfos, because it binds the child
 * text views and the view model that setPointInfos reads. Display settings are loaded in the
 * constructors and reloaded on every setPointInfos call, so distance and date formats follow the
 * current user configuration.
 */
package fr.mellaren.mobility.myclsdroiddata.view.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.DataFormaterHelper;
import fr.mellaren.mobility.myclsdroiddata.common.utils.MessageValueFactory;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.DistanceInfoSelectionVM;

import java.util.Date;

public class DistanceItem extends LinearLayout {
	
	/**
	 * Background drawables built in init from color resources: the first for regular items, the
	 * second marks the item at the end of the strip.
	 */
	private Drawable defaultItemBackgroundColor;
	private Drawable lastItemBackgroundColor;
	
	private TextView pointNumber;
	private TextView totalDistance;
	/**
	 * Slots 0 to 2 hold the leg distance, heading and arrival date views, in that order.
	 */
	private TextView[] additionnalInfos;
	
	private IDisplayMobileSettings userConfig;
	private DistanceInfoSelectionVM distanceInfoSelectionVM;
    
    private Resources applicationResources; 

	public DistanceItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	    // Skipped in edit mode (layout editor preview), so the preview does not reach the
	    // application singleton for settings.
	    if (!this.isInEditMode()) {initSettings();}
	}

	public DistanceItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	    if (!this.isInEditMode()) {initSettings();}
	}

	public DistanceItem(Context context) {
		super(context);
	    if (!this.isInEditMode()) {initSettings();}
	}
	
    private void initSettings() {
        userConfig = CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings();
        userConfig.load();
    }
	    
    public void init(DistanceInfoSelectionVM distanceInfoSelectionVM) {

        this.distanceInfoSelectionVM = distanceInfoSelectionVM;
        
	    applicationResources = CLSApplication.getInstance().getApplicationContext().getResources();
	    
        Resources r = getContext().getResources();
        defaultItemBackgroundColor = r.getDrawable(R.color.holo_blue_dark);
        lastItemBackgroundColor = r.getDrawable(R.color.holo_green_dark);
        
        // Lookups run on this view's own children, so init only works after the item layout has
        // been inflated.
        pointNumber = (TextView) findViewById(R.id.pointNumber);
        totalDistance = (TextView) findViewById(R.id.totalDistance);
        
        additionnalInfos = new TextView[3];
        additionnalInfos[0] = (TextView) findViewById(R.id.intermediateDistance);
        additionnalInfos[1] = (TextView) findViewById(R.id.mobileHeading);
        additionnalInfos[2] = (TextView) findViewById(R.id.mobileDate);
    }
	
	public void setPointInfos(int pointIdentifier, boolean isLast, double speedInMeterPerSecond, Date startMessageDate) {

	    // Reloaded here so each refresh picks up format changes made since the item was created.
	    initSettings();
	    
		if (isLast) {
			// setBackground exists only from API level 16; older devices use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < 16) {
				setBackgroundDrawable(lastItemBackgroundColor);
			} else {
				setBackground(lastItemBackgroundColor);
			}
		} 
		else {
			// Only non-last items write their index into pointNumber; the last item leaves that
			// view as it was.
			pointNumber.setVisibility(View.VISIBLE);
			pointNumber.setText(Integer.toString(pointIdentifier));
			if (Build.VERSION.SDK_INT < 16) {
				setBackgroundDrawable(defaultItemBackgroundColor);
			} else {
				setBackground(defaultItemBackgroundColor);
			}
		}
		
		additionnalInfos[1].setVisibility(View.VISIBLE);

		double total = distanceInfoSelectionVM.getTotalDistance(pointIdentifier);
		totalDistance.setText(DataFormaterHelper.formatMeters(total, applicationResources.getInteger(R.integer.round_value), MessageValueFactory.createStringFromResourceEnum(userConfig.getDistanceFormat())));
		additionnalInfos[0].setText(DataFormaterHelper.formatMeters(distanceInfoSelectionVM.getIntermediateDistanceFrom(pointIdentifier), applicationResources.getInteger(R.integer.round_value), MessageValueFactory.createStringFromResourceEnum(userConfig.getDistanceFormat())));
		additionnalInfos[1].setText(distanceInfoSelectionVM.getHeading(pointIdentifier));
		
		// A zero speed or missing start date hides the arrival view. Otherwise the travel time is
		// total / speed: 1500 m at 5 m/s gives 300 s, rounded to whole seconds and added to the
		// start date.
		if(speedInMeterPerSecond != 0 && startMessageDate != null) {
    		double timeInSeconds =  total / speedInMeterPerSecond;

    		Date arrivalDate = DataFormaterHelper.addSecundsToDate(startMessageDate, Math.round((float) timeInSeconds));
    		
    		String dateText = DataFormaterHelper.convertToDateHourAndTimeZoneformat(arrivalDate, 
    							MessageValueFactory.createStringFromResourceEnum(userConfig.getDateFormat()),
    							MessageValueFactory.createStringFromResourceEnum(userConfig.getHourFormat()),
    							MessageValueFactory.createStringFromResourceEnum(userConfig.getTimezoneFormat()));
    		
    		additionnalInfos[2].setVisibility(View.VISIBLE);
    		additionnalInfos[2].setText(dateText);
		} else {
            additionnalInfos[2].setVisibility(View.GONE);
		}
	}
}
