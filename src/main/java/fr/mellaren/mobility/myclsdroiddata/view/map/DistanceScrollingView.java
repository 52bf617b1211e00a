/*
 * Hosts the horizontal strip of distance items shown while a measurement is drawn on the map, and
 * switches between a plain distance mode and an arrival-time mode. onDataContextPropertyChanged
 * caches the DistanceInfoSelectionVM, wires the buttons once, then rebuilds or updates the strip
 * from the view model's point list. The mode check, the chooser dialog callback and every
 * DistanceItem refresh share the same speed and start-date fields.
 */
package fr.mellaren.mobility.myclsdroiddata.view.map;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrovel.delegates.Action3;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.DataFormaterHelper;
import fr.mellaren.mobility.myclsdroiddata.common.utils.MessageValueFactory;
import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.DistanceInfoSelectionVM;

import java.util.Date;
import java.util.List;

public class DistanceScrollingView extends BubbleView {

    private HorizontalScrollView scrollingLayout;
	private HorizontalScrollView measureToolsStartCommentLayout;
	private TextView measureToolsStartCommentText;
    private LinearLayout distanceItemsList;
    private ImageButton closeButton;
    private ImageButton checkButton;
    private ImageButton chronometerButton;
    private LayoutInflater inflater;

    private TextView speedTextView;
    private TextView dateAndTimeTextView;
	
	private IDisplayMobileSettings userConfig;
    /**
     * true shows distances only. forceDistanceMode is a one-shot request from the chooser dialog
     * that checkDistanceOrETAmode honours once and then clears. initSpeedValue (m/s) and
     * initDateValue together enable arrival times; zero or null disables them.
     */
    private boolean isDistanceMode = true;
	private boolean forceDistanceMode = false;
	private double initSpeedValue = 0;
	private Date initDateValue = null;
	
    private Resources applicationResources; 
	
    private DistanceInfoSelectionVM distanceInfoSelectionVM;

    private boolean initialized = false;
	
	public DistanceScrollingView(Context context) {
		super(context);
	}

	public DistanceScrollingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DistanceScrollingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    @Override
    protected void init() {
	
    	// If application resources cannot be obtained the error is logged and the rest of the
    	// setup is skipped, leaving the remaining fields unset.
    	try {
		    applicationResources = CLSApplication.getInstance().getApplicationContext().getResources();
    	} catch (Exception e) {
    		Log.e(DistanceScrollingView.class.getSimpleName(), e.getMessage(), e);
    		return;
    	}
		            
        userConfig = CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings();
        userConfig.load();
    		
        inflater = LayoutInflater.from(getContext());
        
        measureToolsStartCommentLayout = (HorizontalScrollView) findViewById(R.id.startMessageItem);
        measureToolsStartCommentText = (TextView) findViewById(R.id.invitationLineOne);
        
        speedTextView = (TextView) findViewById(R.id.mobileSpeed); 
        dateAndTimeTextView = (TextView) findViewById(R.id.mobileDate);
        
        chronometerButton = (ImageButton) findViewById(R.id.clock);
        // The clock button opens the chooser that switches between distance and arrival-time
        // modes.
        chronometerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View anchor) {
            	openWindow(anchor);  
            }
        });
        
        scrollingLayout = (HorizontalScrollView) findViewById(R.id.horizontalMessageScrollView);
    	distanceItemsList = (LinearLayout) scrollingLayout.findViewById(R.id.distanceItemsList);
    	
        checkButton = (ImageButton) findViewById(R.id.checkButton);
        closeButton = (ImageButton) findViewById(R.id.closeButton);
    }
    
	@Override
    protected void onDataContextPropertyChanged(String propertyName) {

	    // Any property change shows the bubble, even ones that do not update the strip below.
	    show();
        
        // A data context of another type leaves the previously cached view model in place.
        if (getDataContext() != null && getDataContext() instanceof DistanceInfoSelectionVM) {
	        distanceInfoSelectionVM = (DistanceInfoSelectionVM) getDataContext();
	    }
        
        // Listeners are installed on the first change only; the handlers read the
        // distanceInfoSelectionVM field, so later data contexts are picked up without rewiring.
        if (!initialized) {
            closeButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View anchor) {
                    // Closing resets the arrival-time state and hides the speed and date views
                    // before asking the view model to close, so a later measurement starts in
                    // distance mode.
                    if (distanceInfoSelectionVM != null && distanceInfoSelectionVM.getCloseRequest() != null) { 
                            isDistanceMode = true;
                            forceDistanceMode = false;
                            initSpeedValue = 0;
                            initDateValue = null;                    
                            speedTextView.setVisibility(View.GONE);
                            dateAndTimeTextView.setVisibility(View.GONE);
                            
                            distanceInfoSelectionVM.getCloseRequest().execute(null);
                    }   
                }
            });

            checkButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View anchor) {
                    // Confirming swaps the check button for the close button and clears the view
                    // model's selection.
                    closeButton.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.GONE);
                    
                    if (distanceInfoSelectionVM != null) {
                        distanceInfoSelectionVM.setSelected(false);
                    }
                }
            });
    	    
    		initialized = true;
    	}
	        
        // Only a null name (a full refresh) or "display" updates the strip and buttons; other
        // properties just show the bubble.
        if ("display".equals(propertyName) || propertyName==null) {
            
            List<DrawingGeoPoint> pts = distanceInfoSelectionVM.getPoints();
            
            // No points: the strip is emptied, the start invitation shown again and the
            // arrival-time state cleared.
            if (pts == null || pts.size() == 0) {
            	
            	distanceItemsList.removeAllViews();
         		measureToolsStartCommentText.setVisibility(View.VISIBLE);
         		measureToolsStartCommentLayout.setVisibility(View.VISIBLE);
         		isDistanceMode = true;
                initSpeedValue = 0;
                initDateValue = null;                    
                speedTextView.setVisibility(View.GONE);
                dateAndTimeTextView.setVisibility(View.GONE);
            } 
            else if (pts != null && pts.size() > 0) {
            	
            	// With a single point there is no segment yet, so only the mode and the speed and
            	// date header are decided.
            	if (pts.size() == 1) {
            		checkDistanceOrETAmode();
            	} 
            	else if (pts.size() > 1) {
            		
            		// A null property name rebuilds every item from the current settings; named
            		// updates rely on the incremental path below.
            		if (propertyName == null) {
                		refreshScrollView();
            		}
            		
            		if (pts.size() == 2) {
            			measureToolsStartCommentText.setVisibility(View.GONE);
                		measureToolsStartCommentLayout.setVisibility(View.GONE);
            		}
            		
            		// There is one item per segment: 4 points give 3 items. A new point appends an
            		// item; otherwise every item is refreshed in place, since a moved point changes
            		// the legs after it.
            		if (distanceItemsList.getChildCount() < pts.size() - 1) {
                		addToDistanceItemList(pts.size() - 1, pts.get(pts.size() - 1), distanceInfoSelectionVM);
            		} 
            		else {
            		    // Indices run from 1 to the child count so each item's index matches the
            		    // point that ends its segment.
            		    for (int i = 1; i <= distanceItemsList.getChildCount(); i++) {
                	        ((DistanceItem)distanceItemsList.getChildAt(i - 1)).setPointInfos(i, i == distanceItemsList.getChildCount(), initSpeedValue, initDateValue);
            		    }
            		}
                	
                	scrollingLayout.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            	}
            }
            
        	changeButtonsIfSelected();
        }
    }
    
    private void changeButtonsIfSelected() {
        if (distanceInfoSelectionVM != null && distanceInfoSelectionVM.getSelected() && distanceInfoSelectionVM.getPoints() != null && distanceInfoSelectionVM.getPoints().size() > 0) {
        	closeButton.setVisibility(View.GONE);
        	checkButton.setVisibility(View.VISIBLE);
		} 
        else {
        	closeButton.setVisibility(View.VISIBLE);
        	checkButton.setVisibility(View.GONE);
		}
    }
    
    /**
     * Decides between distance and arrival-time mode, in priority order: a forced distance
     * request, an already known speed and date, then values derived from the view model's current
     * position. It also shows or hides the speed and date header, and the speed and date it leaves
     * are what every DistanceItem later receives.
     */
    private void checkDistanceOrETAmode() {
    	
    	PositionDB nearestPosition = distanceInfoSelectionVM.getCurrentPosition();
    	
		if(forceDistanceMode) {
			isDistanceMode = true;
		} 
		else if(initSpeedValue != 0 && initDateValue != null) {
			isDistanceMode = false;
		} 
		else if(nearestPosition != null) {
	        
			// The position's timestamp becomes the start date, and speed restarts from zero before
			// the lookups below.
			initDateValue = nearestPosition.getDate();
			initSpeedValue = 0;
			
			// The recorded speed is used when non-zero; otherwise it is computed against the
			// previous position in the list, and failing that against the next one, when those
			// neighbours exist. If none applies, speed stays 0.
			if (nearestPosition.getSpeed() != 0) {
				initSpeedValue = nearestPosition.getSpeed();
			} 
			else if (distanceInfoSelectionVM.getPositionsList() != null && (distanceInfoSelectionVM.getPositionIndex() > 0) && distanceInfoSelectionVM.getPositionsList().get(distanceInfoSelectionVM.getPositionIndex() - 1) != null) {
				// v1 = (x2 - x1)/(t2 - t1)
				initSpeedValue = DataFormaterHelper.computeSpeedInMeterPerSecond((PositionDB) distanceInfoSelectionVM.getPositionsList().get(distanceInfoSelectionVM.getPositionIndex() - 1), nearestPosition);
			} 
			else if (distanceInfoSelectionVM.getPositionsList() != null && (distanceInfoSelectionVM.getPositionIndex() < distanceInfoSelectionVM.getPositionsList().size() - 1) && (distanceInfoSelectionVM.getPositionsList().get(distanceInfoSelectionVM.getPositionIndex() + 1) != null )) {
				// v2 = (x3 - x2)/(t3 - t2)
				initSpeedValue = DataFormaterHelper.computeSpeedInMeterPerSecond(nearestPosition, (PositionDB) distanceInfoSelectionVM.getPositionsList().get(distanceInfoSelectionVM.getPositionIndex() + 1));
			}
    		
    		// Only a positive speed enables arrival times; a zero or negative result falls back to
    		// distance mode.
    		if (initSpeedValue > 0) {
    			isDistanceMode = false;
    		} 
    		else {
    			isDistanceMode = true;
    		}
    	} 
		else {
			isDistanceMode = true;
		}
		
		// The force flag is consumed here, so the next check can pick arrival-time mode again.
		forceDistanceMode = false;
		
		if (!isDistanceMode) {
			
			speedTextView.setVisibility(View.VISIBLE);
    		dateAndTimeTextView.setVisibility(View.VISIBLE);
			
            speedTextView.setText(DataFormaterHelper.convertToSpeedFormat(initSpeedValue, applicationResources.getInteger(R.integer.round_value), MessageValueFactory.createStringFromResourceEnum(userConfig.getDistanceFormat())));
    		dateAndTimeTextView.setText(DataFormaterHelper.convertToDateHourAndTimeZoneformat(initDateValue, 
                    MessageValueFactory.createStringFromResourceEnum(userConfig.getDateFormat()),
                    MessageValueFactory.createStringFromResourceEnum(userConfig.getHourFormat()),
                    MessageValueFactory.createStringFromResourceEnum(userConfig.getTimezoneFormat())));
        }
        else {
			// Distance mode clears the speed and date, so items refreshed afterwards hide their
			// arrival time.
			initSpeedValue = 0;
			initDateValue = null;
    		
        	speedTextView.setVisibility(View.GONE);
    		dateAndTimeTextView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Appends any missing items first, so there is one item per segment. Item i sits at child i-1, and only the last
     * is flagged last. With 4 points, items 1 and 2 are regular and item 3 is last.
     */
    private void refreshScrollView() {
    	// Settings and mode are refreshed first because every item below is given the current
    	// speed and date.
    	userConfig.refresh();
    	
    	checkDistanceOrETAmode();
    	
    	// size is the segment count, one less than the point count; a single point gives 0 and no
    	// items are touched.
    	int size = distanceInfoSelectionVM.getPoints().size() - 1;
    	
    	if(size > 0) {
	    	// Each missing item is appended for point index childCount + 1: two children and four
	    	// points append item 3 for point index 3.
	    	while (distanceItemsList.getChildCount() < size) {
	    	    addToDistanceItemList(distanceItemsList.getChildCount() + 1, distanceInfoSelectionVM.getPoints().get(distanceItemsList.getChildCount() + 1), distanceInfoSelectionVM);
	    	}
	    	for (int i = 1; i < size; i++) {
			    ((DistanceItem)distanceItemsList.getChildAt(i - 1)).setPointInfos(i, false, initSpeedValue, initDateValue);
	    	}
	    	((DistanceItem)distanceItemsList.getChildAt(size - 1)).setPointInfos(size, true, initSpeedValue, initDateValue);
    	}
    	
    	scrollingLayout.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
    }
    
    /**
     * Appends the item for point idPoint as the new last item. For idPoint 3 the item at child 1
     * (item 2) is first redrawn as regular, then item 3 is inflated, bound, drawn as last and
     * added. An idPoint below 1 adds nothing.
     */
    private void addToDistanceItemList(int idPoint, DrawingGeoPoint point, DistanceInfoSelectionVM distanceInfoSelectionVM) {
    	if(idPoint >= 2) {
		    ((DistanceItem) distanceItemsList.getChildAt(idPoint - 2)).setPointInfos(idPoint - 1, false, initSpeedValue, initDateValue);
    	}
    	
    	if(idPoint >= 1) {
		    // Inflating against the list with attachToRoot false applies its layout parameters;
		    // the item is added explicitly after it is set up.
		    DistanceItem distanceItem = (DistanceItem) inflater.inflate(R.layout.distance_item, distanceItemsList, false);
		    distanceItem.init(distanceInfoSelectionVM);
		    distanceItem.setPointInfos(idPoint, true, initSpeedValue, initDateValue);
		    distanceItemsList.addView(distanceItem);
		}
    }
    
  
    private void openWindow(View anchor) {

    	// The dialog reports either a speed and start time, which enable arrival times, or a
    	// request for plain distances, which sets the one-shot force flag; both cases rebuild
    	// every item.
    	Action3<Boolean, Double, java.util.Date> action = new Action3<Boolean, Double, java.util.Date>() {
    		
            @Override
            public void execute(Boolean useSpeed, Double speed, Date dateTime) {
                
        		if(useSpeed) {
        			forceDistanceMode = false;
        			initSpeedValue = speed;
        			initDateValue = dateTime;
        			
                	refreshScrollView();
        		} else {
        			forceDistanceMode = true; 
                	refreshScrollView();
        		} 
            }
        };

        MeasureChooserDialogView.context = getContext();
        MeasureChooserDialogView.userConfig = userConfig;
        MeasureChooserDialogView.show(isDistanceMode, initSpeedValue, initDateValue, action);
    }
    /**
     * isDistanceMode is recomputed by every checkDistanceOrETAmode call, so a value set here lasts
     * only until the next mode check.
     */
    public boolean isDistanceMode() {
        return isDistanceMode;
    }

    public void setDistanceMode(boolean isDistanceMode) {
        this.isDistanceMode = isDistanceMode;
    }

    public double getInitSpeedValue() {
        return initSpeedValue;
    }

    /**
     * A non-zero speed together with a non-null date makes the next mode check choose arrival
     * times unless distance mode is being forced; these setters do not redraw anything.
     */
    public void setInitSpeedValue(double initSpeedValue) {
        this.initSpeedValue = initSpeedValue;
    }

    public Date getInitDateValue() {
        return initDateValue;
    }

    public void setInitDateValue(Date initDateValue) {
        this.initDateValue = initDateValue;
    }
}
