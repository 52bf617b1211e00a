package fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrovel.android.framework.mvvm.events.INotifyPropertyChanged;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.framework.mvvm.events.NotifyPropertyChangedEvent;
import com.jalrovel.android.utils.DialogHelper;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.Action2;
import com.jalrovel.delegates.Action3;
import com.jalrovel.delegates.Func;

import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums;
import fr.mellaren.mobility.myclsdroiddata.common.exception.CLSAppException;
import fr.mellaren.mobility.myclsdroiddata.common.utils.MessageValueFactory;
import fr.mellaren.mobility.myclsdroiddata.model.Periode;
import fr.mellaren.mobility.myclsdroiddata.model.TimeSpan;
import fr.mellaren.mobility.myclsdroiddata.model.constant.TemporalDisplayEnum;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoLayersWMS;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoMobiles;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoPositions;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.Icon;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.CLSMapView;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.IPositionProvider;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.constant.ShapeTypeEnum;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.DistanceInfoSelectionVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.MeasureToolVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.PathListVM;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osmdroid.util.GeoPoint;

public class MapVM implements INotifyPropertyChanged {
	public static final String POSITIONS_PROPERTY = "positions";
	public static final String PATH_LIST_VM_PROPERTY = "pathListVM";
	public static final String CURRENT_INFO_SELECTION_PROPERTY = "currentInfoSelection";
	public static final String LAYER_BACKGROUND_PROPERTY = "layerBackground";
	public static final String ADDITIONAL_LAYERS_PROPERTY = "additionalLayers";
	public static final String OFFLINE_PROPERTY = "offline";
	private NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();
	private IDisplayMobileSettings settings;
	private MapSettingsListener mapSettingsListener;
	private Context context;
	private IDaoLayersWMS daoLayers;
	private IDaoMobiles daoMobiles;
	private IDaoPositions daoPositions;
	private LayerWMS layerBackground;
	private Date lastRefresh;
	private Map<Integer, List<PositionDB>> positions;
	private List<LayerWMS> additionalLayers;
	private PathListVM pathListVM;
	private MapSequenceInfoSelectionVM currentInfoSelection;
	private IPositionProvider positionProvider;
	private Action<ShapeTypeEnum> newShapeAction;
	private Action<Void> zoomBarIsVisibleRequest;
	private CLSMapView mMapView;
	private Action<List<PositionDB>> autoZoomRequest;

	public MapVM(Context context, IDisplayMobileSettings settings, IDaoLayersWMS daoLayers,
				 IDaoMobiles daoMobiles, IDaoPositions daoPositions, CLSMapView mapView) {
		this.settings = settings;
		this.mapSettingsListener = new MapSettingsListener();
		this.context = context;
		this.daoLayers = daoLayers;
		this.daoPositions = daoPositions;
		this.daoMobiles = daoMobiles;
		this.mMapView = mapView;
	}

	public Action2<String, Action<Void>> getConfirmActionRequest() {
		return confirmActionRequest;
	}

	/**
	 * This also forwards to a path list that is already set. A later setPathListVM picks it up
	 * through getConfirmActionRequest.
	 */
	public void setConfirmActionRequest(Action2<String, Action<Void>> confirmActionRequest) {
		this.confirmActionRequest = confirmActionRequest;
		if (pathListVM != null) {
			this.pathListVM.setDeleteConfirmationRequest(confirmActionRequest);
		}
	}

	/**
	 * @brief rafraichit les positions (toujours de façon asynchrone)
	 */
	public void refreshPositions(boolean asynch) {
		// This always runs asynchronously and forces a reload of positions only, without layers or
		// cache clearing.
		refreshIntern(true, true, false, false, true);
	}

	public void refresh() {
		refreshIntern(true, true, true, true, true);
	}

	/**
	 * force skips the date check. hasLayers reloads the WMS layers, clearCache triggers
	 * clearCacheRequest, and updatePositions reloads positions. settings.load() runs on every
	 * call, even when nothing else does.
	 */
	protected void refreshIntern(boolean asynch, final boolean force, final boolean hasLayers, final boolean clearCache, final boolean updatePositions) {
		Func<Void, List<PositionDB>> refreshFunc = new Func<Void, List<PositionDB>>() {
			@Override
			public List<PositionDB> execute(Void aVoid) {

				settings.load();
				// Without force, work happens only if the settings changed after the last refresh.
				if (force
						|| lastRefresh == null
						|| settings.getLastChangeDate().getTime() > lastRefresh.getTime()) {
					// This is stored before any loading, so a failed load still counts as a
					// refresh for the next non-forced call.
					lastRefresh = settings.getLastChangeDate();
					if (hasLayers) {
						updateLayers();
					}
					if (clearCache && clearCacheRequest != null) {
						clearCacheRequest.execute(null);
					}
					if (updatePositions) {
						List<PositionDB> result;
						try {
							result = updatePositions();
						} catch (CLSAppException e) {
							// Func cannot throw checked exceptions, so the error is wrapped. The
							// asynchronous path shows the cause's message, and the synchronous
							// path lets it propagate to the caller.
							throw new RuntimeException(e);
						}
						return result;
					}
				}
				return null;
			}

		};
		if (asynch) {
			// doInBackground runs off the UI thread. onProgressUpdate and onPostExecute run on the
			// UI thread, which is where the dialog and the notifications must happen.
			new AsyncTask<Func<Void, List<PositionDB>>, Exception, List<PositionDB>>() {

				@Override
				protected List<PositionDB> doInBackground(Func<Void, List<PositionDB>>... funcs) {
					try {
						return funcs[0].execute(null);
					} catch (RuntimeException e) {
						this.publishProgress(e);
						return null;
					}
				}

				@Override
				protected void onProgressUpdate(Exception... values) {
					// Only exceptions with a cause, such as the wrapped CLSAppException, produce a
					// dialog. Other runtime exceptions end the task silently with a null result.
					if (values != null
							&& values.length > 0
							&& values[0].getCause() != null) {
						createErrorDialog(values[0].getCause().getMessage());
					}
				}

				@Override
				protected void onPostExecute(List<PositionDB> result) {
					if (updatePositions) {
						dropMissingPositionSelection();
					}
					// A null name notifies every property. This happens even when nothing was
					// reloaded or the load failed.
					onPropertyChanged(null);
					// Auto zoom receives only the positions considered new, and only when there is
					// at least one.
					if (result != null && result.size() > 0) {
						if (autoZoomRequest != null) {
							autoZoomRequest.execute(result);
						}
					}
				}
			}.execute(refreshFunc);
		} else {
			List<PositionDB> result;
			try {
				result = refreshFunc.execute(null);
			} finally {
				if (updatePositions) {
					dropMissingPositionSelection();
				}
			}
			onPropertyChanged(null);
			if (result != null && result.size() > 0) {
				autoZoomRequest.execute(result);
			}
		}
	}

	/**
	 * This runs on the calling thread after a reload, on failure too. A selected position that is
	 * no longer loaded is dropped along with the path list selection.
	 */
	private void dropMissingPositionSelection() {
		if (positions != null && currentInfoSelection != null && currentInfoSelection instanceof PositionInfoSelectionVM) {
			PositionInfoSelectionVM positionInfo = (PositionInfoSelectionVM) currentInfoSelection;
			List<PositionDB> list = positions.get(positionInfo.getPosition().getMobile().getId());
			if (list == null || list.isEmpty() || !list.contains(positionInfo.getPosition())) {
				pathListVM.unselect();
				currentInfoSelection = null;
			}
		}
	}

	/**
	 * The background layer sets the map's maximum zoom. A new list is built each time, so holders
	 * of the previous list keep the old set. Only visible, non-background layers are kept.
	 */
	private void updateLayers() {
		layerBackground = settings.getLayerWMSBackground();
		mMapView.setMaxZoomLevel(layerBackground.getMaxZoomLevel());
		List<LayerWMS> layers = daoLayers.getLayers(true);
		additionalLayers = new ArrayList<LayerWMS>();
		for (LayerWMS layerWMS : layers) {
			if (layerWMS.isVisible() && !layerWMS.isBackgroundLayer()) {
				additionalLayers.add(layerWMS);
			}
		}
	}

	/**
	 * @throws CLSAppException si le chargement des positions échoue
	 * @returns la liste des positions ajoutees pour chaque mobile.
	 * Si la liste des positions existantes est null, toutes les positions
	 * chargées sont considérées comme ajoutées.
	 * La liste d'anciennes positions (this.positions) est remplacée par les positions chargées,
	 * ou vidée en cas d'erreur.
	 */
	private List<PositionDB> updatePositions() throws CLSAppException {
		// la liste qui contiendra les nouvelles positions
		List<PositionDB> newPositionDBList = new ArrayList<PositionDB>();
		try {
			// on extrait les nouvelles positions
			Map<Integer, List<PositionDB>> newPositionDBMap = getPositionsAccordingSettings();
			// l'ensemble des mobiles_id de la nouvelle liste
			Set<Integer> newIds = newPositionDBMap.keySet();
			// l'ensemble des mobiles_id de la liste existante
			Set<Integer> oldIds = null;
			if (this.positions != null) {
				// This is a live view of the old map. It is read before this.positions is replaced
				// below.
				oldIds = this.positions.keySet();
			}
			List<PositionDB> newPositionList;
			for (Integer id : newIds) {
				// si le mobile existe deja, on ne prend que les nouvelles positions
				if (oldIds != null && oldIds.contains(id)) {
					newPositionList = extractNewPositions(newPositionDBMap.get(id), this.positions.get(id));
					newPositionDBList.addAll(newPositionList);
				} else {
					// si le mobile n'existait pas encore
					newPositionList = newPositionDBMap.get(id);
					newPositionDBList.addAll(newPositionList);
				}
			}
			// on lie les nouvelles positions comme existantes
			this.positions = newPositionDBMap;
			return newPositionDBList;
		} catch (CLSAppException e) {
			// On failure the map is left empty rather than null, so later reads such as the
			// finally block in refreshIntern still work.
			this.positions = new HashMap<Integer, List<PositionDB>>();
			throw e;
		}
	}

	/**
	 * @return les positions en fonction des options d'affichage temporel
	 */
	private Map<Integer, List<PositionDB>> getPositionsAccordingSettings()
			throws CLSAppException {
		// Loads positions for every mobile using the temporal setting. Duration gives a sliding
		// window ending now. For example, a two-hour duration read at 14:00 gives 12:00 to 14:00.
		// Periode gives the stored fixed period. Any other value loads only the last positions.
		List<MobileDB> mobiles = daoMobiles.getMobiles(null, true);
		TemporalDisplayEnum displayTemporal = settings.getDisplayTemporal();
		Map<Integer, List<PositionDB>> positions = new HashMap<Integer, List<PositionDB>>();
		int maxPositionNb = MessageValueFactory.createIntFromResourceEnum(SettingsAppAllEnums.ClsConfigAppEnum.MAX_POSITIONS_NUMBER);
		int totalPos = 0;
		for (MobileDB mobileDB : mobiles) {
			Integer mobileId = mobileDB.getId();
			Periode periode = null;

			if (displayTemporal == TemporalDisplayEnum.Duration) {
				// recuperation d'une periode glissante
				TimeSpan duration = settings.getDisplayDuration();
				Date end = new Date();
				Date begin = new Date(end.getTime() - (duration.getMilliseconds()));
				periode = new Periode(begin, end);
			} else if (displayTemporal == TemporalDisplayEnum.Periode) {
				// recuperation d'une periode fixe
				periode = settings.getDisplayPeriode();
			}

			List<PositionDB> positionList;
			try {
				if (periode == null) {
					positionList = daoPositions.getLastPositions(mobileDB);
				} else {
					positionList = daoPositions.getPositions(mobileDB
							, periode, new String[]{"mobile_id", "date"}, false);
				}
			} catch (CLSAppException appE) {
				//construction un message indiquant la limite du nombre de positions
				throw new CLSAppException(String.format(MessageValueFactory.createStringFromResourceEnum(SettingsAppAllEnums.ClsErrorMessageEnum.MAX_POSITIONS_FOR_MOBILE_ERROR), maxPositionNb));
			}
			// ajout à la liste des positions
			positions.put(mobileId, positionList);
			totalPos += positionList.size();
			// The limit applies to the running total across mobiles and is checked after each one.
			// For example, with a limit of 1000, mobiles holding 600 and 500 positions fail on the
			// second.
			if (totalPos > maxPositionNb) {
				//construction un message indiquant la limite du nombre de positions
				throw new CLSAppException(String.format(MessageValueFactory.createStringFromResourceEnum(SettingsAppAllEnums.ClsErrorMessageEnum.MAX_POSITIONS_NUMBER_ERROR), maxPositionNb));
			}
			//on donne une référence au mobile
			List<PositionDB> posList = positions.get(mobileId);
			if (posList != null && !posList.isEmpty()) {
				for (PositionDB pos : posList) {
					pos.setMobile(mobileDB);
				}
			}
		}
		return positions;
	}

	/**
	 * <b>Cette méthode permet d'extraire de la liste de positions donnée en paramètre
	 * de la façon la moins coûteuse qui soit, les positions vraiment nouvelles.</b>
	 * La liste en sortie contient la liste source si la liste d'anciennes positions est vide.
	 * Aucun traitement n'est donc éxécuté dans ce cas là.
	 */
	private static List<PositionDB> extractNewPositions(List<PositionDB> src1, List<PositionDB> src2) {
		List<PositionDB> list = new ArrayList<PositionDB>();
		if (src2 == null || src2.isEmpty()) {
			list.addAll(src1);
		} else {
			if (src2.size() != src1.size()) {
				list.addAll(src1);
				int size = src2.size();
				if (src1.size() < size) {
					size = src1.size();
				}
				for (int i = 0; i < size; i++) {
					PositionDB pos = src1.get(i);
					if (pos.equals(src2.get(i))) {
						// remove(Object) drops the first equal element, which is not necessarily
						// the one at index i.
						list.remove(pos);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Closing the dialog does nothing further.
	 */
	private void createErrorDialog(String errorMessage) {
		Func<Void, Context> contextFunc = new Func<Void, Context>() {
			@Override
			public Context execute(Void input) {
				return MapVM.this.context;
			}

		};
		Action<Void> dialogAction = new Action<Void>() {

			@Override
			public void execute(Void input) {
			}
		};
		DialogHelper.getMessageDialogRequest(contextFunc).execute(errorMessage, dialogAction);
	}


	/**
	 * @return l'information de sélection courante
	 */
	public MapSequenceInfoSelectionVM getCurrentInfoSelection() {
		return currentInfoSelection;
	}

	/**
	 * @return layerBackground
	 * le layer en cours pour l'affichage de la cartographie (background)
	 */
	public LayerWMS getLayerBackground() {
		return layerBackground;
	}

	public List<LayerWMS> getAdditionalLayers() {
		return additionalLayers;
	}

	/**
	 * @return positions
	 * la liste de position courante qui sera tracée sur la carte
	 */
	public Map<Integer, List<PositionDB>> getPositions() {
		return positions;
	}

	protected void onPropertyChanged(String name) {
		propertyChangedEvent.raiseEvent(this, name);
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalrovel.android.framework.mvvm.events.INotifyPropertyChanged#addPropertyChangedEventHandler(com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler)
	 */
	@Override
	public void addPropertyChangedEventHandler(IPropertyChangedEventHandler eventHandler) {
		propertyChangedEvent.addListener(eventHandler);
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalrovel.android.framework.mvvm.events.INotifyPropertyChanged#removePropertyChangedEventHandler(com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler)
	 */
	@Override
	public void removePropertyChangedEventHandler(IPropertyChangedEventHandler eventHandler) {
		propertyChangedEvent.removeListener(eventHandler);

	}

	/**
	 * @return pathListVM
	 */
	public PathListVM getPathListVM() {
		return pathListVM;
	}


	@Override
	public void dispose() {
		// This detaches from the settings and the provider before disposing the event, so no
		// notification arrives after disposal.
		settings.removePropertyChangedEventHandler(mapSettingsListener);
		setPositionProvider(null);
		propertyChangedEvent.dispose();
	}

	/**
	 * recuperation de la position et positionnement de l'information de selection courante en fonction de la position
	 *
	 * @param selectedMobileIdentifier
	 * @param selectedIndex
	 */
	public void selectPosition(Integer selectedMobileIdentifier,
							   Integer selectedIndex) {
		// f records whether a loaded position matched. An unknown mobile or an index past the end
		// clears the selection, yet selectPositionRequest is still called.
		boolean f = false;
		if (positions != null
				&& positions.containsKey(selectedMobileIdentifier)) {
			List<PositionDB> array = positions.get(selectedMobileIdentifier);
			if (array != null && array.size() > selectedIndex) {
				PositionDB position = array.get(selectedIndex);
				int size = array.size();

				// In distance mode the measure tool is re-initialized from the position instead of
				// showing position info.
				if (currentInfoSelection instanceof DistanceInfoSelectionVM) {
					MeasureToolVM measureTool = pathListVM.getMeasureTool();
					if (measureTool != null) {
						measureTool.initWithPosition(position, array,
								selectedIndex);
						if (currentInfoSelection != null) {
							currentInfoSelection.selectRequest.execute(
									currentInfoSelection, selectedMobileIdentifier,
									selectedIndex);
						}
					}
				} else {
					// positionnement de l'information de selection courante
					// en
					// fonction de la position
					showPositionInfo(selectedIndex, position, size);
					if (selectPositionRequest != null) {
						selectPositionRequest.execute(selectedMobileIdentifier, selectedIndex);
					}
				}
				f = true;
			}
		}
		if (!f) {
			// remise a null de l'information de selection courante
			currentInfoSelection = null;
			onPropertyChanged(CURRENT_INFO_SELECTION_PROPERTY);
			if (selectPositionRequest != null) {
				selectPositionRequest.execute(selectedMobileIdentifier, selectedIndex);
			}
		}
	}

	/*
	 * remise a null de l'information de selection courante
	 */
	public void unselect() {
		pathListVM.unselect();
		currentInfoSelection = null;
		// notification du changement de l'information de selection courante
		onPropertyChanged(CURRENT_INFO_SELECTION_PROPERTY);
	}

	/**
	 * positionnement de l'information de selection courante en fonction de la
	 * position
	 *
	 * @param selectedIndex
	 * @param position
	 * @param size
	 */
	public void showPositionInfo(Integer selectedIndex, PositionDB position,
								 int size) {
		// An existing position selection is updated in place, so the callbacks set in
		// createPositionInfo are kept.
		if (currentInfoSelection instanceof PositionInfoSelectionVM) {
			((PositionInfoSelectionVM) this.currentInfoSelection)
					.setIndex(selectedIndex);
			((PositionInfoSelectionVM) this.currentInfoSelection).setSize(size);
			((PositionInfoSelectionVM) this.currentInfoSelection)
					.setPosition(position);
			onPropertyChanged(CURRENT_INFO_SELECTION_PROPERTY);
		} else {
			this.currentInfoSelection = createPositionInfo(position);
			((PositionInfoSelectionVM) this.currentInfoSelection)
					.setIndex(selectedIndex);
			((PositionInfoSelectionVM) this.currentInfoSelection).setSize(size);
			// notification du changement de l'information de selection
			// courante
			onPropertyChanged(CURRENT_INFO_SELECTION_PROPERTY);
		}
	}


	/**
	 * @param position
	 * @return une nouvelle instance de PositionInfoSelectionVM
	 */
	private PositionInfoSelectionVM createPositionInfo(final PositionDB position) {
		PositionInfoSelectionVM positionInfo = new PositionInfoSelectionVM(position);
		// This reads centerRequest at creation. A later reassignment is not seen by this
		// selection.
		positionInfo.setCenterRequest(centerRequest);
		positionInfo.selectRequest = new Action3<MapSequenceInfoSelectionVM, Integer, Integer>() {

			@Override
			public void execute(MapSequenceInfoSelectionVM value0,
								Integer value1, Integer value2) {

				selectPosition(value1, value2);
			}
		};
		positionInfo.setCloseRequest(new Action<Void>() {
			@Override
			public void execute(Void value) {

				// The ids of -1 clear the selection through selectPosition. unselect then also
				// clears the path list selection.
				selectPosition(-1, -1);
				unselect();
			}
		});
		return positionInfo;
	}


	/**
	 * les traces ont changees il faut informer la vue que la liste des chemin a pu etre modifiee
	 * et gerer certaines requetes ou evenement instancies par le VM
	 *
	 * @param pathListVM
	 */
	public void setPathListVM(PathListVM pathListVM) {
		// Callbacks are rewired only when the instance changes. The confirm and center requests
		// are read now, so set them before this call.
		if (this.pathListVM != pathListVM) {
			this.pathListVM = pathListVM;
			this.pathListVM.setDeleteConfirmationRequest(getConfirmActionRequest());
			this.pathListVM.setCenterRequest(centerRequest);
			this.pathListVM.setCurrentInfoSelectionRequest(new Action<MapSequenceInfoSelectionVM>() {
				@Override
				public void execute(MapSequenceInfoSelectionVM d) {
					// The replaced selection is disposed, but never the one being set again.
					if (currentInfoSelection != d
							&& currentInfoSelection != null) {
						currentInfoSelection.dispose();
					}
					currentInfoSelection = d;
					MapVM.this.onPropertyChanged(MapVM.CURRENT_INFO_SELECTION_PROPERTY);
					// on notifie le changement de positions visuellement pour les distances
					MapVM.this.onPropertyChanged(POSITIONS_PROPERTY);
				}
			});
			onPropertyChanged(PATH_LIST_VM_PROPERTY);
		}
	}

	/**
	 * @return une action permettant d'ajouter une trace
	 */
	public Action<ShapeTypeEnum> getNewShapeAction() {
		// This is created once and reused. pathListVM is checked on each execution, so the action
		// works once a path list is set.
		if (newShapeAction == null) {
			newShapeAction = new Action<ShapeTypeEnum>() {
				@Override
				public void execute(ShapeTypeEnum input) {
					if (pathListVM != null) {
						pathListVM.addNewAndEdit(input);
					}
				}
			};
		}
		return newShapeAction;
	}

	/**
	 * @param callback action à effectuer pour rendre visible la barre de zoom
	 */
	public void setZoomBarIsVisibleRequest(Action<Void> callback) {
		this.zoomBarIsVisibleRequest = callback;
	}

	/**
	 * @return l'icone en cours pour la position actuelle
	 */
	public Icon getCurrentIcon() {
		return settings.getCurrentPositionIcon();
	}

	/**
	 * @return l'icone en cours pour la position vieillissante
	 */
	public Icon getOldIcon() {
		return settings.getOldPositionIcon();
	}

	/**
	 * The listener moves from the old provider to the new one, so events come only from the
	 * current provider. Passing null just detaches it.
	 */
	public void setPositionProvider(IPositionProvider positionProvider) {
		if (this.positionProvider != null) {
			this.positionProvider.removePropertyChangedEventHandler(mapSettingsListener);
		}
		this.positionProvider = positionProvider;
		if (this.positionProvider != null) {
			this.positionProvider.addPropertyChangedEventHandler(mapSettingsListener);
		}
	}

	/**
	 * Doit être executé dans l'évènement onResume de la vue.
	 */
	public void resume() {
		settings.addPropertyChangedEventHandler(mapSettingsListener);
		this.refreshIntern(true, true, true, false, true);
	}

	/**
	 * Doit être executé dans l'évènement onPause de la vue.
	 */
	public void pause() {
		// This must mirror resume, or the settings would keep a reference to this view model.
		settings.removePropertyChangedEventHandler(mapSettingsListener);
	}

	/**
	 * @param currentInfoSelection
	 * modifie l'information de sélection courante
	 */
	public void setCurrentSelectionInfo(MapSequenceInfoSelectionVM currentInfoSelection) {
		// A simple position selection replaces any path selection, so the path is unselected
		// first.
		if (this.currentInfoSelection != currentInfoSelection) {
			if (currentInfoSelection instanceof SimplePositionInfoVM
					&& pathListVM != null) {
				//on deselectionne le chemin
				pathListVM.unselect();
			}
			this.currentInfoSelection = currentInfoSelection;
			onPropertyChanged(CURRENT_INFO_SELECTION_PROPERTY);
		}
	}

	public boolean isVisibleSliderZoomBar() {
		return this.settings.isSliderZoomVisibility();
	}

	public Action2<String, Action<Void>> confirmActionRequest;
	public Action<GeoPoint> centerRequest;
	public Action<Void> clearCacheRequest;
	public Action2<Integer, Integer> selectPositionRequest;

	/**
	 * This always reports online.
	 */
	public boolean getOffline() {
		return false;
	}

	/**
	 * This listens to both the settings and the position provider. Icon and trajectory style
	 * changes only redraw. Filter and label settings reload positions. Layer changes reload layers
	 * and clear the cache without reloading positions.
	 */
	private class MapSettingsListener implements IPropertyChangedEventHandler {
		/* (non-Javadoc)
		 * @see com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler#onPropertyChanged(java.lang.Object, java.lang.String)
		 */
		@Override
		public void onPropertyChanged(Object sender, String name) {
			if ("oldPosPicto".equals(name) || "currentPosPicto".equals(name)) {
				// on notifie le changement pour les icones
				MapVM.this.onPropertyChanged(POSITIONS_PROPERTY);
			} else if ("colorTraj".equals(name)
					|| "thicknessTraj".equals(name)) {
				// Selon les choix visuels de l'utilisateur pour trace, on notifie pour redessiner
				MapVM.this.onPropertyChanged(POSITIONS_PROPERTY);
			} else if (isPositionSettingsChanged(name)) {
				MapVM.this.refreshPositions(true);
			} else if ("sliderZoom".equals(name)) {
				if (zoomBarIsVisibleRequest != null) {
					zoomBarIsVisibleRequest.execute(null);
				}
			} else if ("cacheClear".equals(name)) {
				if (clearCacheRequest != null) {
					clearCacheRequest.execute(null);
				}
			} else if ("positions".equals(name)) {
				// les positions ont été modifiées, il faut donc raffraichir.
				MapVM.this.refreshPositions(true);
			} else if ("layerUpdate".equals(name)) {
				//Les layers ont été modifiés, donc on le fait savoir dans la map
				MapVM.this.refreshIntern(true, true, true, true, false);
			}

		}

		/**
		 * Détermine si les réglages manipulés concernent le méchanisme de filtrage (chargement) des positions,
		 * et si on doit rafraichir les données.
		 */
		private boolean isPositionSettingsChanged(String name) {
			if (name.equals("displayTemporal")) return true;
			if (name.equals("displayTemporalDuration")) return true;
			if (name.equals("showIntermediatePositionsZoomLevel")) return true;
			if (name.equals("displayTemporalStartPeriod")) return true;
			if (name.equals("displayTemporalEndPeriode")) return true;
			if (name.equals("lastPositionLabel")) return true;
			if (name.equals("intermediatePositionLabel")) return true;
			if (name.equals("positionFormat")) return true;
			if (name.equals("dateFormat")) return true;
			if (name.equals("hourFormat")) return true;
			if (name.equals("timezoneFormat")) return true;
			// A change to the mobile identifier format matters only when a label shows the mobile.
			if (name.equals("mobileIdentFormat") && isPositionLabelWithMobile()) return true;
			return false;
		}

		/**
		 * Détermine si le label du pictogramme montre le nom du mobile dans le cas ou
		 * le reglage sur les labels se modifient.
		 *
		 * @return
		 */
		private boolean isPositionLabelWithMobile() {
			if (settings.getLastPositionLabel() == SettingsAppAllEnums.PositionLabelSettingsEnum.POSITION_LABEL_MOBILE) {
				return true;
			}
			if (settings.getLastPositionLabel() == SettingsAppAllEnums.PositionLabelSettingsEnum.POSITION_LABEL_MOBILE_AND_DATE) {
				return true;
			}
			if (settings.getIntermediatePositionLabel() == SettingsAppAllEnums.PositionLabelSettingsEnum.POSITION_LABEL_MOBILE) {
				return true;
			}
			if (settings.getIntermediatePositionLabel() == SettingsAppAllEnums.PositionLabelSettingsEnum.POSITION_LABEL_MOBILE_AND_DATE) {
				return true;
			}
			return false;
		}
	}

	public void setAutoZoomRequest(Action<List<PositionDB>> autoZoomRequest) {
		this.autoZoomRequest = autoZoomRequest;
	}
}
