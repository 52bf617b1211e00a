/*
 * Shows a bubble over the map with details of one selected position in a sequence, plus buttons to
 * move through that sequence. The constructors load the display settings (skipped in the layout
 * editor), which later format latitude and longitude. init looks up the child views and wires
 * every button to a request object taken from the current data context, a
 * MapSequenceInfoSelectionVM. When the data context reports a change, onDataContextPropertyChanged
 * shows the bubble. For the "display" property or a null name, it also refreshes texts,
 * visibilities and which navigation buttons are enabled.
 */
package fr.mellaren.mobility.myclsdroiddata.view.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM;

public class PositionBubbleView extends BubbleView {

	private Button														lastPosition;
	private Button														firstPosition;
	private Button														positionNext;
	private Button														positionPrevious;
	/**
	 * Stays null when the view is built in edit mode, because initializeSettings is not called
	 * then.
	 */
	private IDisplayMobileSettings		settings;
	private TextView													mobileTitle;
	private TextView													mobileLat;
	private TextView													mobileLon;
	private TextView[]												additionnalInfos;

	public PositionBubbleView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			initializeSettings();
		}

	}

	public PositionBubbleView (Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			initializeSettings();
		}
	}

	public PositionBubbleView (Context context) {
		super(context);
		if (!isInEditMode()) {
			initializeSettings();
		}
	}

	/**
	 * Fetched from the application's DAO factory and loaded at once. onDataContextPropertyChanged
	 * passes them to the latitude and longitude converters.
	 */
	private void initializeSettings () {
		settings = CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings();
		settings.load();
	}

	@Override
	protected void init () {
		View view = findViewById(R.id.mobileTitle);
		mobileTitle = (TextView) view;
		view = findViewById(R.id.mobileLat);
		mobileLat = (TextView) view;
		view = findViewById(R.id.mobileLon);
		mobileLon = (TextView) view;
		// Four fixed slots, filled in this order: heading, speed, date, type. Entry i of the data
		// context's additional info array goes to slot i.
		additionnalInfos = new TextView[4];
		view = findViewById(R.id.mobileHeading);
		additionnalInfos[0] = (TextView) view;
		view = findViewById(R.id.mobileSpeed);
		additionnalInfos[1] = (TextView) view;
		view = findViewById(R.id.mobileDate);
		additionnalInfos[2] = (TextView) view;
		view = findViewById(R.id.mobileType);
		additionnalInfos[3] = (TextView) view;
		view = findViewById(R.id.centerPoint);
		ImageButton centerButton = (ImageButton) view;
		view = findViewById(R.id.closeButton);
		ImageButton closeButton = (ImageButton) view;
		view = findViewById(R.id.firstPosition);
		firstPosition = (Button) view;
		view = findViewById(R.id.lastPosition);
		lastPosition = (Button) view;
		view = findViewById(R.id.positionPrevious);
		positionPrevious = (Button) view;
		view = findViewById(R.id.positionNext);
		positionNext = (Button) view;
		// Navigation stays disabled until a data context allows movement;
		// onDataContextPropertyChanged decides that.
		firstPosition.setEnabled(false);
		positionNext.setEnabled(false);
		lastPosition.setEnabled(false);
		positionPrevious.setEnabled(false);
		lastPosition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				// Each listener reads the data context at click time and does nothing if the
				// context or the matching request is null. The cast throws if the context is of
				// another type.
				MapSequenceInfoSelectionVM dc = (MapSequenceInfoSelectionVM) getDataContext();
				if (dc != null && dc.getLastRequest() != null) {
					dc.getLastRequest().execute(null);
				}
			}
		});
		firstPosition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				MapSequenceInfoSelectionVM dc = (MapSequenceInfoSelectionVM) getDataContext();
				if (dc != null && dc.getFirstRequest() != null) {
					dc.getFirstRequest().execute(null);
				}
			}
		});
		positionPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				MapSequenceInfoSelectionVM dc = (MapSequenceInfoSelectionVM) getDataContext();
				if (dc != null && dc.getPreviousRequest() != null) {
					dc.getPreviousRequest().execute(null);
				}
			}
		});
		positionNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				MapSequenceInfoSelectionVM dc = (MapSequenceInfoSelectionVM) getDataContext();
				if (dc != null && dc.getNextRequest() != null) {
					dc.getNextRequest().execute(null);
				}
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				MapSequenceInfoSelectionVM dc = (MapSequenceInfoSelectionVM) getDataContext();
				if (dc != null && dc.getCloseRequest() != null) {
					dc.getCloseRequest().execute(null);
				}
			}
		});
		centerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				MapSequenceInfoSelectionVM dc = (MapSequenceInfoSelectionVM) getDataContext();
				if (dc != null && dc.getLat() != null && dc.getLon() != null && dc.getCenterRequest() != null) {
					// Centring needs both coordinates. They are combined into one geo point, which
					// is passed as the request argument, while the other buttons pass null.
					dc.getCenterRequest().execute(Helper.geoPointFromLatLon(dc.getLat(), dc.getLon()));
				}
			}
		});

	}

	@Override
	protected void onDataContextPropertyChanged (String propertyName) {
		// Called for every property name, so any change makes the bubble visible, even when the
		// fields below are left as they were.
		show();
		if ("display".equals(propertyName) || propertyName == null) {
			MapSequenceInfoSelectionVM dc = (MapSequenceInfoSelectionVM) getDataContext();
			// Without a data context, every text is cleared and all navigation is disabled.
			// Latitude and longitude keep their visibility but lose their text.
			if (dc == null) {
				mobileTitle.setText("");
				mobileLat.setText("");
				mobileLon.setText("");
				firstPosition.setEnabled(false);
				positionPrevious.setEnabled(false);
				lastPosition.setEnabled(false);
				positionNext.setEnabled(false);
				for (int i = 0; i < additionnalInfos.length; ++i) {
					additionnalInfos[i].setVisibility(View.GONE);
					additionnalInfos[i].setText("");
				}
			} else {
				mobileTitle.setText(dc.getTitle());
				Double lat = dc.getLat();
				Double lon = dc.getLon();
				// A missing coordinate hides its row rather than showing an empty one.
				if (lat != null) {
					mobileLat.setVisibility(View.VISIBLE);
					mobileLat.setText(dc.convertLatToString(lat.doubleValue(), settings));
				} else {
					mobileLat.setVisibility(View.GONE);
				}
				if (lon != null) {
					mobileLon.setVisibility(View.VISIBLE);
					mobileLon.setText(dc.convertLonToString(lon.doubleValue(), settings));
				} else {
					mobileLon.setVisibility(View.GONE);
				}
				// First and previous share one condition, as do last and next; all four also need
				// userCanNavigate.
				firstPosition.setEnabled(dc.getIsNotFirst() && dc.userCanNavigate());
				positionPrevious.setEnabled(dc.getIsNotFirst() && dc.userCanNavigate());
				lastPosition.setEnabled(dc.getIsNotLast() && dc.userCanNavigate());
				positionNext.setEnabled(dc.getIsNotLast() && dc.userCanNavigate());
				String[] tabAdditionnalInfos = dc.getAdditionnalInfos();
				for (int i = 0; i < additionnalInfos.length; ++i) {
					// An entry shows only if it exists and is not empty, so a shorter array hides
					// the remaining slots and entries past the fourth are ignored. For {"N", "",
					// "12:00"}, slots 0 and 2 show and slots 1 and 3 are hidden.
					if (i < tabAdditionnalInfos.length && !"".equals(tabAdditionnalInfos[i])) {
						additionnalInfos[i].setVisibility(View.VISIBLE);
						additionnalInfos[i].setText(tabAdditionnalInfos[i]);
					} else {
						additionnalInfos[i].setVisibility(View.GONE);
						additionnalInfos[i].setText("");
					}
				}
			}

		}
	}

}
