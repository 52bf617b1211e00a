/*
 * Draws position markers on an osmdroid map, hiding them below a zoom threshold except for the
 * item flagged as the current position. drawSafe records the map view and the world's pixel width
 * at the current zoom before the base class draws. onDrawItem uses that width to draw each marker
 * three times: at its point and one world width to each side, so it stays visible where the map
 * wraps. hitTest repeats the same shifted checks, so taps on a copy select the item. The items map
 * is only stored here for callers that look items up by key.
 */
package fr.mellaren.mobility.myclsdroiddata.view.osmdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.List;
import java.util.Map;

import microsoft.mappoint.TileSystem;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.safecanvas.ISafeCanvas;

public class CLSItemizedIconOverlay<Item extends PositionOverlayItem> extends ItemizedIconOverlay<Item> {

    /**
     * Minimum map zoom at which ordinary items are drawn; items that report isCurrentPosition are
     * drawn at every zoom.
     */
    private int zoomLevel;

    private Map<Integer, List<Item>> itemsMap;

    private MapView mMapView;
    private int currentWorldWidth;

	public CLSItemizedIconOverlay(List<Item> aList,
                                  Drawable pDefaultMarker, Context pContext, int zoomLevel) {
		// No gesture listener is passed here; setOnItemGestureListener fills the inherited field
		// later.
		super(aList, pDefaultMarker, null, new ResourceProxyImpl(pContext));
        this.zoomLevel = zoomLevel;
    }

    @Override
    protected void drawSafe(ISafeCanvas canvas, MapView mapView, boolean shadow) {
	    this.mMapView = mapView;
	    if(mMapView != null) {
	        // MapSize gives the world width in pixels for a zoom level, e.g. 1024 at zoom 2 with
	        // 256-pixel tiles; it is computed before super.drawSafe so onDrawItem sees this
	        // frame's value.
	        currentWorldWidth = (int) TileSystem.MapSize((int) mMapView.getProjection().getZoomLevel());
        }

        super.drawSafe(canvas, mapView, shadow);
    }

    @Override
    protected void onDrawItem(final Canvas canvas, final Item item, final Point curScreenCoords) {
        // The map view is only known once drawSafe has run, so nothing is drawn before that.
        if(mMapView == null) {
            return;
        }

        if(item.isCurrentPosition() || mMapView.getZoomLevel() >= zoomLevel) {
            int state = 0;
            // The focused state bit is added only when the overlay draws focused items and this
            // item holds the focus, letting item.getMarker return a focused drawable.
            if (mDrawFocusedItem && (getFocus() == item)) {
                state += OverlayItem.ITEM_STATE_FOCUSED_MASK;
            }
            final Drawable marker = item.getMarker(state);
            // Draw the marker also one world width to the left and right so it stays visible across the date line
            if(marker ==null) {
                // Without an item marker, the overlay's default marker for the same state is bound
                // to the item's hotspot so its anchor lands on the coordinates.
                final Drawable defaultMarker = getDefaultMarker(state);
                boundToHotspot(defaultMarker, item.getMarkerHotspot());
                Overlay.drawAt(canvas, defaultMarker, curScreenCoords.x, curScreenCoords.y, false);
                Overlay.drawAt(canvas, defaultMarker, curScreenCoords.x + currentWorldWidth, curScreenCoords.y, false);
                Overlay.drawAt(canvas, defaultMarker, curScreenCoords.x - currentWorldWidth, curScreenCoords.y, false);
            }
            else {
                boundToHotspot(marker, item.getMarkerHotspot());
                Overlay.drawAt(canvas, marker, curScreenCoords.x, curScreenCoords.y, false);
                Overlay.drawAt(canvas, marker, curScreenCoords.x + currentWorldWidth, curScreenCoords.y, false);
                Overlay.drawAt(canvas, marker, curScreenCoords.x - currentWorldWidth, curScreenCoords.y, false);
            }
        }
    }

    @Override
    protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
	    boolean hitTest = super.hitTest(item, marker, hitX, hitY);

	    if(!hitTest && mMapView != null) {
            // With world width W, testing hitX + W checks the copy drawn at itemX - W, and testing
            // hitX - W checks the copy drawn at itemX + W.
            int currentWorldWidth = (int) TileSystem.MapSize((int) mMapView.getProjection().getZoomLevel());
            hitTest = super.hitTest(item, marker, hitX + currentWorldWidth, hitY);

            if(!hitTest) {
                hitTest = super.hitTest(item, marker, hitX - currentWorldWidth, hitY);
            }
        }

	    return hitTest;
    }

    public void setOnItemGestureListener(org.osmdroid.views.overlay.ItemizedIconOverlay.OnItemGestureListener<Item> mOnItemGestureListener)
    {
	    this.mOnItemGestureListener = mOnItemGestureListener;
    }

    public Map<Integer, List<Item>> getItemsMap() {
        return itemsMap;
    }

    public void setItemsMap(Map<Integer, List<Item>> itemsMap) {
        this.itemsMap = itemsMap;
    }
}
