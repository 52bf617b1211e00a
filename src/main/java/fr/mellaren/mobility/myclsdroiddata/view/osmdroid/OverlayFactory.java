/*
 * Builds the osmdroid overlays for the map: position icons, the tap listener, path, shapes,
 * labels, WMS tile sources and the tiles overlay. Most builders get their Context through
 * contextRequestHandler, so setContextRequestHandler must be called before them. The Context
 * parameters of the icon builders are only null-checked and handed to the overlay. The per-mobile
 * icon builder gives each mobile's first position the last-position icon and the rest the other
 * icon, and records each item's index within its own list for the tap listener to report.
 */
package fr.mellaren.mobility.myclsdroiddata.view.osmdroid;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.jalrovel.delegates.Action2;
import com.jalrovel.delegates.Func;

import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.Icon;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.view.application.AndroidIconContext;
import fr.mellaren.mobility.myclsdroiddata.view.label.LastLabelStyle;
import fr.mellaren.mobility.myclsdroiddata.view.label.OtherLabelStyle;
import fr.mellaren.mobility.myclsdroiddata.view.map.CLSLabelRenderer;
import fr.mellaren.mobility.myclsdroiddata.view.map.IconView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;

public class OverlayFactory {

    /**
     * Supplies the Context on demand; getContext calls it with null every time.
     */
    private Func<Void, Context> contextRequestHandler;

    public CLSItemizedIconOverlay<PositionOverlayItem> createIconsOverlay(Map<Integer, List<PositionDB>> positionsMap,
                                                                          MapView osmapView, Context context,
                                                                          Icon lastIcon,
                                                                          Icon otherIcon,
                                                                          IDisplayMobileSettings mobileSettings) {
        CLSItemizedIconOverlay<PositionOverlayItem> layerOSM = null;
        // A null context yields a null overlay rather than an empty one.
        if (context != null) {
            IconView lastIconView = new IconView(lastIcon, new AndroidIconContext(getContext(), null, null, mobileSettings, false));
            IconView otherIconView = new IconView(otherIcon, new AndroidIconContext(getContext(), null, null, mobileSettings, true));
            List<PositionOverlayItem> items = new ArrayList<>();
            HashMap<Integer, List<PositionOverlayItem>> osmOverlayMap = new HashMap<>();

            for (Integer key : positionsMap.keySet()) {
                List<PositionOverlayItem> osmOverlayList = new ArrayList<>();
                // Every mobile gets a list in the map, even one with no positions or no created
                // items.
                osmOverlayMap.put(key, osmOverlayList);
                List<PositionDB> positions = positionsMap.get(key);
                if (positions != null && positions.size() != 0) {
                    boolean isLastPosition = true;
                    for (int i = 0; i < positions.size(); i++) {
                        PositionOverlayItem item = createOverlayItem(isLastPosition, positions.get(i), lastIconView, otherIconView);
                        // Positions without a mobile, or whose item constructor throws
                        // NullPointerException, are left out; the remaining items keep their
                        // original indices, such as 0 and 2 when position 1 is skipped.
                        if (item != null) {
                            items.add(item);
                            osmOverlayList.add(item);
                            // The index within this mobile's positions, which is what the tap
                            // callback reports.
                            item.index = i;
                        }
                        // The flag drops after the first position whether or not its item was
                        // created, so only index 0 can carry the last-position icon.
                        if (isLastPosition)
                            isLastPosition = false;
                    }

                }

            }
            // otherIconView's marker becomes the overlay's default drawable, and the settings'
            // zoom level is passed along with it.
            layerOSM = new CLSItemizedIconOverlay<>(items, otherIconView.getMarker(), context, mobileSettings.getZoomLevel());
            layerOSM.setItemsMap(osmOverlayMap);

        }
        return layerOSM;
    }

    public CLSItemizedIconOverlay<PositionOverlayItem> createIconsOverlay(List<PositionDB> positions,
                                                                          MapView osmapView, Context context,
                                                                          Drawable icon,
                                                                          int zoomLevel) {
        CLSItemizedIconOverlay<PositionOverlayItem> layerOSM = null;
        // Null or empty positions give a null overlay; otherwise every position gets an item
        // sharing the one drawable.
        if (context != null && positions != null && positions.size() != 0) {
            List<PositionOverlayItem> items = new ArrayList<>();
            for (PositionDB position : positions) {
                PositionOverlayItem item = createOverlayItem(position, icon);
                items.add(item);
            }

            layerOSM = new CLSItemizedIconOverlay<>(items, icon, context, zoomLevel);


        }
        return layerOSM;
    }

    private PositionOverlayItem createOverlayItem(PositionDB position, Drawable icon) {
        return new PositionOverlayItem(icon, position);
    }


    private PositionOverlayItem createOverlayItem(boolean isLastPosition, PositionDB position, IconView lastIconView, IconView otherIconView) {
        PositionOverlayItem item = null;
        if (position.getMobile() != null) {
            IconView iconView = isLastPosition ? lastIconView : otherIconView;
            if (iconView != null) {
                try {
                    item = new PositionOverlayItem(iconView, position, isLastPosition);
                } catch (NullPointerException e) {
                    item = null;
                }
            }
        }
        return item;
    }

    public ItemizedIconOverlay.OnItemGestureListener<PositionOverlayItem> createItemGestureListener(final int zoomLevel, final Action2<Integer, Integer> callback) {
        return new ItemizedIconOverlay.OnItemGestureListener<PositionOverlayItem>() {
            @Override
            public boolean onItemSingleTapUp(int index, PositionOverlayItem item) {
                // Uses item.index rather than the index argument, which counts across all mobiles;
                // returning true marks the tap as handled.
                callback.execute(item.getPosition().getMobile().getId(), item.index);
                return true;
            }

            @Override
            public boolean onItemLongPress(int index, PositionOverlayItem item) {
                // Long presses are left unhandled.
                return false;
            }
        };
    }


    public PositionPathOverlay createPathOverlay(Paint PaintPath) {

        // Only the paint's colour is passed on, not its other settings.
        PositionPathOverlay polyLineOverlay = new PositionPathOverlay(PaintPath.getColor(), getContext());

        return polyLineOverlay;

    }

    public LayerWMSTileSource createTileSource(LayerWMS layer) {
        // Zoom 1 to 21, 256-pixel tiles and the .png ending, with no resource name.
        return new LayerWMSTileSource(layer, null, 1, 21, 256, ".png");
    }

    public CLSTilesOverlay createTilesOverlay(int zoomLevel) {
        CLSTilesOverlay layerOSM = new CLSTilesOverlay(getContext());
        // The overlay starts disabled and draws nothing until it is enabled.
        layerOSM.setEnabled(false);

        return layerOSM;
    }

    public void setContextRequestHandler(Func<Void, Context> contextRequestHandler) {
        this.contextRequestHandler = contextRequestHandler;
    }

    public Func<Void, Context> getContextRequestHandler() {
        return contextRequestHandler;
    }

    private Context getContext() {
        return contextRequestHandler.execute(null);
    }

    public PathListOverlay createShapesOverlay() {
        PathListOverlay pathOverlay = new PathListOverlay(getContext());
        return pathOverlay;
    }

    public LabelOverlay createLabelOverlay(boolean isOld) {
        // Non-old overlays use LastLabelStyle and old ones OtherLabelStyle; an old overlay still
        // needs setLastLabelStyle before it draws, because LabelOverlay reads that style without a
        // check.
        return !isOld ?  new LabelOverlay(getContext(), new CLSLabelRenderer(), new LastLabelStyle(), isOld) : new LabelOverlay(getContext(), new CLSLabelRenderer(), new OtherLabelStyle(), isOld);
    }
}
