/*
 * A MapView that starts with an empty tile source and no data connection, and is then driven
 * through BindableProperty objects that its getters create on first use. Each property setter
 * pushes a bound value into an overlay built in init (background WMS source, up to three
 * additional WMS layers, position path, labels, shapes) or replaces the positions overlay. Several
 * setters then call updateOverlays, which rebuilds the draw list in a fixed order. The offline
 * flag is shared state: it decides whether the main tile provider and the additional layers may
 * use the data connection. init must run before any property is set, because the setters use the
 * overlays and the factory it creates.
 */
package fr.mellaren.mobility.myclsdroiddata.view.osmdroid;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.jalrovel.android.framework.mvvm.binding.BindableProperty;
import com.jalrovel.delegates.Func;

import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettingsReadOnly;
import fr.mellaren.mobility.myclsdroiddata.view.fragment.MapFragment;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.PathListVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class CLSMapView extends MapView {

    /**
     * Number of additional tile overlays created in init; layers passed to the additional-layers
     * property beyond this count are ignored.
     */
    private static final int MAX_ADDITIONAL_LAYERS = 3;
	
	private PathListOverlay shapesOverlay;
	private PositionPathOverlay positionsPathOverlay;
	private LabelOverlay lastLabelOverlay;
	private LabelOverlay otherLabelOverlay;
    private CLSItemizedIconOverlay<PositionOverlayItem> touchOverlayItemsOverlay;

    private boolean offline;
    private OverlayFactory overlayFactory;
	private List<CLSTilesOverlay> additionalLayers;
    private CLSItemizedIconOverlay<PositionOverlayItem> positionsOverlay;
    public MapFragment.TouchOverlay touchOverlay;
	private Handler handler = new Handler();
	
	private BindableProperty layerPropertyBackground;
	private BindableProperty shapesOverlayProperty;
    private BindableProperty positionsOverlaysProperty;
    private BindableProperty positionsPathOverlaysProperty;
	private BindableProperty positionsLabelOverlayProperty;
	private BindableProperty additionalLayersProperty;
    private BindableProperty offlineProperty;

	//Creates a tile provider backed by the empty tile source
    private static CLSTileProvider createEmptyTileSourceTileProvider(final Context context) {
        return new CLSTileProvider(context, EmptyTileSource.EMPTY_TILE_SOURCE);
    }
	
	public CLSMapView(Context context, int tileSize) {
		super(context, tileSize, new ResourceProxyImpl(context), createEmptyTileSourceTileProvider(context), null);
        // In the layout editor init is skipped, so the factory and overlays are never created
        // there.
        if (!isInEditMode())
            init();
    }

	public CLSMapView(Context context, int tileSize, ResourceProxy resourceProxy) {
		super(context, tileSize, resourceProxy, createEmptyTileSourceTileProvider(context), null);
        if (!isInEditMode())
            init();
	}

	public CLSMapView(Context context, AttributeSet attrs) {
		super(context, 256, new ResourceProxyImpl(context), createEmptyTileSourceTileProvider(context), null, attrs);
        if (!isInEditMode())
            init();
	}

	@Override
    public Handler getTileRequestCompleteHandler() {
        // A new handler is returned on each call; only tile-success messages lead to a redraw, and
        // postInvalidate lets that come from any thread.
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MapTile.MAPTILE_SUCCESS_ID) {
					CLSMapView.this.postInvalidate();
                }
            }
        };
    }

    private void init() {
        overlayFactory = new OverlayFactory();
        // The factory asks for the context through this callback whenever it needs one, and gets
        // this view's context.
        overlayFactory.setContextRequestHandler(new Func<Void, Context>() {
            @Override
            public Context execute(Void param) {
                return CLSMapView.this.getContext();
            }
        });
        additionalLayers = new ArrayList<CLSTilesOverlay>();
        for (int i = 0; i < MAX_ADDITIONAL_LAYERS; i++) {
            additionalLayers.add(overlayFactory.createTilesOverlay(i));
        }
        shapesOverlay = overlayFactory.createShapesOverlay();
        lastLabelOverlay = overlayFactory.createLabelOverlay(false);
        otherLabelOverlay = overlayFactory.createLabelOverlay(true);
        // The other-labels overlay takes the renderer of the last-label overlay to style the
        // latest labels.
        otherLabelOverlay.setLastLabelStyle(lastLabelOverlay.getLabelRender());
		positionsPathOverlay = overlayFactory.createPathOverlay(MapFragment.getPathPaint());
        // The map stays off the network until a background layer is bound; that setter then
        // enables the connection unless offline is set.
        setUseDataConnection(false);
    }

    public BindableProperty getLayerPropertyBackground() {
        if(layerPropertyBackground == null) {
            layerPropertyBackground = new BindableProperty() {

                private LayerWMS layerWMS;

                @Override
                public void setValue(Object value) {
                    layerWMS = (LayerWMS)value;
                    if(value!=null) {
                        // Old tiles are cleared, the new WMS source is set, the base and
                        // additional caches are cleared, and only then is the connection enabled
                        // according to offline.
                        getTileProvider().clearTileCache();
                        LayerWMSTileSource tileSource = overlayFactory.createTileSource(layerWMS);
                        setTileSource(tileSource);
                        clearCache();
                        getTileProvider().setUseDataConnection(!offline);
                    }
                    else {
						// A null layer turns the connection off and switches to the empty source,
						// leaving a blank background.
						setUseDataConnection(false);
						getTileProvider().setTileSource(EmptyTileSource.EMPTY_TILE_SOURCE);
                    }
                }

                @Override
                public Object getValue() {
                    return  layerWMS;
                }
            };
        }
        return layerPropertyBackground;
    }

    public BindableProperty getAdditionalLayersProperty() {
        if (additionalLayersProperty == null) {
            additionalLayersProperty = new BindableProperty() {
                @Override
                public void setValue(Object value) {
                    @SuppressWarnings("unchecked")
                    List<LayerWMS> additionalLayerWMSes = (List<LayerWMS>) value;
					int count = 0;
                    if (additionalLayerWMSes != null) {
						// stop is the smaller of the list size and the overlay count: 5 layers
						// enable overlays 0 to 2; 1 layer enables overlay 0, and overlays 1 and 2
						// are disabled below.
						int stop = additionalLayerWMSes.size();
						if(additionalLayers.size() < stop) {
							stop = additionalLayers.size();
						}
                        for (int i = 0; i < stop; i++) {
                            additionalLayers.get(i).getTileProvider().setTileSource(overlayFactory.createTileSource(additionalLayerWMSes.get(i)));
							additionalLayers.get(i).getTileProvider().clearTileCache();
							additionalLayers.get(i).setEnabled(true);
							count++;
                        }
						for(CLSTilesOverlay tilesOverlay: additionalLayers) {
							tilesOverlay.clearCache();
						}
                    }

					// Disable the layers that received no source
					int count2 = additionalLayers.size();
					// With a null list count stays 0, so every additional layer is disabled and
					// set to the empty source.
					for (int i = count; i < count2; i++) {
						additionalLayers.get(i).setEnabled(false);
						additionalLayers.get(i).getTileProvider().setTileSource(EmptyTileSource.EMPTY_TILE_SOURCE);
                    }
                }

                @Override
                public Object getValue() {
                    return null;
                }
            };
        }
        return additionalLayersProperty;
    }

    public BindableProperty getPositionsPathOverlaysProperty() {
        if (positionsPathOverlaysProperty == null) {
            positionsPathOverlaysProperty = new BindableProperty() {
                @Override
                public void setValue(Object value) {
                    // The path paint is read from MapFragment again on each set, and the value is
                    // taken as positions grouped by integer key.
                    Paint pathPaint = MapFragment.getPathPaint();
					positionsPathOverlay.setPaint(pathPaint);
                    @SuppressWarnings("unchecked")
                    Map<Integer, List<PositionDB>> itemsMap = (Map<Integer, List<PositionDB>>) value;
					positionsPathOverlay.setPoints(itemsMap);
                    updateOverlays();
                }

                @Override
                public Object getValue() {
                    return null;
                }
            };
        }
        return positionsPathOverlaysProperty;
    }

	public BindableProperty getLabelOverlayProperty() {
		if (positionsLabelOverlayProperty == null) {
			positionsLabelOverlayProperty = new BindableProperty() {
				@Override
				public void setValue(Object value) {
					@SuppressWarnings("unchecked")
					Map<Integer, List<PositionDB>> itemsMap = (Map<Integer, List<PositionDB>>) value;
					// Each key's first position goes to lastPositions and its full list to
					// otherPositions, e.g. key 7 with [a,b,c] gives last {7:[a]} and other
					// {7:[a,b,c]}; an empty list puts the key only in otherPositions. A null value
					// leaves both label overlays unchanged but still rebuilds the overlays.
					Map<Integer, List<PositionDB>> lastPositions = new HashMap<Integer, List<PositionDB>>();
					Map<Integer, List<PositionDB>> otherPositions = new HashMap<Integer, List<PositionDB>>();
					if (itemsMap != null) {
						Iterator<Integer> iterator = itemsMap.keySet().iterator();
						while (iterator.hasNext()) {
							Integer cle = iterator.next();
							List<PositionDB> list = itemsMap.get(cle);
							List<PositionDB> all = new ArrayList<PositionDB>();
							int count = list.size();
							for(int i = 0; i < count; ++i) {
								PositionDB position = list.get(i);
								if(i==0) {
									List<PositionDB> first = new ArrayList<PositionDB>();
									first.add(position);
									lastPositions.put(cle, first);
								}
								all.add(position);
							}
							otherPositions.put(cle, all);
						}
						lastLabelOverlay.setPositionsMap(lastPositions);
						otherLabelOverlay.setPositionsMap(otherPositions);
					}
					updateOverlays();
				}

				@Override
				public Object getValue() {
					return null;
				}
			};
		}
		return positionsLabelOverlayProperty;
	}

    public BindableProperty getPositionsOverlaysProperty() {
        if (positionsOverlaysProperty == null) {
            positionsOverlaysProperty = new BindableProperty() {

                @Override
                public void setValue(Object value) {
                    // The bound value is the overlay itself; the one it replaces is dropped and
                    // detached by the next updateOverlays.
                    positionsOverlay = (CLSItemizedIconOverlay<PositionOverlayItem>) value;
                    updateOverlays();
                }

                @Override
                public Object getValue() {
                    return null;
                }
            };
        }
        return positionsOverlaysProperty;
    }
	
	public BindableProperty getShapesOverlayProperty() {
		if (shapesOverlayProperty == null) {
			shapesOverlayProperty =  new BindableProperty() {

                @Override
                public void setValue(Object value) {
                    // Shapes only trigger a redraw here; their place in the stack, which depends
                    // on containsPoints, changes at the next updateOverlays.
                    shapesOverlay.setDataContext((PathListVM) value);
                    postInvalidate();
                }

                @Override
                public Object getValue() {
                    return null;
                }
            };
		}
		return shapesOverlayProperty;
	}

    /**
     * idPosition is an index into the truck's item list. An unknown truck clears the focus, and an
     * index out of range leaves the focus as it was. The map is animated to the point only when it
     * lies on or outside the edges of the visible bounding box.
     */
    public void setSelectedPosition(int idTruck, int idPosition) {
        if(positionsOverlay!=null) {
            if(positionsOverlay.getItemsMap().containsKey(idTruck)) {
				List<PositionOverlayItem> positions = positionsOverlay.getItemsMap().get(idTruck);
                if(positions.size()>idPosition) {
                    PositionOverlayItem position = positions.get(idPosition);

                    GeoPoint centerPosition = position.getPoint();

                    BoundingBoxE6 bodBoxE6 = getProjection().getBoundingBox();

                    positionsOverlay.setFocus(position);

                    if(centerPosition.getLatitudeE6()>=bodBoxE6.getLatNorthE6() || centerPosition.getLatitudeE6()<=bodBoxE6.getLatSouthE6()
                            || centerPosition.getLongitudeE6()<=bodBoxE6.getLonWestE6() || centerPosition.getLongitudeE6()>=bodBoxE6.getLonEastE6()) {

                        getController().animateTo(centerPosition);
                    }
                }
            }
            else {
                positionsOverlay.setFocus(null);
            }
        }
        invalidate();
    }

	protected void updateOverlays() {
		// Overlays are added from bottom to top: additional tile layers, then the touch overlays
		// and shapes while shapes hold no points, then path, other labels, positions and last
		// label, with shapes on top once they contain points. A shapes overlay with points
		// therefore hides both touch overlays.
		final List<Overlay> newOverlays = new ArrayList<Overlay>();
        if (additionalLayers != null) {
            newOverlays.addAll(additionalLayers);
        }
		if (touchOverlay != null && shapesOverlay!=null && !shapesOverlay.containsPoints()) {
			newOverlays.add(touchOverlay);
		}
        if (touchOverlayItemsOverlay != null && shapesOverlay!=null && !shapesOverlay.containsPoints()) {
            newOverlays.add(touchOverlayItemsOverlay);
        }
		if (shapesOverlay!=null && !shapesOverlay.containsPoints()) {
			newOverlays.add(shapesOverlay);
		}
		if (positionsPathOverlay != null) {
			newOverlays.add(positionsPathOverlay);
		}
		if(otherLabelOverlay != null) {
			newOverlays.add(otherLabelOverlay);
		}
		if(positionsOverlay != null) {
			newOverlays.add(positionsOverlay);
		}
		if(lastLabelOverlay != null) {
			newOverlays.add(lastLabelOverlay);
		}
		if(shapesOverlay!=null && shapesOverlay.containsPoints()) {
			newOverlays.add(shapesOverlay);
		}
		// Overlays that are not in the new list get onDetach before the list is replaced; overlays
		// that stay are kept without detaching.
		for (Overlay overlay : getOverlays()) {
			if (!newOverlays.contains(overlay)) {
				overlay.onDetach(null);
			}
		}
		getOverlays().clear();
		getOverlays().addAll(newOverlays);
		// The invalidate is posted to the handler created with the view, so it runs on that
		// handler's thread after the list swap.
		handler.post(new Runnable() {

            @Override
            public void run() {
                invalidate();
            }
        });
	}

	public void clearCache() {
		getTileProvider().clearTileCache();
		if (additionalLayers != null) {
			for (CLSTilesOverlay overlay : additionalLayers) {
				overlay.clearCache();
			}
		}
	}

    public BindableProperty getOfflineProperty() {
        if (offlineProperty == null) {
            offlineProperty = new BindableProperty() {
                @Override
                public void setValue(Object value) {
                    Boolean offline = (Boolean) value;
                    // Only an actual change of the flag updates the providers.
                    if (offline != CLSMapView.this.offline) {
                        CLSMapView.this.offline = offline;
                        updateOfflineStatus();
                    }
                }

                @Override
                public Object getValue() {
                    return offline;
                }
            };
        }
        return offlineProperty;
    }

    protected void updateOfflineStatus() {
        // The same flag is applied to the base provider and to every additional layer.
        getTileProvider().setUseDataConnection(!offline);
        if (additionalLayers != null) {
        for (CLSTilesOverlay tilesOverlays : additionalLayers) {
                tilesOverlays.setUseDataConnection(!offline);
            }
        }
    }

    public CLSItemizedIconOverlay<PositionOverlayItem> getTouchOverlayItemsOverlay() {
        return touchOverlayItemsOverlay;
    }

    public void setTouchOverlayItemsOverlay(CLSItemizedIconOverlay<PositionOverlayItem> touchOverlayItemsOverlay) {
        // The guard only skips reassigning the same overlay; updateOverlays runs in both cases.
        if(touchOverlayItemsOverlay!=this.touchOverlayItemsOverlay) {
            this.touchOverlayItemsOverlay = touchOverlayItemsOverlay;
        }
        updateOverlays();
    }

	/**
	 * The settings reach only the two label overlays, and only after init has created them.
	 */
	public void setSettings(IDisplayMobileSettingsReadOnly displaySettings) {
		if (lastLabelOverlay != null) {
			lastLabelOverlay.setSettings(displaySettings);
		}
		if(otherLabelOverlay != null) {
			otherLabelOverlay.setSettings(displaySettings);
		}
	}
}
