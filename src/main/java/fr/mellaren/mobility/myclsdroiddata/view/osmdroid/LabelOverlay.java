/*
 * Places text labels next to mobile positions and skips any label whose space collides with one
 * already placed. Positions arrive per mobile through setPositionsMap. drawSafe rebuilds the
 * layout only when the zoom level changes or after reset. For each position it projects it to map
 * pixels, asks the ILabelStyle for text and a preferred rectangle, and lets CLSLabelRenderer
 * accept or refuse that space. Accepted labels live in three parallel arrays and are redrawn every
 * frame. In old mode, each mobile's last-position rectangle, built with lastLabelStyle, also
 * blocks labels, so settings and that style must be set before drawing.
 */
package fr.mellaren.mobility.myclsdroiddata.view.osmdroid;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettingsReadOnly;
import fr.mellaren.mobility.myclsdroiddata.view.label.ILabelStyle;
import fr.mellaren.mobility.myclsdroiddata.view.map.CLSLabelRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import microsoft.mappoint.TileSystem;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.SafeDrawOverlay;
import org.osmdroid.views.safecanvas.ISafeCanvas;
import org.osmdroid.views.safecanvas.SafePaint;

public class LabelOverlay extends SafeDrawOverlay {
    private ILabelStyle labelStyle;
    private ILabelStyle lastLabelStyle;
    private IDisplayMobileSettingsReadOnly settings;
    private Map<Integer, List<PositionDB>> mPositionsMap;
    private boolean isOld;

    /**
     * Parallel arrays read from 0 to idx - 1 (text, anchor point, reserved rectangle). They are
     * sized to the total position count, so entries past idx stay null.
     */
    private String labelArray[];
    private Point positionArray[];
    private Rect spaceArray[];
    // Contains one rect per mobile
    private List<Rect> lastSpaceArray;
    private int idx;
    /**
     * Zoom level of the stored layout; reset sets it to 0 so that the next draw at any other zoom
     * rebuilds it.
     */
    private int lastZoomLevel;
    /**
     * Scratch objects reused for every position, which is why insertIntoArrays stores copies of
     * them.
     */
    private final Rect preferredSpace = new Rect();
    private final Point mapPositionPoint = new Point();
    private CLSLabelRenderer labelRenderer;

    public LabelOverlay(Context context, CLSLabelRenderer labelRenderer, ILabelStyle defaultLabelRender, boolean isOld) {
        super(new DefaultResourceProxyImpl(context));
        this.labelRenderer = labelRenderer;
        this.labelStyle = defaultLabelRender;
        this.isOld = isOld;

        init();
    }

    private void init() {
        setUseSafeCanvas(false);
    }

    @Override
    protected void drawSafe(ISafeCanvas canvas, MapView mapView, boolean shadow) {
        if (shadow)
            return;

        if (settings == null)
            return;

        if (mPositionsMap != null) {

            final MapView.Projection pj = mapView.getProjection();

            int zoomLevel = pj.getZoomLevel();
            SafePaint textFillPaint = labelStyle.getFillPaint();
            SafePaint textOutlinePaint = labelStyle.getStrokePaint();

            // In old mode the blocking rectangles are rebuilt from the current projection on every
            // draw, before the zoom check.
            if (isOld) {
                lastSpaceArray = new ArrayList<Rect>();
                addLastPositionsRect(pj);
            }

            // Map-pixel coordinates do not move when the map pans, so the layout only needs
            // redoing when the zoom changes.
            if (zoomLevel != lastZoomLevel) {

                lastZoomLevel = zoomLevel;

                // Count the number of positions to draw.
                int mobileCount = 0;
                for (Integer key : mPositionsMap.keySet()) {
                    mobileCount += mPositionsMap.get(key).size();
                }

                // Mobiles with 3 and 2 positions give arrays of 5; if the renderer refuses two
                // spaces, idx ends at 3 and three labels are drawn.
                labelArray = new String[mobileCount];
                positionArray = new Point[mobileCount];
                spaceArray = new Rect[mobileCount];

                // Is the zoom level high enough to display all mobiles labels ?
                boolean isExtendedDisplay = zoomLevel >= settings.getZoomLevel();

                // The renderer is cleared of earlier reservations and given the world width at
                // this zoom before any space is reserved.
                labelRenderer.reset();
                labelRenderer.setWorldWidth(TileSystem.MapSize(zoomLevel));

                labelStyle.setDisplayMobileSettings(settings);
                idx = 0;

                for (Integer key : mPositionsMap.keySet()) {
                    List<PositionDB> positions = mPositionsMap.get(key);
                    int pathLength = positions.size();

                    for (int i = 0; i < pathLength; i++) {

                        // Below the settings zoom level an old-mode overlay places no labels at
                        // all; the other mode ignores this threshold.
                        if (!isExtendedDisplay && isOld)
                            continue;

                        PositionDB positionDB = positions.get(i);

                        GeoPoint geoPoint = Helper.positionDBToGeoPoint(positionDB);

                        pj.toMapPixels(geoPoint, mapPositionPoint);

                        String label = labelStyle.convertToString(positionDB, i, pathLength);
                        // Empty text means the style gives this position no label.
                        if (label.length() <= 0)
                            continue;

                        // The preferred rectangle comes from the raw projected point, before
                        // mapPosition receives that same point as its output.
                        labelStyle.preferredSpace(positionDB, preferredSpace, label, mapPositionPoint, i, pathLength);
                        labelStyle.mapPosition(mapPositionPoint, mapPositionPoint.x, mapPositionPoint.y, i, pathLength);

                        if (isOld) {
                            // An old label that overlaps any mobile's last-position rectangle is
                            // dropped, even if the renderer would accept it.
                            if (intersectsLast(preferredSpace)) {
                                continue;
                            }
                        }

                        // A refused space skips the label without advancing idx.
                        if (!labelRenderer.reserveSpace(preferredSpace))
                            continue;

                        insertIntoArrays(idx, mapPositionPoint, preferredSpace, label);
                        idx++;
                    }
                }
            }
            // draw labels
            for (int index = 0; index < idx; ++index) {
                labelRenderer.drawLabel(canvas, labelArray[index], spaceArray[index], textFillPaint,
                        textOutlinePaint, positionArray[index], zoomLevel);
            }
        }
    }

    private void addLastPositionsRect(MapView.Projection projection) {
        // lastLabelStyle is used without a null check, so setLastLabelStyle must have been called
        // first.
        if (isOld)
            lastLabelStyle.setDisplayMobileSettings(settings);
        labelStyle.setDisplayMobileSettings(settings);
        // For each mobile, add the last position
        // Only the preferred space is needed
        for (Integer deviceId : mPositionsMap.keySet()) {
            List<PositionDB> positionDBs = mPositionsMap.get(deviceId);
            if (positionDBs.size() > 0) {
                // The first entry of each list counts as the mobile's last position and is
                // labelled as index 0 of a one-element path.
                PositionDB positionDB = positionDBs.get(0);
                String label = lastLabelStyle.convertToString(positionDB, 0, 1);
                Rect space = new Rect();
                GeoPoint geoPoint = Helper.positionDBToGeoPoint(positionDB);

                Point mapPosition = new Point();
                projection.toMapPixels(geoPoint, mapPosition);
                lastLabelStyle.preferredSpace(positionDB, space, label, mapPosition, 0, 1);
                lastSpaceArray.add(space);
            }
        }
    }

    /**
     * The static Rect.intersects leaves the stored rectangles whole for the next old label.
     */
    public boolean intersectsLast(Rect space) {
        // Reads the list built by addLastPositionsRect, so this only has meaning after an old-mode
        // draw; rectangles that merely share an edge do not count as intersecting.
        for (Rect lastSpace : lastSpaceArray) {
            if (Rect.intersects(lastSpace, space))
                return true;
        }
        return false;
    }

    private void insertIntoArrays(int idx, Point p, Rect space, String label) {
        // Copies are needed because preferredSpace and mapPositionPoint are overwritten for the
        // next position.
        spaceArray[idx] = new Rect(space);
        labelArray[idx] = label;
        positionArray[idx] = new Point(p);
    }

    public void setSettings(IDisplayMobileSettingsReadOnly settings) {
        this.settings = settings;
    }

    public Map<Integer, List<PositionDB>> getPositionsMap() {
        return mPositionsMap;
    }

    public void setPositionsMap(Map<Integer, List<PositionDB>> positionsMap) {
        this.mPositionsMap = positionsMap;
        // New positions invalidate the stored layout, so the next draw rebuilds it.
        reset();
    }

    public void reset() {
        lastZoomLevel = 0;
    }

    public void setLastLabelStyle(ILabelStyle lastLabelStyle) {
        this.lastLabelStyle = lastLabelStyle;
    }

    public ILabelStyle getLabelRender() {
        return labelStyle;
    }
}
