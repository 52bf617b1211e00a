/*
 * Supplies an action-bar view made of a toggle icon that opens a popup list of tools, built from
 * three parallel resource arrays. onCreateActionView must run first: it converts sizes to pixels,
 * builds the tool list once, and wires up the list, the popup and the toggle. Tapping the toggle
 * calls toggleToolsContainer, which sizes the popup to fit below the icon and shows it. Picking an
 * item highlights it, scrolls it into view, passes its id to the registered Action and dismisses
 * after 100 ms. Every dismissal goes through onDismiss, which restores the icon and plays the hide
 * animation.
 */
package fr.mellaren.mobility.myclsdroiddata.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ActionProvider;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.jalrovel.delegates.Action;

import fr.mellaren.mobility.myclsdroiddata.R;

import java.util.ArrayList;

public class ToolActionProvider extends ActionProvider implements PopupWindow.OnDismissListener {


    private static final String                 TOOLS_CONFIGURATION_INVALID = "Tools configuration invalid";

    /**
     * Starts at 375 but onCreateActionView replaces it with 120dp in pixels; it stays the popup
     * height whenever the measured height cannot be applied.
     */
    private int                                 popupListHeight             = 375;
    private int                                 popupOffsetY;
    /**
     * Adapter position of the item picked most recently.
     */
    private int                                 mOldPosition;
    private int                                 actionBarHeight;
    /**
     * A 20dp pad, added to the icon width for the popup width and to an item drawable's height for
     * the row height.
     */
    private int                                 wPlus;
    private ListView                            toolListView;
    /**
     * Stays null until the first onCreateActionView, then is reused by later calls without reading
     * the resources again.
     */
    private ArrayList<Tool>                     tools                       = null;
    private ImageView                           toggleTools;
    private PopupWindow                         mPopupWindow;
    /**
     * May be null, in which case clicks only highlight and dismiss.
     */
    private Action<Integer>                     onItemClickAction;
    private Context                             mContext;
    private Animation                           listViewAnimationOut;
    private Animation                           listViewAnimationIn;

    public ToolActionProvider(Context context) {
        super(context);
        mContext = context;


        // Loaded once and replayed on each show and hide.
        listViewAnimationIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_tools_listview);
        listViewAnimationOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_tools_listview);

    }

    @Override
    public View onCreateActionView() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.actionbar_layout_tools, null);

        Resources res = view.getResources();

        TypedValue tv = new TypedValue();
        // Before Honeycomb the library's actionBarSize attribute is resolved instead of the
        // platform one; if neither resolves, actionBarHeight stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (view.getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, res.getDisplayMetrics());
            }

        } else {
            if (view.getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
            {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, res.getDisplayMetrics());
            }
        }

        // At a density of 2.0, these give 240 px of height, a 40 px pad and a 12 px offset.
        popupListHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, res.getDisplayMetrics()));
        wPlus = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, res.getDisplayMetrics()));
        popupOffsetY = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, res.getDisplayMetrics()));




        toggleTools = (ImageView) view.findViewById(R.id.toggleToolsButton);

        if (tools == null) {
            TypedArray typedArrayToolId = mContext.getResources().obtainTypedArray(R.array.tools_id);
            TypedArray typedArrayToolName = mContext.getResources().obtainTypedArray(R.array.tools_name);
            TypedArray typedArrayToolDrawable = mContext.getResources().obtainTypedArray(R.array.tools_drawable);

            // Entry i of each array describes one tool, so all three must have the same length;
            // otherwise they are recycled and construction fails.
            if (typedArrayToolId.length() != typedArrayToolName.length()
                    || typedArrayToolId.length() != typedArrayToolDrawable.length()) {
                typedArrayToolId.recycle();
                typedArrayToolName.recycle();
                typedArrayToolDrawable.recycle();
                throw new RuntimeException(TOOLS_CONFIGURATION_INVALID);
            }
            tools = new ArrayList<Tool>();

            for (int i = 0; i < typedArrayToolId.length(); i++) {
                Tool tool = new Tool();
                // The tool's id is a resource id, defaulting to 0 when the entry is not a resource
                // reference.
                tool.setId(typedArrayToolId.getResourceId(i, 0));
                tool.setName(typedArrayToolName.getString(i));
                tool.setDrawable(mContext.getResources().getDrawable(typedArrayToolDrawable.getResourceId(i, 0)));

                tools.add(tool);
            }
            typedArrayToolId.recycle();
            typedArrayToolName.recycle();
            typedArrayToolDrawable.recycle();
        }

        LayoutInflater layoutInflater2 = LayoutInflater.from(mContext);
        View viewListView = layoutInflater2.inflate(R.layout.actionbar_layout_tools_list, null);

        toolListView = (ListView) viewListView.findViewById(R.id.toolScrollContainer);
        // The adapter is given this same list object rather than a copy of its contents.
        MyArrayAdapter adapter = new MyArrayAdapter(mContext, R.layout.actionbar_layout_tools_item, tools);
        toolListView.setAdapter(adapter);


        toolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setActiveItem(position);

                if (onItemClickAction != null) {
                    // The id comes from MyArrayAdapter.getItemId, so it is the tool's resource id,
                    // not its position.
                    onItemClickAction.execute((int)id);
                }
            }
        });

        toolListView.setLongClickable(true);
        toolListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no click follows.
                Toast.makeText(mContext, tools.get(position).getName(), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // The popup is as wide as the toggle icon plus wPlus, starts at popupListHeight, and is
        // focusable; giving it a background lets touches outside close it.
        mPopupWindow = new PopupWindow(toolListView, toggleTools.getDrawable().getIntrinsicWidth() + wPlus, popupListHeight, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOnDismissListener(this);
        mPopupWindow.setOutsideTouchable(true);

        // add OnClickListener
        toggleTools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing leads to hiding and hidden leads to showing; true lets the method itself
                // call dismiss or showAsDropDown.
                toggleToolsContainer(mPopupWindow.isShowing(), true);

            }
        });

        return view;
    }



    /**
     * Takes an adapter position, scrolls to it if needed, and after 100 ms clears the highlight
     * and closes the popup, which also triggers onDismiss.
     */
    public void setActiveItem(int idItem) {
        mOldPosition = idItem;
        ((MyArrayAdapter) toolListView.getAdapter()).setItemSelected(mOldPosition);
        toolListView.invalidateViews();

        // getChildAt counts only the rows on screen, so a missing child gives offset 0 and the
        // item lands at the top of the list.
        if(toolListView.getFirstVisiblePosition() > mOldPosition || toolListView.getLastVisiblePosition() < mOldPosition){
            // item not currently visible, bring into view

            View c = toolListView.getChildAt(mOldPosition);

            int offset = 0;
            if(c == null) {
                // prevent from NullPointerException
                offset = 0;
            } else {
                // c is an already visible item
                offset = c.getTop();
            }

            toolListView.setSelectionFromTop(mOldPosition, offset);
        }
        else {
            // Smooth-scrolls an item that sits on the first or last visible row, which may be only
            // partly shown.
            if (toolListView.getFirstVisiblePosition() == mOldPosition || toolListView.getLastVisiblePosition() == mOldPosition) {
                // item at the edge of the visible range
                toolListView.smoothScrollToPosition(mOldPosition);
            }
        }

        // hide container
        new Handler().postDelayed(new Runnable()
        {
            // Runs on the thread that created the Handler; clearing the level first means the next
            // opening shows no highlight.
            @Override
            public void run()
            {
                ((MyArrayAdapter) toolListView.getAdapter()).setItemSelected(-1);

                mPopupWindow.dismiss();
            }
        }, 100);
    }


    /**
     * With isDismisable false, only the icon and animation change; onDismiss uses this because the
     * popup is already closing.
     */
    private void toggleToolsContainer(boolean isPopupShowing, boolean isDismisable) {

        mPopupWindow.setAnimationStyle(R.style.AnimationPopup);

        if (isPopupShowing) {
            // hide
            toggleTools.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tool));

            toolListView.startAnimation(listViewAnimationOut);
            if (isDismisable) {
                mPopupWindow.dismiss();
            }


        } else {
            // position
            int location[] = new int[2];
            toggleTools.getLocationOnScreen(location);

            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            int screenHeight = 0;

            // Display.getSize is used from API 14, and the older getHeight before that.
            if (Build.VERSION.SDK_INT >= 14) {
                Point size = new Point();
                display.getSize(size);
                screenHeight = size.y;
            } else {
                screenHeight = display.getHeight();
            }

            try {
                // Here tools is the item count, not the list of tools.
                int tools = toolListView.getAdapter().getCount();
                // Row height equals the first item's drawable height plus wPlus, so all rows are
                // assumed to be that tall.
                int itemHeight = (((MyArrayAdapter) toolListView.getAdapter()).getItem(0).getDrawable().getIntrinsicHeight() + wPlus);
                int colTools = 1;

                // With one column, cols is simply the item count.
                double cols = ((1.0d * tools) / (1.0d * colTools)) * 1.0d;

                // For example, 5 tools with 48 px drawables and a 40 px pad give 5 × 88 = 440 px.
                int newPopupHeight = ((int) Math.ceil(cols)) * itemHeight;
                // Top of the popup: icon y 50 + icon height 48 + offset 12 = 110.
                int expectedHeight = location[1] + toggleTools.getDrawable().getIntrinsicHeight() + popupOffsetY;
                // On a 500 px screen, 440 + 110 overflows, so the height becomes |500 − 110| =
                // 390; on an 800 px screen it would be 12 + 440 = 452.
                if (newPopupHeight + expectedHeight > screenHeight) {
                    expectedHeight = screenHeight - expectedHeight;
                    if (expectedHeight < 0) {
                        expectedHeight = expectedHeight * -1;
                    }
                } else {
                    expectedHeight = popupOffsetY + newPopupHeight;
                }

                // Zero leaves the popup at its previous height.
                if (expectedHeight > 0) {
                    mPopupWindow.setHeight(expectedHeight);
                }
            } catch (NullPointerException e) {
                // A missing drawable ends up here, and the popup keeps its earlier height.
                Log.d("ToolActionProvider", e.getMessage());
            }

            // show
            toggleTools.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tool_on));
            toolListView.startAnimation(listViewAnimationIn);

            if (isDismisable) {
                // The popup is anchored just below the toggle and shifted down by popupOffsetY.
                mPopupWindow.showAsDropDown(toggleTools, 0, popupOffsetY);
            }
        }
    }

    @Override
    public void onDismiss() {
        // Passing false stops toggleToolsContainer from calling dismiss on a popup that is already
        // closing.
        toggleToolsContainer(true, false);
    }


    /**
     * The action receives the clicked tool's resource id.
     */
    public void setOnItemClickAction(Action<Integer> onItemClickAction) {
        this.onItemClickAction = onItemClickAction;
    }


    /**
     * Each row uses its tool's drawable as its background, and the level marks the selected row.
     */
    public class MyArrayAdapter extends ArrayAdapter<Tool> {
        private ArrayList<Tool> mTools;
        private int mViewResourceId = 0;
        /**
         * -1 means no row is highlighted; setActiveItem resets it to -1 when the popup closes.
         */
        private int mItemSelected = -1;

        public MyArrayAdapter(Context context, int textViewResourceId,
                              ArrayList<Tool> objects) {
            super(context, textViewResourceId, objects);
            this.mTools = objects;
            this.mViewResourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ToolView toolView;

            // A new row is inflated only when none can be recycled; a ToolView kept in the tag
            // saves the lookups on reuse.
            if (convertView == null) {

                convertView = LayoutInflater.from(getContext()).inflate(this.mViewResourceId, parent, false);
                toolView = new ToolView();
                toolView.imageViewContainer = (LinearLayout) convertView.findViewById(R.id.toolImageViewContainer);
                toolView.imageView = (LinearLayout) convertView.findViewById(R.id.toolImageView);
                convertView.setTag(toolView);
            } else {
                toolView = (ToolView) convertView.getTag();
            }

            // setBackground exists only from API 16; on older platforms it throws
            // NoSuchMethodError, and the deprecated setter is used instead.
            try {
                toolView.imageView.setBackground(getItem(position).getDrawable());
            } catch (NoSuchMethodError e) {
                toolView.imageView.setBackgroundDrawable(getItem(position).getDrawable());
            }

            // Level 1 for the selected position and 0 for others lets a level-list drawable draw
            // both states; each row is set again on every bind, so recycled rows keep no stale
            // level.
            if (mItemSelected == position) {
                toolView.imageView.getBackground().setLevel(1);
            }
            else {
                toolView.imageView.getBackground().setLevel(0);
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Returning the tool's id here is what the click listener forwards to
            // onItemClickAction.
            return this.mTools.get(position).getId();
        }

        @Override
        public Tool getItem(int position) {
            return mTools.get(position);
        }

        @Override
        public int getCount() {
            return mTools.size();
        }

        public void setItemSelected(int selected) {
            this.mItemSelected = selected;
        }
    }

    /**
     * Holds the row's looked-up views so they are found once per inflated row.
     */
    public class ToolView {

        public LinearLayout imageViewContainer;
        public LinearLayout imageView;
    }
}
