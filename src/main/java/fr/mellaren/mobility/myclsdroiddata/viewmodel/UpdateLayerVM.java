/*
 * Backs a screen that creates or edits one map layer served by a WMS or TMS server. It exposes the
 * layer's label, URL, type, background flag, transparency, alpha, purge-on-start and preload zoom
 * as bindable properties, announced through one shared change event. The constructor either loads
 * the layer by id or builds a new one; for an existing layer it starts a WMSTask, whose callback
 * rebuilds the LayerVM rows from the server reply and preselects the sublayers and styles already
 * stored on the layer. The label and URL typed by the user live in temporary fields and are copied
 * onto the layer in refreshWMS and saveLayer. Commands are created lazily; validate and delete
 * purge the layer cache through a progress-dialog callback that the view must set beforehand, then
 * call the close request.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.jalrovel.android.framework.mvvm.commands.CommandWithIconVM;
import com.jalrovel.android.framework.mvvm.commands.SingleChoiceEditVM;
import com.jalrovel.android.framework.mvvm.commands.VMFactory;
import com.jalrovel.android.framework.mvvm.events.INotifyPropertyChanged;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.framework.mvvm.events.NotifyPropertyChangedEvent;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.Action2;
import com.jalrovel.delegates.Action3;
import com.jalrovel.delegates.Func;
import com.jalrovel.delegates.ICommand;
import com.jalrovel.delegates.IUpdater;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.ObjectHelper;
import fr.mellaren.mobility.myclsdroiddata.model.constant.ServerTypeEnum;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoLayersWMS;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.Layer;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.Projection;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.Style;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.WMSObject;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.WMSTask;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * view model pour la création ou modification d'une couche
 *
 */
public class UpdateLayerVM implements IPanelViewModel {

    //============================================================================================
    // Attributes
    //============================================================================================

    private IDisplayMobileSettings settings;
    /**
     * Used for resource lookups: zoom bounds, command captions, the screen title and the
     * placeholder URL.
     */
    private Context context;
    private IDaoLayersWMS daoLayers;
    /**
     * The layer being edited. Setters mutate it in place and saveLayer persists it; most getters
     * dereference it without a null check.
     */
    private LayerWMS layer;
    /**
     * Unique identifier captured when the layer is loaded or created; the validate command
     * compares it with the current one to decide whether the cache must be purged.
     */
    private int layerIdentifier;
    /**
     * One row per usable sublayer from the last successful server reply. refreshHandler clears and
     * refills this same list instance, and saveLayer reads it to build the selection map.
     */
    private List<LayerVM> layers;
    /**
     * True while no capabilities request is running; it guards refreshWMS against overlapping
     * tasks and is the refresh command's canExecute value.
     */
    private boolean isNotRefreshing;
    private CommandWithIconVM<Drawable> refreshCommand;
    private CommandWithIconVM<Drawable> deleteCommand;
    private CommandWithIconVM<Drawable> validateCommand;
    private CommandWithIconVM<Drawable> copyCommand;
    private CommandWithIconVM<Drawable> cancelCommand;
    private Action<Object> closeRequestCallback;
    private Action2<String, Action<Void>> validationRequestCallback;
    /**
     * Supplied by the view: it receives a message resource id, the background work to run, and the
     * action to call once that work is done.
     */
    private Action3<Integer, Func<Void, Object>, Action<Object>> executeActionAsProgressDialog;
    /**
     * Given the layer to purge its cached data; it only runs inside updateLayerCache.
     */
    Action<LayerWMS> purgeAction;
    /**
     * Handed to each new WMSTask.
     */
    private Func<Void, Boolean> connectionTest;
    /**
     * The most recent capabilities request. It is replaced on each refresh and cancelled in
     * dispose.
     */
    private WMSTask wmsTask;

    /**
     * Built on first use by getAlphaRange and reused afterwards.
     */
    private List<Integer> alphaRange;
    /**
     * Zoom bounds and default read from integer resources in the constructor, before
     * createNewLayer needs defaultZoom.
     */
    private int minZoom;
    private int maxZoom;
    private int defaultZoom;
    private List<Object> zoomRange;
    /**
     * True when the constructor got a non-positive id; it selects the screen title and disables
     * the delete command.
     */
    protected boolean createNew;

    /**
     * Created on first call to getEditPrechargeZoom; later calls return the same instance.
     */
    private SingleChoiceEditVM editPrecharge;

    /**
     * Text the view edits for the label and URL. It is seeded from the layer and written back to
     * the layer only by refreshWMS and saveLayer.
     */
    private String tempLabel;
    private String tempUrl;

    /**
     * Fixed choices offered to the view. Arrays.asList returns a fixed-size list, so callers
     * cannot add or remove entries.
     */
    private List<ServerTypeEnum> listServerType = Arrays.asList(ServerTypeEnum.WMS, ServerTypeEnum.TMS);

    /**
     * Flag indiquant si l'objet est déjà disposed
     */
    private boolean mIsDisposed;

    //============================================================================================
    // Constructors
    //============================================================================================

    /**
     * Initialise une nouvelle instance de UpdateLayerVM
     * @param layerId identifiant de la couche (>0 modification, sinon création)
     */
    public UpdateLayerVM(int layerId, Context context, IDaoLayersWMS layerWMSDao, IDisplayMobileSettings settings, Action<LayerWMS> purgeAction,
                         Func<Void, Boolean> connectionTest) {
        this.settings = settings;
        this.context = context;
        daoLayers = layerWMSDao;
        layers = new ArrayList<>();
        isNotRefreshing = true;
        this.purgeAction = purgeAction;
        this.connectionTest = connectionTest;
        // Read before the branch below because createNewLayer uses defaultZoom for the new layer's
        // max zoom level.
        this.minZoom = context.getResources().getInteger(R.integer.min_zoom_value);
        this.defaultZoom = context.getResources().getInteger(R.integer.default_zoom_value);
        this.maxZoom = context.getResources().getInteger(R.integer.max_zoom_value);
        // A positive id loads an existing layer from the DAO. Otherwise a fresh layer is built,
        // and its identifier is captured directly because setLayer is not called on that path.
        if (layerId > 0) {
            setLayer(layerWMSDao.getLayerById(layerId));
        } else {
            createNew = true;
            layer = createNewLayer();
            layerIdentifier = layer.getUniqueIdentifier();
        }
        // Seeded after either branch, so the temporary fields start equal to the layer's current
        // label and URL.
        tempLabel = layer.getLabel();
        tempUrl = layer.getWmsBaseURL();
        // Only an existing layer is queried at construction; a new layer still carries the
        // placeholder URL text.
        if (layerId > 0) {
            refreshWMS();
        }
    }


    /**
     * Retourne un nouvel objet LayerWMS pour la création d'une couche
     */
    private LayerWMS createNewLayer() {
        LayerWMS layerWMS = new LayerWMS();
        // 255 is the top of the 0..255 alpha range, so a new layer starts fully opaque.
        layerWMS.setAlpha(255);
        final String newLayerMessage = context.getString(R.string.new_layer_init_value);
        // The URL starts as a display message taken from resources rather than an address; the
        // user is expected to replace it before refreshing.
        layerWMS.setWmsBaseURL(newLayerMessage);
        layerWMS.setFgBaseLayer(false);
        layerWMS.setFgEditable(true);
        layerWMS.setMaxZoomLevel(this.defaultZoom);
        return layerWMS;
    }

    public static final String IS_WMS_PROPERTY = "isWMS";

    /**
     * Indique si la couche est de type WMS
     */
    public boolean getIsWMS(){
        // refreshWMS does nothing unless this returns true.
        return (layer.getType() == ServerTypeEnum.WMS);
    }

    public static final String LIST_SERVER_TYPES_PROPERTY = "listServerTypes";

    /**
     * Retourne la liste des types de couches
     *
     */
    public List<ServerTypeEnum> getListServerTypes() {
        return listServerType;
    }

    public static final String LAYER_PROPERTY = "layer";
    /**
     * Retourne la couche en parametre
     */
    public LayerWMS getLayer() {
        return layer;
    }

    /**
     * Initialisation de la couche à modifier
     */
    public void setLayer(LayerWMS value) {
        // A null value is ignored, and the previous layer and identifier stay in place.
        if (value != null) {

            layer = value;
            layerIdentifier = layer.getUniqueIdentifier();
            // Each property whose getter reads a layer field is re-announced so bound views pick
            // up the new layer.
            onPropertyChanged(LAYER_PROPERTY);
            onPropertyChanged(URL_PROPERTY);
            onPropertyChanged(LIBELLE_PROPERTY);
            onPropertyChanged(IS_TRANSPARENT_PROPERTY);
            onPropertyChanged(IS_BACKGROUND_PROPERTY);
            onPropertyChanged(ALPHA_PROPERTY);
            onPropertyChanged(PURGE_ON_START_PROPERTY);
        }
    }

    /**
     * Raise the PropertyChanged event
     */
    private void onPropertyChanged(String propertyName){
        propertyChangedEvent.raiseEvent(this, propertyName);
    }

    public static final String IS_NOT_REFRESHING_PROPERTY = "isNotRefreshing";
    /**
     * Indique si aucun rafraîchissement n'est en cours
     */
    public boolean getIsNotRefreshing() {
        return isNotRefreshing;
    }

    /**
     * Rafraichi la liste des couches du serveur Wms
     */
    protected void refreshWMS() {
        // The check on isNotRefreshing keeps a second refresh from starting while one is in
        // flight. The flag is set back to true only in refreshHandler.
        if (getIsWMS() && isNotRefreshing) {
            isNotRefreshing = false;
            propertyChangedEvent.raiseEvent(this, IS_NOT_REFRESHING_PROPERTY);
            // The previous task's handler is set to null before a new task replaces it, which
            // detaches that task from this view model.
            if (wmsTask != null) {
                wmsTask.setRefreshHandler(null);
            }
            wmsTask = new WMSTask(connectionTest);
            // An empty temporary label leaves the current label as is. The temporary URL is always
            // copied, and the task below reads the URL back from the layer.
            if (!"".equals(getTempLabel())) {
                layer.setLabel(getTempLabel());
            }
            layer.setWmsBaseURL(getTempUrl());
            wmsTask.setRefreshHandler(refreshHandler);
            wmsTask.setUrl(layer.getWmsBaseURL());
            wmsTask.execute();
        }
    }

    /**
     * Receives the parsed server reply and a creation flag from WMSTask. It either restores the
     * idle state on error, or rebuilds the rows and announces the new list.
     */
    Action2<WMSObject, Boolean> refreshHandler = new Action2<WMSObject, Boolean>() {
        @Override
        public void execute(WMSObject wmsObject, Boolean isLayerCreation) {
            // Once disposed, the event and the rows have been released, so late replies are
            // dropped.
            if (!mIsDisposed) {
                // ERROR is compared by reference as a sentinel. The current rows are kept, and the
                // refresh command is re-announced so its canExecute is read again.
                if (wmsObject == WMSObject.ERROR) {
                    isNotRefreshing = true;
                    propertyChangedEvent.raiseEvent(UpdateLayerVM.this, REFRESH_COMMAND_PROPERTY);
                    propertyChangedEvent.raiseEvent(UpdateLayerVM.this, IS_NOT_REFRESHING_PROPERTY);
                } else {
                    isNotRefreshing = true;
                    // Old rows are disposed before being cleared so that their change events
                    // release their listeners.
                    for (LayerVM layerVM : layers) {
                        layerVM.dispose();
                    }
                    layers.clear();
                    Map<String, String> existingLayersMap = null;
                    try {
                        // Saved selection as sublayer name to style name; it drives which new rows
                        // start selected.
                        existingLayersMap = (layer != null) ? layer.getLayers() : new HashMap<String, String>();

                        if (wmsObject != null) {
                            // In the creation case the image format and version come from the
                            // server, and the server title fills the label only when the label is
                            // null or empty.
                            if (isLayerCreation) {
                                layer.setImageFormat(wmsObject.getDefaultImageFormat());
                                layer.setVersion(wmsObject.getVersion());

                                // Altération du nom de la couche depuis celui affiché si nom vide:
                                if (getLabel() == null || getLabel().length() == 0) {
                                    setLabel(wmsObject.getTitle());
                                }
                            }
                            // The server's layer tree is flattened into rows by addLayersVM.
                            List<Layer> mapWms = wmsObject.getLayers().getLayers();
                            addLayersVM(mapWms, existingLayersMap);
                            // Also reached when every server layer was filtered out by
                            // addLayersVM, not only when the server listed none.
                            if (layers.size() == 0) {
                                showToast(R.string.no_layer_available, null);
                            }
                        }
                    } catch (Exception ec) {
                        // Any failure while building rows is printed and swallowed, so the two
                        // events below still fire and the view leaves the refreshing state.
                        ec.printStackTrace();
                    }
                    propertyChangedEvent.raiseEvent(UpdateLayerVM.this, LAYERS_PROPERTY);
                    propertyChangedEvent.raiseEvent(UpdateLayerVM.this, IS_NOT_REFRESHING_PROPERTY);
                }
            }
        }
    };

    /**
     * Méthode recursive ajoutant les couches à la collection
     */
    private void addLayersVM(List<Layer> mapWms, Map<String, String> existingLayersMap) {
        // Depth-first walk: a parent's row is added before its children's rows.
        for (Layer wmsLayer : mapWms) {
            //vérification que la projection de la couche existe
            if (verifyProjection(wmsLayer)) {
                if (!"".equals(wmsLayer.getName()) && !"".equals(wmsLayer.getTitle()) && wmsLayer.getName() != null && wmsLayer.getTitle() != null) {
                    LayerVM layerVM = new LayerVM(wmsLayer, false);
                    layers.add(layerVM);
                    // A row is preselected when its name is already in the saved map; the stored
                    // value is compared with each style's name and the first match becomes the
                    // selected style.
                    if (existingLayersMap.containsKey(wmsLayer.getName())) {
                        layerVM.setSelected(true);
                        String styleKey = existingLayersMap.get(wmsLayer.getName());

                        for (Style wmsStyle : wmsLayer.getStyles()) {
                            // The first style whose name equals the stored value wins. For
                            // example, a saved {roads: night} with styles default and night
                            // selects night; when nothing matches, the row keeps its initial empty
                            // Style.
                            if (wmsStyle.getName().equals(styleKey)) {
                                layerVM.setSelectedStyle(wmsStyle);
                                break;
                            }
                        }
                    }
                }
            }
            if (wmsLayer.getLayers().size() > 0) {
                addLayersVM(wmsLayer.getLayers(), existingLayersMap);
            }
        }

    }

    /**
     * Verifie si le type de projection existe
     */
    private boolean verifyProjection(Layer layer) {
        // saveLayer reads projection index 0 of every selected row, and this check is what makes
        // that index exist.
        boolean res = false;
        if (layer.getProjections().size() != 0) {
            res = true;
        }
        return res;
    }

    public static final String LIBELLE_PROPERTY = "label";
    /**
     * Retourne le titre de l'écran selon qu'il s'agit d'une création ou d'une modification
     */
    public String getTitle() {
        if (createNew) {
            return context.getResources().getString(R.string.ajouter_couche);
        } else {
            return context.getResources().getString(R.string.modifier_couche);
        }
    }

    /**
     * Retourne le libellé de la couche
     */
    public String getLabel() {
        // Reads the layer itself, not the temporary label the view edits.
        return layer.getLabel();
    }

    /**
     * Change le libellé de la couche
     */
    public void setLabel(String value) {
        // The event fires only when ObjectHelper.areEqual reports a difference, so setting the
        // same label again raises nothing.
        if (!ObjectHelper.areEqual(layer.getLabel(), value)) {
            layer.setLabel(value);
            propertyChangedEvent.raiseEvent(this, LIBELLE_PROPERTY);
        }
    }

    public static final String ALPHA_RANGE_PROPERTY = "alphaRange";
    /**
     * Retourne la liste des valeurs d'alpha possibles [0,255]
     */
    public List<Integer> getAlphaRange() {
        // 256 entries, 0 through 255 inclusive, built once and cached.
        if (alphaRange == null) {
            alphaRange = new ArrayList<>(256);
            for (int i = 0; i < 256; i++) {
                alphaRange.add(i);
            }
        }
        return alphaRange;
    }

    public static final String URL_PROPERTY = "url";
    /**
     * Retourne l'url de la couche
     */
    public String getUrl() {
        return layer.getWmsBaseURL();
    }

    /**
     * Changement de url de la couche
     */
    public void setUrl(String value) {
        // Writes the layer directly. tempUrl is separate and overwrites this value at the next
        // refresh or save.
        if (!ObjectHelper.areEqual(layer.getWmsBaseURL(), value)) {
            layer.setWmsBaseURL(value);
            propertyChangedEvent.raiseEvent(this, URL_PROPERTY);
        }
    }

    public static final String IS_BACKGROUND_PROPERTY = "isBackground";
    /**
     * Indique si la couche est le fond actuel
     */
    public boolean getIsBackground() {
        return layer.isBackgroundLayer();
    }

    /**
     * Change l'état de fond de la couche
     */
    public void setIsBackground(boolean value) {
        // Turning the flag on is always applied and also forces transparency off. Turning it off
        // is applied only when this layer is not the map's current background. In both cases the
        // events fire, so a refused uncheck makes the view read back true and revert its checkbox.
        if (!ObjectHelper.areEqual(layer.isBackgroundLayer(), value)) {
            if (value || getIsNotCurrentBackground()) {
                layer.setBackgroundLayer(value);
                if (value) {
                    // Une couche de fond n'est pas transparente
                    setIsTransparent(false);
                }
            }
            propertyChangedEvent.raiseEvent(this, IS_BACKGROUND_PROPERTY);
            propertyChangedEvent.raiseEvent(this, CAN_EDIT_TRANSPARENCY_PROPERTY);
        }
    }

    public static final String IS_NOT_CURRENT_BACKGROUND_PROPERTY = "isNotCurrentBackground";
    /**
     * Vérifier si la couche n'est pas le fond courant de la carte
     */
    public boolean getIsNotCurrentBackground() {
        // Layers are matched by id against the background held in settings. A null layer or a null
        // settings background counts as not current.
        boolean notCurrent = true;
        if (layer != null) {
            int currentID = layer.getId();
            LayerWMS backgroundLayer = settings.getLayerWMSBackground();
            if (backgroundLayer != null && backgroundLayer.getId() == currentID) {
                notCurrent = false;
            }
        }
        return notCurrent;
    }


    public static final String IS_TRANSPARENT_PROPERTY = "isTransparent";
    /**
     * Indique si la couche est transparente
     */
    public boolean getIsTransparent() {
        return layer.isTransparent();
    }

    /**
     * Change l'état de la transparence de la couche
     */
    public void setIsTransparent(boolean value) {
        // Making the layer opaque first resets a partial alpha. For example, alpha 128 with value
        // false sets alpha to 255, raises the alpha event, and then clears the transparent flag.
        // This reset runs even when the flag was already false.
        if (!value && layer.getAlpha() < 255){
            setAlpha(255);
        }

        if (!ObjectHelper.areEqual(layer.isTransparent(), value)) {
            layer.setTransparent(value);
            propertyChangedEvent.raiseEvent(this, IS_TRANSPARENT_PROPERTY);
            propertyChangedEvent.raiseEvent(this, CAN_EDIT_ALPHA_PROPERTY);

        }
    }

    public static final String CAN_EDIT_TRANSPARENCY_PROPERTY = "canEditTransparency";
    /**
     * permet d'activer la case à cocher si la couche n'est pas en fond
     */
    public boolean getCanEditTransparency() {
        // Background layers cannot be made transparent, which matches setIsBackground forcing
        // transparency off.
        return !layer.isBackgroundLayer();
    }

    public static final String ALPHA_PROPERTY = "alpha";
    /**
     * Retourner la transparence de la couche
     */
    public int getAlpha() {
        // Returns 0 when there is no layer; otherwise the stored alpha is cast to int.
        if(layer == null) return 0;
        return (int) layer.getAlpha();
    }

    /**
     * Changer valeur de la transparence de la couche
     */
    public void setAlpha(int value) {
        // No range check is made here; the choices offered through getAlphaRange keep values
        // within 0..255.
        if (value != layer.getAlpha()) {
            layer.setAlpha(value);
            onPropertyChanged(ALPHA_PROPERTY);
        }
    }


    public static final String CAN_EDIT_ALPHA_PROPERTY = "canEditAlpha";
    /**
     * Permet de contrôler si le Alpha peut être modifé
     */
    public boolean getCanEditAlpha() {
        // Alpha is editable only for a non-background layer that is transparent; a background
        // layer always yields false.
        return getCanEditTransparency() && getIsTransparent();
    }

    public static final String LAYERS_PROPERTY = "layers";
    /**
     * Retourne la liste de couches
     */
    public List<LayerVM> getLayers() {
        // The live list is returned. refreshHandler clears and refills it in place, then raises
        // LAYERS_PROPERTY.
        return layers;
    }

    public static final String PURGE_ON_START_PROPERTY = "purgeOnStart";

    /**
     * Returns if the layer will be purge on start or not
     * @return if the layer will be purge on start or not
     */
    public boolean getPurgeOnStart() {
        return layer.getPurgeOnStart();
    }

    /**
     * Set if the layer will be purge on start or not
     */
    public void setPurgeOnStart(boolean value) {
        // The event is raised only when the value actually changes.
        if(value != layer.getPurgeOnStart()){
            layer.setPurgeOnStart(value);
            onPropertyChanged(PURGE_ON_START_PROPERTY);
        }
    }

    public static final String REFRESH_COMMAND_PROPERTY = "refreshCommand";
    /**
     * Retourne la commande de raffraichir la liste
     */
    public CommandWithIconVM<Drawable> getRefreshCommand() {
        // Created on first request. Because canExecute reads isNotRefreshing, views must re-query
        // it after the refreshing events fire.
        if(refreshCommand == null){
            refreshCommand =
                    new VMFactory().createCommandWithIconFromResource(R.string.refresh_wms_view, R.string.empty, 0, context);
            refreshCommand.setCommand(new ICommand() {
                @Override
                public void execute(Object parameter) {
                    refreshWMS();
                }

                @Override
                public Boolean canExecute(Object parameter) {
                    return  isNotRefreshing;
                }
            });
        }
        return refreshCommand;
    }

    /**
     * Retourne la commande pour validation
     */
    public CommandWithIconVM<Drawable> getValidateCommand() {
        if (validateCommand == null) {
            validateCommand = new VMFactory().createCommandWithIcon(context.getResources().getString(R.string.ok), "", null);
            validateCommand.setCommand(new ICommand() {
                @Override
                public void execute(Object parameter) {
                    // The previous selection is captured before saveLayer replaces the layer's
                    // map. If saveLayer returns false because the label is blank, nothing else
                    // happens and the screen stays open.
                    final Map<String, String> prevLayers = layer.getLayers();
                    if(!saveLayer()) {
                        return;
                    }
                    final Map<String, String> selectedLayers = layer.getLayers();
                    // The selection counts as changed when the sizes differ, a previous key is
                    // missing, or a style differs, with null styles compared safely. For example,
                    // {a:"", b:"x"} against {a:"", b:"y"} differs at b.
                    boolean changedLayerSelection =
                            (prevLayers.size() != selectedLayers.size());
                    if (!changedLayerSelection) {
                        for (Map.Entry<String, String> entry : prevLayers.entrySet()) {
                            if (!selectedLayers.containsKey(entry.getKey())) {
                                changedLayerSelection = true;
                                break;
                            }
                            String style1 = entry.getValue();
                            String style2 = selectedLayers.get(entry.getKey());
                            if (style1 != null && !style1.equals(style2) || style1 == null && style2 != null) {
                                changedLayerSelection = true;
                                break;
                            }
                        }
                    }
                    // A change of the layer's unique identifier since it was loaded also forces a
                    // cache purge.
                    changedLayerSelection = changedLayerSelection || (layerIdentifier != layer.getUniqueIdentifier());
                    final boolean mustRefreshTile = changedLayerSelection;
                    // Runs last: it notifies the settings of a layer update only when something
                    // changed, then asks the view to close.
                    Action<Object> updateLayerCompleted = new Action<Object>() {
                        @Override
                        public void execute(Object parameter) {
                            if (mustRefreshTile) {
                                settings.layerUpdate();
                            }
                            if (closeRequestCallback != null) {
                                closeRequestCallback.execute(null);
                            }
                        }
                    };

                    // When something changed, the purge runs first under a progress dialog and the
                    // completion follows it; otherwise the screen closes at once.
                    if (changedLayerSelection) {
                        updateLayerCache(updateLayerCompleted, R.string.msg_layer_update_cache);
                    } else {
                        updateLayerCompleted.execute(null);
                    }
                }

                @Override
                public Boolean canExecute(Object parameter) {
                    return true;
                }
            });
        }
        return validateCommand;
    }

    /**
     * Retourne la commande dupliquer
     */
    public CommandWithIconVM<Drawable> getCopyCommand() {
        if (copyCommand == null) {
            copyCommand = new VMFactory().createCommandWithIcon(context.getResources().getString(R.string.copy), "", null);
            copyCommand.setCommand(new ICommand() {
                @Override
                public void execute(Object parameter) {
                    // Does nothing when the layer's id is 0.
                    if (layer.getId() != 0) {
                        copyLayer();
                    }
                }

                @Override
                public Boolean canExecute(Object parameter) {
                    return true;
                }
            });
        }
        return copyCommand;
    }

    /**
     * copier la couche
     */
    private void copyLayer() {
        LayerWMS layer2 = new LayerWMS();
        // The copy is a separate LayerWMS instance saved as its own record. The edited layer and
        // the screen are left unchanged.
        layer.duplicate(layer2);
        final int resCopy = daoLayers.saveLayer(layer2);
        String layerName = layer.getLabel();
        // A null label is replaced by an empty string so that the message always receives its
        // format argument.
        if (layerName == null) {
            layerName = "";
        }
        // A return value of 0 from saveLayer is treated as a failed copy.
        if (resCopy == 0) {
            showToast(R.string.msg_layer_duplicate_error, layerName);
        } else {
            showToast(R.string.msg_layer_duplicate_success, layerName);
        }
    }

    /**
     * enregistrement de la couche
     */
    protected boolean saveLayer() {
        final Map<String, String> mapLayers = new HashMap<>();

        // A null, empty or whitespace-only temporary label rejects the save before anything is
        // written.
        if (getTempLabel() == null || getTempLabel().equals("") || getTempLabel().trim().equals("")) {
            return false;
        }

        layer.setLabel(getTempLabel());
        // A null temporary URL keeps the layer's current URL.
        if(getTempUrl()!=null) { layer.setWmsBaseURL(getTempUrl()); }
        // Each selected row adds an entry mapping its name to its selected style's name, or to an
        // empty string when the style is null.
        for (LayerVM l : getLayers()) {
            if (l.getSelected()) {
                final String key = l.getLayer().getName();
                final String value = (l.getSelectedStyle() != null) ? l.getSelectedStyle().getName() : "";
                mapLayers.put(key, value);
                // Index 0 exists because rows are only built for layers that have projections.
                // When several rows are selected, the last one visited sets the layer's
                // projection.
                Projection projection = (Projection) l.getLayer().getProjections().get(0);
                layer.setProjectionType(projection.getTypeProjection());
                layer.setMapProjection(projection.getMapProjection());
            }
        }
        layer.setLayers(mapLayers);

        // The current background with no selected sublayers hands the background role back to
        // the default background before being saved.
        if (mapLayers.size() == 0 && layer.isBackgroundLayer() && !getIsNotCurrentBackground()) {
            LayerWMS defaultBackgroundLayer = daoLayers.getDefaultBackground();
            settings.setLayerWMSBackground(defaultBackgroundLayer);
        }

        daoLayers.saveLayer(layer);
        // If settings hold this layer as background, by id, the saved instance replaces it there,
        // and the settings are saved and notified. After the hand-over above, the ids differ and
        // this step is skipped.
        if (settings.getLayerWMSBackground().getId() == layer.getId()) {
            settings.setLayerWMSBackground(layer);
            settings.save();
            settings.layerUpdate();
        }
        return true;
    }

    /**
     * Wraps the purge of the current layer so it runs as the progress dialog's work, with the
     * given message resource. afterUpdateLayerCache runs when it is done. The progress-dialog
     * callback must be set before this is called.
     */
    private void updateLayerCache(Action<Object> afterUpdateLayerCache, int message) {
        Func<Void, Object> purgeAsync = new Func<Void, Object>() {
            @Override
            public Object execute(Void parameter) {
                purgeAction.execute(layer);
                return null;
            }
        };
        executeActionAsProgressDialog.execute(message, purgeAsync, afterUpdateLayerCache);
    }

    /**
     * Retourne la commande supprimer
     */
    public CommandWithIconVM<Drawable> getDeleteCommand() {
        if (deleteCommand == null) {
            deleteCommand = new VMFactory().createCommandWithIcon(context.getResources().getString(R.string.delete), "", null);
            deleteCommand.setCommand(new ICommand() {
                @Override
                public void execute(Object parameter) {
                    // The deletion, the cache purge and the final layer update and close happen
                    // only after the view confirms. The confirmation continuation runs them in
                    // that order.
                    Action<Void> deleteCompleted = new Action<Void>() {
                        @Override
                        public void execute(Void parameter) {
                            deleteLayer();
                            Action<Object> updateLayerCompleted = new Action<Object>() {
                                @Override
                                public void execute(Object parameter) {
                                    settings.layerUpdate();
                                    if (closeRequestCallback != null) {
                                        closeRequestCallback.execute(null);
                                    }
                                }
                            };
                            updateLayerCache(updateLayerCompleted, R.string.msg_suppression_en_cours);
                        }
                    };
                    // Without a validation callback the delete command does nothing.
                    if (validationRequestCallback != null) {
                        String message = context.getResources().getString(R.string.msg_suppression_couche);
                        validationRequestCallback.execute(message, deleteCompleted);
                    }
                }
                @Override
                public Boolean canExecute(Object parameter) {
                    // A layer still being created cannot be deleted.
                    return (!createNew);
                }
            });
        }
        return deleteCommand;
    }

    /**
     * supprimer la couche
     */
    private void deleteLayer() {
        // When this layer is the current background, the role is moved to the default background
        // and settings are saved before the layer is deleted.
        if (layer.isBackgroundLayer() && !getIsNotCurrentBackground()) {
            LayerWMS defaultBackgroundLayer = daoLayers.getDefaultBackground();
            settings.setLayerWMSBackground(defaultBackgroundLayer);
            settings.save();
            settings.refresh();
        }
        daoLayers.deleteLayer(layer);
    }

    /**
     * Retourne la commande d'annuler
     */
    public CommandWithIconVM<Drawable> getCancelCommand() {
        if (cancelCommand == null) {
            cancelCommand = new VMFactory().createCommandWithIcon(context.getResources().getString(R.string.cancel), "", null);
            cancelCommand.setCommand(new ICommand() {
                @Override
                public void execute(Object parameter) {
                    // Closes without saving; nothing on this path calls the DAO, although changes
                    // already made through the setters remain on the layer object in memory.
                    if (closeRequestCallback != null) {
                        closeRequestCallback.execute(null);
                    }
                }

                @Override
                public Boolean canExecute(Object parameter) {
                    return true;
                }
            });
        }
        return cancelCommand;
    }

    /**
     * Plain accessors for the text the view edits. They raise no change events.
     */
    public String getTempLabel() { return this.tempLabel; }

    public void setTempLabel(String value) { this.tempLabel = value; }

    public String getTempUrl() { return this.tempUrl;}

    public void setTempUrl(String value) { this.tempUrl = value;}

    /**
     * Evenement de modification des valeurs de propriètes
     */
    private NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();

    @Override
    public void addPropertyChangedEventHandler(IPropertyChangedEventHandler handler) {
        // Listeners registered here receive every property name raised by this view model.
        propertyChangedEvent.addListener(handler);
    }

    @Override
    public void removePropertyChangedEventHandler(IPropertyChangedEventHandler handler) {
        propertyChangedEvent.removeListener(handler);
    }

    @Override
    public void setCloseRequest(Action<Object> callback) {
        this.closeRequestCallback = callback;
    }

    public void setValidationRequestCallback(Action2<String, Action<Void>> callback) {
        this.validationRequestCallback = callback;
    }

    @Override
    public IViewModelMemento getMemento() {
        // No screen state is captured; an empty array is wrapped.
        return ArrayMemento.toViewModelMemento(new Object[0]);
    }

    @Override
    public void restoreStateFromMemento(IViewModelMemento memento) {
        // The memento is read, but none of its contents are applied to this view model.
        ArrayMemento.fromMemento(memento);
    }

    @Override
    public void doRefresh() {
        // A null property name is raised in place of a single property.
        propertyChangedEvent.raiseEvent(this, null);
    }

    public ServerTypeEnum getSelectedServerType() {
        return layer.getType();
    }

    public static final String SELECTED_SERVER_TYPE_PROPERTY = "selectedServerType";
    /**
     * Changement du serveur type de la couche
     */
    public void setSelectedServerType(ServerTypeEnum value) {
        // A null value is ignored. A real change also raises isWMS, so the parts of the screen
        // that depend on WMS update.
        if (value != null) {
            if (!ObjectHelper.areEqual(layer.getType(), value)) {
                layer.setType(value);
                propertyChangedEvent.raiseEvent(this, SELECTED_SERVER_TYPE_PROPERTY);
                propertyChangedEvent.raiseEvent(this, IS_WMS_PROPERTY);
            }
        }
    }

    /**
     * Execute Action Asynchronously in a Progress Dialog
     * @return The callback
     */
    public Action3<Integer, Func<Void, Object>, Action<Object>> getExecuteActionAsProgressDialog() {
        // Returns whatever the view set, or null if nothing was set yet.
        return executeActionAsProgressDialog;
    }

    /**
     * Set The Execute Action Asynchronously in a Progress Dialog
     * @param executeActionAsProgressDialog The callback
     */
    public void setExecuteActionAsProgressDialog(Action3<Integer, Func<Void, Object>, Action<Object>> executeActionAsProgressDialog) {
        this.executeActionAsProgressDialog = executeActionAsProgressDialog;
    }

    /**
     * View Model for the Zoom Range
     */
    public SingleChoiceEditVM getEditPrechargeZoom(){
        // The initial value is the layer's max zoom level at the first call. The updater stores
        // the chosen value, cast to Integer, on the layer and returns what the layer then holds.
        if (editPrecharge == null){
            editPrecharge = new VMFactory().createSingleChoiceEdit(context.getString(R.string.preload_zoom), layer.getMaxZoomLevel(), getZoomRange(),
                    new IUpdater() {
                        @Override
                        public Integer update(Object obj) {
                            layer.setMaxZoomLevel((Integer) obj);
                            return layer.getMaxZoomLevel();
                        }
                    });
        }
        return editPrecharge;
    }

    /**
     * Disposes of this object.
     */
    @Override
    public void dispose() {
        // The flag makes dispose run once. The event is disposed first so no notifications fire
        // during cleanup, and each command is released in its own try block so one failure does
        // not skip the rest.
        if (!mIsDisposed) {
            mIsDisposed = true;
            propertyChangedEvent.dispose();
            if (layers != null) {
                for (LayerVM layerVM : layers) {
                    layerVM.dispose();
                }
            }

            if (refreshCommand != null) {
                try {
                    refreshCommand.dispose();
                } catch (Exception e) {
                    Log.d(UpdateLayerVM.class.getSimpleName(), e.getMessage(), e);
                }
            }

            if (deleteCommand != null) {
                try {
                    deleteCommand.dispose();
                } catch (Exception e) {
                    Log.d(UpdateLayerVM.class.getSimpleName(), e.getMessage(), e);
                }
            }

            if (validateCommand != null) {
                try {
                    validateCommand.dispose();
                } catch (Exception e) {
                    Log.d(UpdateLayerVM.class.getSimpleName(), e.getMessage(), e);
                }
            }

            if (copyCommand != null) {
                try {
                    copyCommand.dispose();
                } catch (Exception e) {
                    Log.d(UpdateLayerVM.class.getSimpleName(), e.getMessage(), e);
                }
            }

            if (cancelCommand != null) {
                try {
                    cancelCommand.dispose();
                } catch (Exception e) {
                    Log.d(UpdateLayerVM.class.getSimpleName(), e.getMessage(), e);
                }
            }

            if (wmsTask != null) {
                try {
                    // Cancelling with true asks the running task to be interrupted; refreshHandler
                    // also checks the disposed flag, so any reply that still arrives is dropped.
                    wmsTask.cancel(true);
                } catch (Exception e) {
                    Log.d(UpdateLayerVM.class.getSimpleName(), e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Retourner la plage des valeurs du zoom
     */
    private List<Object> getZoomRange() {
        // Built once, from minZoom to maxZoom inclusive. A minimum of 2 is lowered to 1 first, and
        // this also changes the field; for example, min 2 and max 4 give 1, 2, 3, 4.
        if (zoomRange == null) {
            zoomRange = new ArrayList<>();
            if (minZoom == 2) minZoom--;

            for(int i=minZoom; i <= maxZoom; i++){
                zoomRange.add(i);
            }
        }
        return zoomRange;
    }

    /**
     * A selectable row for one server sublayer. It holds the wrapped sublayer, a selection flag
     * and a chosen style, and raises its own change events for these.
     */
    public static class LayerVM implements INotifyPropertyChanged {

        public static final String SELECTED_PROPERTY = "selected";
        private boolean selected;

        public static final String STYLES_PROPERTY = "styles";

        /**
         * permet de retourner les styles de la couche
         */
        public List<Style> getStyles() {
            return layer.getStyles();
        }

        public static final String HAS_STYLES_PROPERTY = "hasStyles";
        public static final String SELECTED_STYLE_PROPERTY = "selectedStyle";
        /**
         * Starts as an empty Style rather than null, so saveLayer stores this style's name even
         * when the user picked none.
         */
        private Style selectedStyle = new Style();

        /**
         * Initialise la vue d'une couche du serveur
         */
        public LayerVM(Layer layer, boolean selected) {
            // Called before the sublayer is assigned. With an initial false the value is
            // unchanged, so no event fires.
            setSelected(selected);
            this.layer = layer;
        }

        /**
         * Retourne Le layer
         */
        public Layer getLayer() {
            return layer;
        }

        private Layer layer;

        /**
         * Evenement de modification des valeurs de propriètes
         */
        private NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();

        @Override
        public void addPropertyChangedEventHandler(IPropertyChangedEventHandler handler) {
            propertyChangedEvent.addListener(handler);
        }

        @Override
        public void removePropertyChangedEventHandler(IPropertyChangedEventHandler handler) {
            propertyChangedEvent.removeListener(handler);
        }

        /**
         * Indique si la couche est sélectionnée
         */
        public boolean getSelected() {
            return selected;
        }

        /**
         * Change l'état de sélection de la couche
         */
        public void setSelected(boolean value) {
            // The event fires only on an actual change, so addLayersVM's setSelected(true) raises
            // it once.
            if (!ObjectHelper.areEqual(selected, value)) {
                selected = value;
                propertyChangedEvent.raiseEvent(this, SELECTED_PROPERTY);
            }
        }

        /**
         * recuperation de style selectionné
         */
        public Style getSelectedStyle() {
            return selectedStyle;
        }

        /**
         * Valider le style sélectionné
         */
        public void setSelectedStyle(Style value) {
            // The comparison goes through ObjectHelper.areEqual, so an equal style raises no
            // event.
            if (!ObjectHelper.areEqual(selectedStyle, value)) {
                selectedStyle = value;
                propertyChangedEvent.raiseEvent(this, SELECTED_STYLE_PROPERTY);
            }
        }

        /**
         * Indique si la couche a des styles
         */
        public boolean getHasStyles() {
            // Reads the wrapped sublayer's style list; it requires that the list is not null.
            return getStyles().size() > 0;
        }

        /**
         * Disposes of this object.
         */
        @Override
        public void dispose() {
            // Only the row's change event is released; the wrapped sublayer is left untouched.
            propertyChangedEvent.dispose();
        }
    }

    private void showToast(int message, String layerName) {
        // With no name, the resource text is passed through String.format with no arguments;
        // otherwise the name fills the resource's format argument. Text comes from the application
        // context of CLSApplication, not from this view model's context.
        String msg = (layerName == null) ? String.format(CLSApplication.getInstance().getApplicationContext().getString(message)) :
            CLSApplication.getInstance().getApplicationContext().getString(message, layerName);
        CLSApplication.getInstance().showToast(msg);
    }
}
