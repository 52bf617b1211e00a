package fr.mellaren.mobility.myclsdroiddata.view.sortControler;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.view.adapter.LayersAdapter;

/**
 * Drag controller of the layer list. Only the rows of the second section, after the divider
 * header and before the last row (the create command), can be picked up, by their drag handle.
 * The floating copy of the row never goes above the divider, so a layer cannot be dropped among
 * the background layers.
 */
public class SectionController extends DragSortController {

	private final DragSortListView mDslv;
	private final LayersAdapter mAdapter;

	public SectionController(DragSortListView dslv, LayersAdapter adapter) {
		super(dslv, R.id.draghandle, DragSortController.ON_DOWN, DragSortController.FLING_REMOVE);
		mDslv = dslv;
		mAdapter = adapter;
		setRemoveEnabled(false);
	}

	/**
	 * Returns the touched row when its drag handle is hit and it lies strictly between the divider
	 * and the last row. For example with [header, A, B, header, C, D, create], only C (4) and D (5)
	 * can be dragged.
	 */
	@Override
	public int startDragPosition(MotionEvent ev) {
		final int position = dragHandleHitPosition(ev);
		if (position == MISS) {
			return MISS;
		}
		final int adapterPosition = position - mDslv.getHeaderViewsCount();
		if (adapterPosition > mAdapter.getDivPosition() && adapterPosition < mAdapter.getCount() - 1) {
			return position;
		}
		return MISS;
	}

	/**
	 * floatPoint is the top-left corner of the floating row in list coordinates. While the divider
	 * row is on screen, the top is held at its bottom edge.
	 */
	@Override
	public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
		super.onDragFloatView(floatView, floatPoint, touchPoint);

		final int divPosition = mAdapter.getDivPosition() + mDslv.getHeaderViewsCount();
		final int first = mDslv.getFirstVisiblePosition();
		if (divPosition >= first) {
			final View divider = mDslv.getChildAt(divPosition - first);
			if (divider != null && floatPoint.y < divider.getBottom()) {
				floatPoint.y = divider.getBottom();
			}
		}
	}
}
