/*
 * Hosts an osmdroid map screen whose overlays and info bubble follow a MapVM view model through
 * one-way bindings. onCreate builds request callbacks and a positions-to-overlay converter,
 * onCreateView inflates the map, and onActivityCreated creates the view model, the long-press
 * TouchOverlay, the zoom listener and the zoom bar. onResume restores the saved centre and zoom,
 * binds the view to the view model and starts a redraw every five seconds. onPause stops the
 * redraw, unbinds and saves the centre and zoom to the display settings. The view model calls back
 * into the fragment through the request fields it is given.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.binding.BindableProperty;
import com.jalrovel.android.framework.mvvm.binding.Binding;
import com.jalrovel.android.framework.mvvm.binding.BindingModeEnum;
import com.jalrovel.android.utils.DialogHelper;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.Action2;
import com.jalrovel.delegates.Func;
import com.jalrovel.delegates.IValueConverter;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.model.settings.bean.TrajectorieStyle;
import fr.mellaren.mobility.myclsdroiddata.view.VerticalSeekBar;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.map.BubbleView;
import fr.mellaren.mobility.myclsdroiddata.view.map.DefaultPathStyle;
import fr.mellaren.mobility.myclsdroiddata.view.map.IconView;
import fr.mellaren.mobility.myclsdroiddata.view.map.MeasurePathCircleStyle;
import fr.mellaren.mobility.myclsdroiddata.view.map.MeasurePathStyle;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.CLSItemizedIconOverlay;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.CLSMapView;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.CLSPreloadTiles;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.OverlayFactory;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.constant.ShapeTypeEnum;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.DistanceInfoSelectionVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.IStyle;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.PathFactory;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.PathListVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.IMapInfoSelectionVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapSequenceInfoSelectionVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.SimplePositionInfoVM;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.contributor.util.RecordedGeoPoint;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class MapFragment extends Fragment {

    /**
     * Delay in milliseconds between map redraws, used for the first post in onResume and for each
     * repost inside updateView.
     */
    private static final long MILLISECONDS_TILL_UPDATE = 5000;
    public int scrWidth;
    public int scrHeight;
    protected IconView currentPositionPicto;
    protected IconView oldPositionPicto;
    /**
     * Static, so the field is shared by every instance of this fragment class, and each
     * onCreateView overwrites it.
     */
    private static View mainView;
    private MapVM viewModel;
    private CLSMapView mMapView;
    private IValueConverter convertPositionsToOverlays;
    private BindableProperty bubbleViewProperty;
    private ViewGroup bubbleContainer;
    /**
     * Created lazily by the bubble property's setValue, and reset to null when the bubble needs a
     * different layout.
     */
    private BubbleView bubble = null;
    /**
     * True from onResume to onPause; updateView stops reposting itself once this is false.
     */
    private boolean mIsRunning;
    private Handler viewHandler = new Handler();
    private Runnable updateView = null;
    /**
     * Returns the hosting activity and throws NullPointerException when the fragment is detached.
     * It is handed to the overlay factory and the confirm-dialog helper.
     */
    private Func<Void, Context> contextRequest;
    private OverlayFactory overlayFactory;
    private Action2<Integer, Integer> selectPositionRequest;
    private Action<GeoPoint> centerRequest;
    private Action<Void> zoomBarIsVisibleRequest;
    private Action<List<PositionDB>> autoZoomRequest;
    private Action<Void> clearCacheRequest;
    private VerticalSeekBar mZoomBar;
    private ImageButton mZoomInButton, mZoomOutButton;
    private TextView mZoomInfo;
    private RelativeLayout mZoomBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Invalidates the map and then reposts itself, so the single post in onResume keeps a
        // five-second redraw loop going. onPause removes any pending post and clears mIsRunning,
        // so a run that is already executing does not repost.
        updateView = new Runnable() {

            @Override
            public void run() {
                if (mIsRunning) {
                    if (mMapView != null) {
                        mMapView.invalidate();

                    }
                    if (updateView != null) {
                        viewHandler.postDelayed(updateView, MILLISECONDS_TILL_UPDATE);
                    }
                }
            }
        };

        // These only fill fields. initViewModel and bindView read them later, so they must exist
        // before the view model is created in onActivityCreated.
        initRequestHandlers();
        initConverters();
        super.onCreate(savedInstanceState);
    }

    private void initConverters() {
        // Turns the view model's "positions" map into a single icon overlay for the map's
        // positions-overlay property. Only the forward direction is used, because the binding is
        // one-way.
        convertPositionsToOverlays = new IValueConverter() {
            @Override
            public Object convertTo(Object value) {
                CLSItemizedIconOverlay result = null;

                // The empty map is replaced when a value arrives; a null value leaves the result
                // null, so the bound property receives null.
                Map<Integer, List<PositionDB>> positions = new LinkedHashMap<Integer, List<PositionDB>>();

                if (value != null) {
                    positions = (Map<Integer, List<PositionDB>>) value;
                    // Needs overlayFactory, which initViewModel creates, and the view model's
                    // current and old icons, so it works only after the view model exists.
                    result = overlayFactory.createIconsOverlay(positions, mMapView, getActivity(),
                            viewModel.getCurrentIcon(), viewModel.getOldIcon(), CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings());

                    if (result != null) {
                        // A tap on an icon reports its mobile id and position id to
                        // viewModel.selectPosition. The factory gets 0 here, while the long-press
                        // marker passes 1.
                        result.setOnItemGestureListener(overlayFactory.createItemGestureListener(0, new Action2<Integer, Integer>() {
                            @Override
                            public void execute(Integer mobileId, Integer positionId) {
                                if (viewModel != null) {
                                    viewModel.selectPosition(mobileId, positionId);
                                }
                            }
                        }));
                    }
                }
                return result;
            }

            @Override
            public Object convertBack(Object value) {
                // One-way bindings never call this, so reaching it always throws.
                throw new UnsupportedOperationException("conversion not supported");
            }
        };
    }

    private void initRequestHandlers() {
        contextRequest = new Func<Void, Context>() {
            @Override
            public Context execute(Void aVoid) {
                FragmentActivity context = getActivity();
                if (context == null) {
                    throw new NullPointerException("Context is null");
                }
                return context;
            }
        };

        // The view model marks a selected position on the map through this callback; it does
        // nothing while no map view exists.
        selectPositionRequest = new Action2<Integer, Integer>() {
            @Override
            public void execute(Integer mobileId, Integer positionId) {
                if (mMapView != null) {
                    mMapView.setSelectedPosition(mobileId, positionId);
                }
            }
        };

        // Scrolls the map to the point with animation; info bubbles also use it through
        // setCenterRequest.
        centerRequest = new Action<GeoPoint>() {
            @Override
            public void execute(GeoPoint point) {
                if (mMapView != null) {
                    mMapView.getController().animateTo(point);
                }
            }
        };

        // Lets the view model clear the map's cache; onStop does the same directly.
        clearCacheRequest = new Action<Void>() {

            @Override
            public void execute(Void arg) {
                if (mMapView != null) {
                    mMapView.clearCache();
                }
            }
        };

        // Lets the view model re-run zoomBarVisibility after its slider setting changes.
        zoomBarIsVisibleRequest = new Action<Void>() {

            @Override
            public void execute(Void arg) {
                zoomBarVisibility();
            }
        };


        // Set on the view model in onResume and cleared in onPause, so auto zoom runs only while
        // the fragment is resumed.
        autoZoomRequest = new Action<List<PositionDB>>() {

            @Override
            public void execute(final List<PositionDB> arg) {
                // zoomToSpan measures the map: before its first layout the map spans nothing and
                // osmdroid loops forever, so the zoom waits until the map is laid out.
                if (mMapView != null) {
                    mMapView.post(new Runnable() {
                        @Override
                        public void run() {
                            autoCenterAndZoom(arg);
                        }
                    });
                }
            }
        };

        // Sets a static factory on PathFactory, so it applies to every path created after this
        // point. The measure style reads the activity's resources and therefore needs the fragment
        // attached when a measure path is made.
        PathFactory.defaultStyleFactory = new Func<ShapeTypeEnum, IStyle>() {

            @Override
            public IStyle execute(ShapeTypeEnum shapeType) {
                if (shapeType == ShapeTypeEnum.MeasureTool)
                    return new MeasurePathStyle(getActivity().getResources());
                else if (shapeType == ShapeTypeEnum.Circle)
                    return new MeasurePathCircleStyle();
                else
                    return new DefaultPathStyle();
            }
        };
    }

    /**
     * Auto center and Auto Zoom ( Auto center position / Auto Center and Zoom)
     */
    public void autoCenterAndZoom(List<PositionDB> values) {
        // Reads the automatic zoom setting on each call. When it is disabled, or the list is null
        // or empty, the map stays as it is.
        IDisplayMobileSettings mSetting = CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings();
        SettingsAppAllEnums.AutomaticZoomSettingsAppEnum mZoomSetting = mSetting.getAutomaticZoom();

        if (mZoomSetting != SettingsAppAllEnums.AutomaticZoomSettingsAppEnum.AUTOMATIC_ZOOM_DISABLED) {
            if (mMapView != null && values != null && !values.isEmpty()) {

                // A single point has no span to fit. In center-and-zoom mode it jumps to the map's
                // maximum zoom, and in any enabled mode it animates to the point.
                if (values.size() == 1) {
                    GeoPoint gp = Helper.positionDBToGeoPoint(values.get(0));
                    if (mZoomSetting == SettingsAppAllEnums.AutomaticZoomSettingsAppEnum.AUTOMATIC_ZOOM_CENTER_AND_ZOOM)
                        this.mMapView.getController().setZoom(this.mMapView.getMaxZoomLevel());
                    this.mMapView.getController().animateTo(gp);
                } else {
                    // Each position becomes a point in microdegrees (E6) so a bounding box can be
                    // computed over all of them.
                    ArrayList<RecordedGeoPoint> listGeoPoints = new ArrayList<RecordedGeoPoint>();

                    for (PositionDB p : values) {
                        GeoPoint gp = Helper.positionDBToGeoPoint(p);
                        RecordedGeoPoint rgp = new RecordedGeoPoint(gp.getLatitudeE6(), gp.getLongitudeE6());
                        listGeoPoints.add(rgp);
                    }

                    // Example: positions at latitude 48.0 and 49.0 give a box centred on 48.5. The
                    // map fits the box only in center-and-zoom mode, but it always animates to the
                    // centre.
                    BoundingBoxE6 bb = BoundingBoxE6.fromGeoPoints(listGeoPoints);
                    if (mZoomSetting == SettingsAppAllEnums.AutomaticZoomSettingsAppEnum.AUTOMATIC_ZOOM_CENTER_AND_ZOOM)
                        this.mMapView.getController().zoomToSpan(bb);
                    this.mMapView.getController().animateTo(bb.getCenter());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view model left from an earlier view is disposed here, and onActivityCreated creates a
        // new one because the field is now null.
        if (viewModel != null) {
            viewModel.dispose();
            viewModel = null;
        }

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mainView = inflater.inflate(R.layout.fragment_map, container, false);
        mMapView = (CLSMapView) mainView.findViewById(R.id.mapview);
        bubbleContainer = (ViewGroup) mainView.findViewById(R.id.bubble_container);
        return mainView;
    }

    public CLSMapView getMapView() {
        return mMapView;
    }

    private void initViewModel() {
        // Runs only while attached and when no view model exists. overlayFactory is created here
        // too, so the converter and TouchOverlay depend on this call having run.
        if (getActivity() != null && viewModel == null) {
            IDaoFactory daoFactory = CLSApplication.getInstance().getDaoFactory();

            overlayFactory = new OverlayFactory();
            overlayFactory.setContextRequestHandler(contextRequest);

            // Receives mMapView, so this must run after onCreateView, which holds when it is
            // called from onActivityCreated.
            viewModel = new MapVM(this.getContext(), daoFactory.getDisplayMobileSettings(), daoFactory.getDaoLayers(),
                    daoFactory.getDaoMobiles(), daoFactory.getDaoPositions(), mMapView);
            // The view model's confirm dialogs get their context through contextRequest.
            viewModel.setConfirmActionRequest(DialogHelper.getConfirmActionRequest(this.contextRequest));
            viewModel.clearCacheRequest = this.clearCacheRequest;
            viewModel.centerRequest = this.centerRequest;
            viewModel.selectPositionRequest = this.selectPositionRequest;

            viewModel.setZoomBarIsVisibleRequest(this.zoomBarIsVisibleRequest);
            // A new, empty path list is given to the view model, and bindView binds it to the
            // map's shapes overlay.
            PathListVM pathListVm = new PathListVM();

            viewModel.setPathListVM(pathListVm);


        }
    }

    @Override
    public Context getContext() {
        // Returns the activity, or null while detached, without throwing.
        Context result = null;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            result = activity;
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    private void bindView(MapVM vm) {
        try {
            if (vm != null) {
                // Bindings name view-model properties by string. A missing property throws
                // NoSuchMethodException, which is caught below, and every binding after the
                // failing one stays unset.
                this.mMapView.getLayerPropertyBackground().setBinding(Binding.createBinding(vm, "layerBackground", LayerWMS.class, BindingModeEnum.OneWay));
                this.mMapView.getAdditionalLayersProperty().setBinding(Binding.createBinding(vm, "additionalLayers", List.class, BindingModeEnum.OneWay));
                // The same "positions" property feeds three map properties: path overlays, labels
                // and, through the converter, the icon overlay.
                this.mMapView.getPositionsPathOverlaysProperty().setBinding(Binding.createBinding(vm, "positions", Map.class, BindingModeEnum.OneWay, null));
                this.mMapView.getLabelOverlayProperty().setBinding(Binding.createBinding(vm, "positions", Map.class, BindingModeEnum.OneWay));
                this.mMapView.getPositionsOverlaysProperty().setBinding(Binding.createBinding(vm, "positions", CLSItemizedIconOverlay.class, BindingModeEnum.OneWay, this.convertPositionsToOverlays));
                // The selection bubble is bound to "currentInfoSelection" through the lazily built
                // property below.
                this.getBubbleViewProperty().setBinding(Binding.createBinding(vm, "currentInfoSelection", IMapInfoSelectionVM.class, BindingModeEnum.OneWay));
                this.mMapView.getShapesOverlayProperty().setBinding(Binding.createBinding(vm, "pathListVM", PathListVM.class, BindingModeEnum.OneWay));
                this.mMapView.getOfflineProperty().setBinding(Binding.createBinding(vm, "offline", boolean.class, BindingModeEnum.OneWay));
                this.mMapView.setSettings(CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings());
            } else {
                this.mMapView.getLayerPropertyBackground().setBinding(null);
                this.mMapView.getAdditionalLayersProperty().setBinding(null);
                this.mMapView.getPositionsPathOverlaysProperty().setBinding(null);
                this.mMapView.getLabelOverlayProperty().setBinding(null);
                this.mMapView.getPositionsOverlaysProperty().setBinding(null);
                this.getBubbleViewProperty().setBinding(null);
                this.mMapView.getShapesOverlayProperty().setBinding(null);
                this.mMapView.getOfflineProperty().setBinding(null);
                this.mMapView.setSettings(null);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        mIsRunning = true;
        // The saved center and zoom are applied on every resume and override the position the map
        // had before. This comes before the bindings: binding the background layer sets the map's
        // zoom again, and the zoom bar then records that zoom as the saved one.
        restoreMapPosition();
        if (viewModel != null) {
            // The auto zoom callback and position provider are attached only while resumed;
            // onPause detaches both.
            viewModel.setAutoZoomRequest(this.autoZoomRequest);
            viewModel.setPositionProvider(CLSApplication.getInstance().getPositionProvider());
            viewModel.resume();
            bindView(viewModel);
        }

        // Reads viewModel.isVisibleSliderZoomBar, so a view model must exist by this point.
        zoomBarVisibility();
        super.onResume();
        // Starts the five-second redraw loop; mIsRunning was set first, so the runnable keeps
        // reposting.
        viewHandler.postDelayed(updateView, MILLISECONDS_TILL_UPDATE);
    }

    @Override
    public void onPause() {
        // Cleared before removeCallbacks, so a run already in progress does not post again.
        mIsRunning = false;
        viewHandler.removeCallbacks(updateView);
        if (viewModel != null) {
            viewModel.setAutoZoomRequest(null);
            viewModel.setPositionProvider(null);
            viewModel.pause();
            // The view model is paused and unbound before the position is saved below.
            bindView(null);
        }
        saveMapPosition();
        super.onPause();
    }

    private void saveMapPosition() {
        if (mMapView != null) {
            // The saved centre is the geographic point under the middle pixel of the map view.
            IGeoPoint center = mMapView.getProjection().fromPixels(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
            int zoom = mMapView.getProjection().getZoomLevel();
            // zoom levels 0 and 1 are raised by one
            if (zoom == 0 || zoom == 1)
                zoom++;
            // Example: zoom 1 is stored as 2 and zoom 5 as 5. The centre, the zoom and save() go
            // to the shared display settings.
            IDisplayMobileSettings settings = CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings();
            settings.setLastPosition(center);
            settings.setLastZoomLevel(zoom);
            settings.save();
        }
    }

    private void restoreMapPosition() {
        // Settings are read even when no map view exists, but they are applied only to an existing
        // map.
        IDisplayMobileSettings settings = CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings();
        IGeoPoint position = settings.getLastPosition();
        int zoom = settings.getLastZoomLevel();
        if (mMapView != null) {
            // zoom levels 0 and 1 are raised by one
            if (zoom == 0 || zoom == 1)
                zoom++;
            // The zoom goes first: setCenter places the centre in pixels of the current zoom, and
            // a new map is at zoom 0, where a pixel spans more than a degree.
            mMapView.getController().setZoom(zoom);
            mMapView.getController().setCenter(position);
        }
    }


    @Override
    public void onStop() {

        if (mMapView != null) {
            // Each stop clears the map's cache, so it is rebuilt after the fragment is started
            // again.
            mMapView.clearCache();
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        if (viewModel != null) {
            viewModel.dispose();
            viewModel = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public BindableProperty getBubbleViewProperty() {
        // Built once and kept. bindView binds it to "currentInfoSelection", and TouchOverlay sets
        // selections that reach it through the view model.
        if (bubbleViewProperty == null) {
            bubbleViewProperty = new BindableProperty() {

                // Starts at 0, so the first non-null selection always re-inflates. Example: a null
                // selection first inflates bubble_info while this stays 0; a later bubble_info
                // selection sees 0 ≠ layout and replaces that bubble.
                private int currentLayout = 0;

                @Override
                public Object getValue() {
                    return bubble;
                }

                @Override
                public void setValue(Object value) {
                    if (bubbleContainer != null) {
                        IMapInfoSelectionVM selection = (IMapInfoSelectionVM) value;
                        // Every selection change, null included, removes the long-press marker
                        // items currently on the map.
                        if (mMapView.getTouchOverlayItemsOverlay() != null) {
                            mMapView.getTouchOverlayItemsOverlay().removeAllItems();
                        }

                        int layout = R.layout.bubble_info;
                        // Distance selections use a scrolling layout, and every other selection
                        // uses the standard bubble.
                        if (selection instanceof DistanceInfoSelectionVM)
                            layout = R.layout.distance_scrolling_view;

                        // A null selection never switches the layout; the existing bubble is kept
                        // and only hidden below.
                        if ((selection != null) && (currentLayout != layout)) {
                            currentLayout = layout;
                            bubbleContainer.removeAllViews();
                            bubble = null;
                        }

                        if (bubble == null) {
                            // The bubble is inflated into the container hidden, and show() below
                            // reveals it when a selection exists.
                            bubble = (BubbleView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, bubbleContainer, false);
                            bubbleContainer.addView(bubble);
                            bubble.setVisibility(View.GONE);
                        }

                        if (selection != null) {
                            bubble.show();
                            bubble.setDataContext(selection);
                        } else {
                            bubble.hide(false);
                            bubble.setDataContext(null);
                        }
                    }
                }
            };
        }

        return bubbleViewProperty;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The screen size and the map are stored in static fields of CLSPreloadTiles, so they are
        // shared by everything that reads that class.
        CLSPreloadTiles.scrWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        CLSPreloadTiles.scrHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        CLSPreloadTiles.map = mMapView;

        // The map view holds the long-press overlay in a public field.
        TouchOverlay touchOverlay = new TouchOverlay(getActivity());
        mMapView.touchOverlay = touchOverlay;


        mMapView.setMultiTouchControls(true);
        // Created here rather than in onCreate because it needs both the activity and mMapView.
        if (viewModel == null) {
            initViewModel();
        }

        mMapView.setMinZoomLevel(getActivity().getResources().getInteger(R.integer.min_zoom_value));


        // On each zoom event the zoom box fades in for 750 ms, the end of the fade-in starts a
        // 2000 ms fade-out, and the fade-out's end hides the box.
        mMapView.setMapListener(new MapListener() {

            @Override
            public boolean onZoom(ZoomEvent arg0) {
                if (mZoomInfo != null && mZoomBox != null) {
                    Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.shadow_fade_in);
                    Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.shadow_fade_out);

                    fadeOut.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            // Alpha 0 and GONE leave the box invisible and taking no space until
                            // the next zoom.
                            mZoomBox.setAlpha(0);
                            mZoomBox.setVisibility(View.GONE);

                        }
                    });
                    fadeIn.setDuration(750);
                    fadeOut.setDuration(2000);
                    fadeIn.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {
                            mZoomBox.setVisibility(View.VISIBLE);
                            mZoomBox.setAlpha(1);
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            mZoomBox.startAnimation(fadeOut);
                        }
                    });

                    mZoomInfo.setText(getString(R.string.zoom_level_info_label, arg0.getZoomLevel()));
                    mZoomBox.startAnimation(fadeIn);
                }
                // Keeps the slider on the map's zoom level, whether the zoom came from a pinch,
                // the buttons or the slider.
                mZoomBar.setProgressAndThumb(arg0.getZoomLevel());
                return false;
            }

            @Override
            public boolean onScroll(ScrollEvent arg0) {
                return false;
            }
        });


        // Runs after the listener is set and after the view model exists, and zoomBarVisibility
        // then needs both.
        initZoomBar();

        // Elements's visibility (Zoom Bar)
        zoomBarVisibility();

    }

    private void initZoomBar() {
        // getView() is non-null here because onActivityCreated follows onCreateView.
        mZoomInButton = (ImageButton) getView().findViewById(R.id.zoomInButton);
        mZoomOutButton = (ImageButton) getView().findViewById(R.id.zoomOutButton);
        mZoomBar = (VerticalSeekBar) getView().findViewById(R.id.zoomBar);

        mZoomInfo = (TextView) getView().findViewById(R.id.zoomInfo);
        mZoomBox = (RelativeLayout) getView().findViewById(R.id.zoomBox);

        mZoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The last progress reported; the map zooms only when the thumb is released, not while
            // dragging.
            private int mProgress = 0;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Example: a release at progress 12 zooms the map to 12, and the saved level is
                // then read back from the projection.
                seekBar.setProgress(mProgress);
                int level2 = mProgress;
                mMapView.getController().setZoom(level2);

                //save
                int zoom = mMapView.getProjection().getZoomLevel();
                // zoom levels 0 and 1 are raised by one
                if (zoom == 0 || zoom == 1)
                    zoom++;
                CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings().setLastZoomLevel(zoom);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only records progress. The level saved here is the map's current zoom, not the
                // new slider value.
                mProgress = progress;

                //save
                int zoom = mMapView.getProjection().getZoomLevel();
                // zoom levels 0 and 1 are raised by one
                if (zoom == 0 || zoom == 1)
                    zoom++;
                CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings().setLastZoomLevel(zoom);
            }
        });
        mZoomInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Zoom buttons act only when the map can still zoom in that direction.
                if (mMapView.canZoomIn()) {
                    mMapView.getController().zoomIn();
                }
            }
        });
        mZoomOutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mMapView.canZoomOut()) {
                    mMapView.getController().zoomOut();
                }
            }
        });

    }


    private void zoomBarVisibility() {
        // One visibility is shared by the title, the slider and both buttons. The null checks
        // cover calls made before initZoomBar, such as the view model's request.
        int visibility = View.GONE;
        // Hidden Condition
        if (this.viewModel.isVisibleSliderZoomBar())
            visibility = View.VISIBLE;
        else
            visibility = View.GONE;

        TextView mZoomBarTitle = (TextView) getView().findViewById(R.id.zoomBarTitle);
        if (mZoomBarTitle != null)
            mZoomBarTitle.setVisibility(visibility);

        if (this.mZoomBar != null)
            this.mZoomBar.setVisibility(visibility);
        if (this.mZoomOutButton != null)
            this.mZoomOutButton.setVisibility(visibility);
        if (this.mZoomInButton != null)
            this.mZoomInButton.setVisibility(visibility);
    }

    /**
     * Recognises only R.id.tool_mesure. It clears the long-press marker, starts a new measure
     * shape through the view model and returns true; any other id, or no view model, returns false
     * so the caller can handle it.
     */
    public boolean handleMenuCommand(int id) {
        Object param = null;

        if (id == R.id.tool_mesure) {
            param = ShapeTypeEnum.MeasureTool;
        }

        if (param != null && param instanceof ShapeTypeEnum && this.viewModel != null) {
            if (mMapView != null && mMapView.getTouchOverlayItemsOverlay() != null) {
                mMapView.getTouchOverlayItemsOverlay().removeAllItems();
            }
            this.viewModel.getNewShapeAction().execute((ShapeTypeEnum) param);
            return true;
        }
        return false;
    }


    /**
     * Returns a new round-capped, anti-aliased stroke Paint on each call, with the colour and
     * thickness of the trajectory style stored in the settings.
     */
    public static Paint getPathPaint() {
        TrajectorieStyle style = CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings().getTrajectoriesStyle();
        Paint result = new Paint();
        result.setStyle(Paint.Style.STROKE);
        result.setStrokeCap(Paint.Cap.ROUND);
        result.setColor(style.getColor());
        result.setStrokeWidth(style.getThickness());
        result.setAntiAlias(true);
        return result;
    }

    /**
     * Invisible overlay that places a user marker where the map is long-pressed and opens a
     * position bubble for it.
     */
    public class TouchOverlay extends Overlay {
        /**
         * Every marker position belongs to this synthetic mobile with id -1.
         */
        private MobileDB mobile;
        private GeoPoint point;
        private final static String USER_MARKER = "User marker";

        public TouchOverlay(Context p_context) {
            super(p_context);
            mobile = new MobileDB();
            mobile.setName(USER_MARKER);
            mobile.setId(-1);
        }

        /**
         * Draws nothing; the marker is drawn by the separate icon overlay created on a long press.
         */
        @Override
        protected void draw(Canvas c, org.osmdroid.views.MapView osmv, boolean shadow) {

        }

        @Override
        public boolean onLongPress(MotionEvent pEvent, MapView pMapView) {
            boolean result = false;
            // When the base overlay handles the press, the method returns true and places no
            // marker. After placing a marker it returns false.
            if (!super.onLongPress(pEvent, pMapView)) {
                CLSMapView clsMapView = (CLSMapView) pMapView;
                // The pixel becomes a geo point, and E6 values are divided by 1E6 to get degrees;
                // for example, latitudeE6 48856614 becomes 48.856614.
                point = (GeoPoint) pMapView.getProjection().fromPixels(pEvent.getX(), pEvent.getY());

                PositionDB item = new PositionDB();
                item.setLat(((double) point.getLatitudeE6() / 1E6));
                item.setLon(((double) point.getLongitudeE6() / 1E6));
                item.setMobile(mobile);

                ArrayList<PositionDB> list = new ArrayList<>();
                list.add(item);


                // Builds a one-item overlay with the zoom cursor icon and the zoom level from the
                // settings.
                CLSItemizedIconOverlay overlay = overlayFactory
                        .createIconsOverlay(
                                list, pMapView,
                                getActivity(), getActivity().getResources().getDrawable(R.drawable.zoom_cursor), CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings().getZoomLevel());

                // Tapping the marker opens a new position bubble for it again; this listener is
                // created with 1.
                overlay.setOnItemGestureListener(overlayFactory.createItemGestureListener(1, new Action2<Integer, Integer>() {
                    @Override
                    public void execute(Integer mobileId, Integer positionId) {
                        if (viewModel != null) {
                            MapSequenceInfoSelectionVM info = createPositionInfo(item);
                            viewModel.setCurrentSelectionInfo(info);
                        }
                    }
                }));

                // The bubble opens as soon as the marker is placed.
                if (viewModel != null) {
                    MapSequenceInfoSelectionVM info = createPositionInfo(item);
                    viewModel.setCurrentSelectionInfo(info);
                }
                // Set after the selection, because the bubble property's setValue removes the
                // items of the current marker overlay; in this order the old marker is cleared and
                // the new one stays.
                clsMapView.setTouchOverlayItemsOverlay(overlay);
            } else {
                result = true;
            }


            return result;
        }

        private MapSequenceInfoSelectionVM createPositionInfo(PositionDB item) {
            // The bubble shows the marker's latitude and longitude. Centring animates the map to
            // it, and closing clears the selection, which hides the bubble and removes the marker.
            MapSequenceInfoSelectionVM result = new SimplePositionInfoVM(item.getLat(), item.getLon());
            result.setCenterRequest(centerRequest);
            result.setCloseRequest(new Action<Void>() {
                @Override
                public void execute(Void aVoid) {
                    if (viewModel != null) {
                        viewModel.setCurrentSelectionInfo(null);
                    }
                }
            });
            return result;
        }
    }
}
