/*
 * A map marker for one stored position, titled with the position's mobile name and with an empty
 * snippet. Built from an IconView, it takes that view's marker and highlight drawable and is
 * centred on the point. getMarker then returns the highlight drawable when osmdroid asks for the
 * focused state.
 */
package fr.mellaren.mobility.myclsdroiddata.view.osmdroid;

import android.graphics.drawable.Drawable;

import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.view.map.IconView;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class PositionOverlayItem extends OverlayItem{


    private PositionDB position;
    /**
     * Drawable returned for the focused state; set only by the IconView constructors.
     */
    protected Drawable mBlurMarker;
    public int index;
    private boolean currentPosition;

    public PositionDB getPosition() {
        return position;
    }


    public PositionOverlayItem(final IconView iconView,final PositionDB p)
    {
        // No uid and an empty snippet; the geo point comes from the position through Helper.
        this(null, p.getMobile().getName(), "", Helper.positionDBToGeoPoint(p));
        setIconView(iconView);
        this.position = p;
    }

    public PositionOverlayItem(final IconView iconView,final PositionDB p, boolean isCurrentPosition)
    {
        this(iconView, p);
        setCurrentPosition(isCurrentPosition);
    }

    public PositionOverlayItem(final Drawable marker, final PositionDB p)
    {
        // Unlike the IconView constructors, this one sets no highlight drawable and no hotspot, so
        // focus returns a null highlight and the default hotspot applies.
        this(null, p.getMobile().getName(), "", Helper.positionDBToGeoPoint(p));
        this.position = p;
        setMarker(marker);
    }


    private void setIconView(final IconView iconView) {
        setMarker(iconView.getMarker());
        setHighlightMarker(iconView.getHighlightBitmap());
        setMarkerHotspot(HotspotPlace.CENTER);
    }

	private PositionOverlayItem(final String aUid, final String aTitle, final String aSnippet, final GeoPoint aGeoPoint) {
		super(aUid, aTitle, aSnippet, aGeoPoint);
	}

	@Override
    public Drawable getMarker(final int stateBitset) {
        // Compares the whole bitset for equality, so only the state with exactly the focused bit
        // set gets the highlight drawable.
        if  (stateBitset == OverlayItem.ITEM_STATE_FOCUSED_MASK)
            return mBlurMarker;
        else
            return super.getMarker(stateBitset);
    }

    private void setHighlightMarker(final Drawable pMarker) {
        mBlurMarker = pMarker;
	}

    public boolean isCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(boolean currentPosition) {
        this.currentPosition = currentPosition;
    }
}
