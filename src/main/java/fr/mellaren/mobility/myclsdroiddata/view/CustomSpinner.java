/*
 * Shows the chosen item inside a horizontal layout. When tapped, it opens a focusable popup
 * holding a GridView inflated from the layout named by the first SpinnerColor attribute. The popup
 * is sized square in onMeasure, and its height is recomputed from the item count and the screen
 * position each time it opens. Picking a grid cell copies that item's adapter view into the
 * selection container, closes the popup and forwards the click to the listener given to
 * onItemClickListener. setSelection reads items through getAdapter, so setAdapter comes first.
 */
package fr.mellaren.mobility.myclsdroiddata.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import fr.mellaren.mobility.myclsdroiddata.R;

public class CustomSpinner
		extends LinearLayout
		implements View.OnClickListener, PopupWindow.OnDismissListener {

	private Context mContext;

    /**
     * Popup window displaying the grid of items.
     */
    private PopupWindow mPopupWindow;
    
    /**
     * {@link AdapterView.OnItemClickListener} is used to listen to item clicks
     * and will fire an {@link AdapterView.OnItemClickListener#onItemClick(AdapterView, View, int, long) event}.
     */
    private AdapterView.OnItemClickListener mListener;

    /**
     * Container displaying the view of the selected item.
     */
    private LinearLayout mViewSelectedContainer;
    
    /**
     * Resource ID of the grid view.
     */
    private int mGridLayoutResourceId;
    
    private GridView mGridView;
    
    /**
     * Position of selected item.
     */
    private int mSelectedItemPosition = 0;

	private AttributeSet mAttrs;

	public CustomSpinner(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}
	
	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mAttrs = attrs;
		initView(context);
	}	
	
	public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		mAttrs = attrs;
		initView(context);
	}

	private int mWidth;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		// The popup is the measured width less 50 dp, used for both sides. With density 2, dp
		// rounds to 2, so a 600 px width gives a 500 x 500 popup.
		int adapterWidth = mWidth -(50 * (int) (1 * getScale() + 0.5f));
		mPopupWindow.setWidth(adapterWidth);
		mPopupWindow.setHeight(adapterWidth);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private int dp;
	private void initView(Context context) {
		TypedArray a = mContext.obtainStyledAttributes(mAttrs, R.styleable.SpinnerColor);
        // Index 0 is the first attribute of the SpinnerColor styleable. A result of 0 means the
        // attribute was absent, which only logs an error.
        mGridLayoutResourceId = a.getResourceId(0, 0);
        a.recycle();

        if (mGridLayoutResourceId == 0) {
            Log.e("SpinnerColor", "You must specify gridView in layout xml");
        }

        // Size of one dp in pixels
        dp = (int) (1 * getScale() + 0.5f);

		mViewSelectedContainer = new LinearLayout(context);
		mViewSelectedContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	addView(mViewSelectedContainer);
    	mGridView = (GridView) LayoutInflater.from(mContext).inflate(mGridLayoutResourceId, null);
    	int adapterWidth = mWidth;
    	// mWidth is still 0 here because onMeasure has not run. The popup therefore starts at 0 x
    	// 0 and gets its real size at the first measure pass.
    	mPopupWindow = new PopupWindow(mGridView, adapterWidth, adapterWidth, true);
    	mPopupWindow.setOutsideTouchable(true);
    	mPopupWindow.setOnDismissListener(this);
    	mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    	setOnClickListener(this);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(l);
	}

    public float getScale() {
		Resources resources = mContext.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return metrics.density;
	}

	public <T> void setAdapter(ArrayAdapter<T> adapter) {
		if (mGridView == null) {
            Log.e("SpinnerColor", "Could not find GridView. Did you specify gridView attribute.");
        } else {
        	mGridView.setAdapter(adapter);
        	mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The selection is updated before the popup closes. The external listener runs
                    // last, with the original grid arguments.
                    setSelection(position);
                    toggleToolsContainer(mPopupWindow.isShowing(), true);
                    if (mListener != null) {
                        mListener.onItemClick(parent, view, position, id);
                    }
                }
            });
        }
        
	}
	
	public <T> ArrayAdapter<T> getAdapter() {
		// Casts the grid's adapter to a raw type. It is null until setAdapter has run.
		return (ArrayAdapter) mGridView.getAdapter();
	}
	
	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}
	
	public GridView getGridView() {
		return mGridView;
	}
	
	public void onItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mListener = listener;
    }
	
	/**
	 * @param position index of the item to display as selected
	 */
	public void setSelection(int position) {
		this.mSelectedItemPosition = position;
		// getView is called with no convert view, so a fresh view is built each time and replaces
		// whatever the container held. Position 3 gets id 2503.
		View view = getAdapter().getView(position, null, null);
		view.setId(2500 + position);
		mViewSelectedContainer.removeAllViews();
		view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mViewSelectedContainer.addView(view);
	}
	
	
    /**
     * visible means the popup is currently showing. With clicked false, as from onDismiss, the
     * method only resets the animation style.
     */
    private void toggleToolsContainer(boolean visible, boolean clicked) {

    	mPopupWindow.setAnimationStyle(R.style.AnimationPopup);

    	if (visible) {
    		if (clicked) {
	        	mPopupWindow.dismiss();
    		}
        } else {
			int[] location = new int[2];
			mViewSelectedContainer.getLocationOnScreen(location);
    		if (clicked) {
		        // Get the Display object for the default device.
		        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		        int height;

		        // Check Android Version, if below 14 then use deprecated method to get height.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		            Point size = new Point();
		            display.getSize(size);
		            height = size.y;
		        } else {
		            height = display.getHeight();
		        }

		        try {
		        	int countItems = mGridView.getAdapter().getCount();
		        	// Columns are the popup width over one 50 dp cell plus 10 dp spacing, capped
		        	// at 5. With dp 2 and a 500 px popup, that is 500 / 120 = 4.
		        	int colNum = ((mPopupWindow.getWidth())/ ((50 * dp) + (10 * dp)));
		        	if (colNum > 5) {
		        		colNum = 5;
		        	}
					// The row count is rounded up: 10 items in 4 columns give 2.5, so 3 rows, and
					// 3 * 120 + 30 = 390 px.
					double countIt = (countItems * 1.0 / colNum) *1.0;
					// Rows of 50 dp items with 10 dp spacing, plus 15 dp.
	            	int gridHeight = (int) Math.ceil(countIt) * ((50 * dp) + (10 * dp)) + (15 * dp);
					// When the spinner sits in the lower half and the grid is taller than the
					// space above it, the grid loses the container height plus the overflow. For
					// example, y 1000, grid 1200 and container 80 give 1200 - (80 + 200) = 920.
					if (location[1] > height/2) {
						mViewSelectedContainer.getLocationOnScreen(location);
						if (gridHeight > location[1] ) {
							int diff = (location[1] - gridHeight);
							if (diff < 0) {
								diff = diff * (-1);
							}

							gridHeight = (gridHeight) - ((mViewSelectedContainer.getHeight()) + diff);
						}
					} else {
						// In the upper half, a grid that would pass the screen bottom is cut to
						// the space below the container, minus a further 64 px.
						if ((location[1] + gridHeight) > height ) {
							int diff = (location[1] - gridHeight);
							gridHeight = (height - location[1] - (mViewSelectedContainer.getHeight()) - 64);
						}
					}

		            // A non-positive result keeps the height set in onMeasure.
		            if (gridHeight > 0) {
						mPopupWindow.setHeight(gridHeight);
					}

				} catch (NullPointerException e) {
					// With no adapter set, getAdapter() is null; the exception is only logged and
					// the height stays as it was.
					Log.d("CustomSpinner", e.getMessage());
				}

		        // Centres the popup under the container. For example, left 20, width 200 and popup
		        // 500 give 20 + 100 - 250 = -130.
		        int xOffset = (int) ((int) mViewSelectedContainer.getLeft() + (mViewSelectedContainer.getWidth() /2) - (mPopupWindow.getWidth()/2));
		        int yOffset = 0;
		        mPopupWindow.showAsDropDown(mViewSelectedContainer, xOffset, yOffset); 
        	}
        }
    }

	
	@Override
	public void onClick(View v) {
		Log.i("SpinnerColor", "Click !");
		toggleToolsContainer(mPopupWindow.isShowing(), true);
	}


	@Override
	public void onDismiss() {
		// Runs for any dismissal, including outside touches. Passing clicked false means the
		// toggle only resets the animation, so the popup is not reopened.
		toggleToolsContainer(true, false);
	}

	
	public int getSelectedItemPosition() {
		return mSelectedItemPosition;
	}
	
	public <T> Object getSelectedItem() {
		ArrayAdapter adapter = getAdapter();
		int position = getSelectedItemPosition();
		// Returns null for a missing or empty adapter or a negative position; otherwise returns
		// the item at the stored position.
		if (adapter != null && adapter.getCount() > 0 && position >= 0) {
			return adapter.getItem(position);
		}
		return null;
	}
	
	public View getViewSelectedContainer() {
		return mViewSelectedContainer;
	}
	

}
