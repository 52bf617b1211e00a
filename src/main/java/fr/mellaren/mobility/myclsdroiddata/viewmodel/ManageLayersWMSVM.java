/*
 * Shows the stored WMS layers as two lists: background layers, of which one is selected at a time,
 * and additional layers, whose visibility and order can be changed. Loading runs in an AsyncTask
 * that reads the layers from the DAO. initLayers then wraps each layer in a LayerWMSVM, attaches
 * the listener for its kind and raises a change event for both lists. When a background wrapper
 * becomes selected, its event reaches setSelectedLayerBackground, which stores the choice in
 * settings and clears the other wrappers. A visibility or order change on an additional layer
 * reaches saveChangedLayer, which applies the display limit before saving. Editing or creating a
 * layer is handed to the callback given at construction.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;

import com.jalrovel.android.framework.mvvm.commands.CommandWithIconVM;
import com.jalrovel.android.framework.mvvm.commands.VMFactory;
import com.jalrovel.android.framework.mvvm.events.INotifyPropertyChanged;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.framework.mvvm.events.NotifyPropertyChangedEvent;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.ICommand;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.ObjectHelper;
import fr.mellaren.mobility.myclsdroiddata.model.constant.ServerTypeEnum;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoLayersWMS;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

import java.util.ArrayList;
import java.util.List;

public class ManageLayersWMSVM implements IPanelViewModel {
	
	
	/**
	 * Names raised through propertyChangedEvent; initLayers raises the same first two strings as
	 * literals, so a rename must change both places.
	 */
	public static final String LAYERS_BACKGROUND_PROPERTY  = "layersBackground";
	public static final String ADDITIONAL_LAYERS_PROPERTY = "addtionalLayers";
	public static final String SELECTED_LAYER_BACKGROUND_PROPERTY = "selectedLayerBackground";
		
	
	private NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();
	
	private final IDaoLayersWMS daoLayers; 
	
	private final IDisplayMobileSettings settings;

	private final Context context;
	
	/**
	 * Both lists are created once and refilled in place by initLayers, so a reference returned by
	 * a getter stays the same list across reloads.
	 */
	private  List<LayerWMSVM> additionalLayers ;
	
	private  List<LayerWMSVM> layersBackground;
	
	/**
	 * Receives the LayerWMS to edit from updateLayer, or null from the create command.
	 */
	private Action<LayerWMS> updateLayerActionCallback;
	
	private Action<Object> closeRequestCallback;

	private CommandWithIconVM<Drawable> closeCommand;
	
	private CommandWithIconVM<Drawable> createLayerCommand;
	
	/**
	 * Kept so that a new load or dispose can cancel a load still running.
	 */
	private AsyncTask<Void, Void, List<LayerWMS>> loadLayersTask;
	
	private IPropertyChangedEventHandler additionalLayersChangedListener;
	
	private IPropertyChangedEventHandler backgroundLayerChangedListener;
	
	/**
	 * initLayers sets this directly, without saving or raising an event;
	 * setSelectedLayerBackground sets it after a user choice.
	 */
	private LayerWMSVM selectedLayerBackground;
	
	public ManageLayersWMSVM(Context context,
							IDaoLayersWMS daoLayers,
							IDisplayMobileSettings settings,
							Action<LayerWMS> updateLayerActionCallback){
		this.context = context;
		this.daoLayers = daoLayers;
		this.settings = settings;
		additionalLayers = new  ArrayList<ManageLayersWMSVM.LayerWMSVM>();
		layersBackground = new  ArrayList<ManageLayersWMSVM.LayerWMSVM>();
		this.updateLayerActionCallback = updateLayerActionCallback;
		// Only a change to true is acted on, so the false events raised while
		// setSelectedLayerBackground clears other wrappers are ignored and do not loop back.
		backgroundLayerChangedListener = new IPropertyChangedEventHandler() {
			
			@Override
			public void onPropertyChanged(Object object, final String propertyName) {
				
				
				final LayerWMSVM wmsVM = (LayerWMSVM)object;
						if (LayerWMSVM.SELECTED_PROPERTY.equals(propertyName)) {
							
							if(wmsVM.getSelected()){
								setSelectedLayerBackground(wmsVM);
							}
						
						}
				
			}
		};
		
		// If saveChangedLayer refuses a layer and its setVisible(false) raises VISIBLE again, this
		// listener runs a second time. getVisible() is then false, so that pass takes the save
		// branch.
		additionalLayersChangedListener = new IPropertyChangedEventHandler() {
			@Override
			public void onPropertyChanged(Object object, final String propertyName) {
				
				final LayerWMSVM wmsVM = (LayerWMSVM)object;
				
				if (LayerWMSVM.VISIBLE_PROPERTY.equals(propertyName) || LayerWMSVM.ORDER_PROPERTY.equals(propertyName) ) {
					
					saveChangedLayer(wmsVM);
				}
			}
		};
		// The lists stay empty until the load's onPostExecute runs on the UI thread.
		init();
	}

	/**
	 * The count comes from the DAO before this layer is saved, so it reflects the stored state. Only
	 * a layer turning visible is refused, and it is unchecked again.
	 */
	protected void saveChangedLayer(LayerWMSVM wmsVM) {
		
		// at most 2 additional layers may be displayed at once
		if(daoLayers.getAdditionalsLayers(true).size() >= CLSApplication.MAXIMUM_LAYER_ADDITIONAL && wmsVM.getVisible()
				&& !daoLayers.getLayerById(wmsVM.getLayer().getId()).isVisible()){
			// A change of order on a layer that is already visible passes even at the limit,
			// because the stored layer is already visible.
			wmsVM.setVisible(false);
			// The limit is passed as the format argument, so the message shows the same number
			// the check uses.
			String message = String.format( CLSApplication.getInstance().getApplicationContext().getString(R.string.couche_limit),CLSApplication.MAXIMUM_LAYER_ADDITIONAL);
			CLSApplication.getInstance().showToast(message);
			
		}
		else{
			daoLayers.saveLayer(wmsVM.getLayer());
			// Tells settings that a layer changed, after the layer is stored.
			settings.layerUpdate();
		}
		
	}


	private void init(){
		executeLoadLayersTask();
		
	}
	

	private void executeLoadLayersTask() {
		
		// A cancelled AsyncTask does not run onPostExecute, so only the newest load fills the
		// lists.
		if(loadLayersTask != null)
			loadLayersTask.cancel(true);
		
		loadLayersTask = new AsyncTask<Void, Void, List<LayerWMS>>() {

			@Override
			protected List<LayerWMS> doInBackground(Void... params) {
				return ManageLayersWMSVM.this.daoLayers.getLayers(false);
			}
			
			
			@Override
			protected void onPostExecute(List<LayerWMS> result) {
			    initLayers(result);  
			    
			};
		};
		
		// From API 11 the task runs on the thread pool rather than the default serial executor.
		if (Build.VERSION.SDK_INT >= 11) {
			loadLayersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			loadLayersTask.execute(new Void[0]);
		}
		
	}
	

	/**
	 * The old wrappers are disposed first so they drop their event handlers before the lists are
	 * rebuilt.
	 */
	private void initLayers(List<LayerWMS> result) {
		
		for (LayerWMSVM layerWMSVM : layersBackground) {
			layerWMSVM.dispose();
		}
		
		for (LayerWMSVM layerWMSVM : additionalLayers) {
			layerWMSVM.dispose();
		}
		
		layersBackground.clear();
		additionalLayers.clear();
		
		// Uses 0 when settings hold no background layer.
		int idSelected = settings.getLayerWMSBackground() != null ? settings.getLayerWMSBackground().getId() : 0;
		
		for (LayerWMS layerWMS : result) {
			
			// Selection is matched by id against the layer held in settings.
			boolean selected = layerWMS.getId() == idSelected;
			
			LayerWMSVM layerVM = new LayerWMSVM(layerWMS, selected, new Action<ManageLayersWMSVM.LayerWMSVM>() {
				
				@Override
				public void execute(LayerWMSVM obj) {
					ManageLayersWMSVM.this.updateLayer(obj);
				}
			});
			
			if(layerWMS.isBackgroundLayer()){
				layerVM.addPropertyChangedEventHandler(backgroundLayerChangedListener);
				layersBackground.add(layerVM);
			}
			else{
				layerVM.addPropertyChangedEventHandler(additionalLayersChangedListener);
				additionalLayers.add(layerVM);
			}
			
			if(selected){
				selectedLayerBackground = layerVM;
			}
		}
		
		
		// Raised only after both lists are full, so listeners see complete lists.
		propertyChangedEvent.raiseEvent(this, "layersBackground");
		propertyChangedEvent.raiseEvent(this, "addtionalLayers");
	
	}


	public LayerWMSVM getSelectedLayerBackground() {
		return selectedLayerBackground;
	}

	public void setSelectedLayerBackground(LayerWMSVM selectedLayerBackground) {
		
		// Choosing the wrapper that is already current does nothing.
		if(!ObjectHelper.areEqual(selectedLayerBackground, this.selectedLayerBackground)) 
		{
			
			// a WMS background layer without any sub-layer cannot be displayed
			if(ServerTypeEnum.WMS.equals(selectedLayerBackground.getLayer().getType())
				&& selectedLayerBackground.getLayer().isBackgroundLayer()
				&& selectedLayerBackground.getLayer().getLayers().size() == 0
				&& !selectedLayerBackground.getLayer().isFgBaseLayer()
					)
			{
				// This false event is ignored by the background listener, so the previous choice
				// stays in the field and in settings.
				selectedLayerBackground.setSelected(false);
				showToast(R.string.msg_no_layer_selected, null);
				return;
			}
			settings.setLayerWMSBackground(selectedLayerBackground.getLayer());
			settings.save();
			
			// After the save, the wrapper holds whatever object settings now return for the
			// background layer.
			selectedLayerBackground.setLayer(settings.getLayerWMSBackground());
			
			this.selectedLayerBackground = selectedLayerBackground;
			
			
			
			// Runs after the field is updated, so the new choice is skipped and the others are
			// cleared without re-entering this method.
			for (LayerWMSVM  layerBackground : layersBackground) {
				if(layerBackground.getSelected() && !layerBackground.equals(this.selectedLayerBackground) ){
					layerBackground.setSelected(false);
				}
			}
			
			
			propertyChangedEvent.raiseEvent(this, ManageLayersWMSVM.SELECTED_LAYER_BACKGROUND_PROPERTY);
			settings.layerUpdate();
		}
	}

	public List<LayerWMSVM> getAdditionalLayers(){
		return additionalLayers;
	}
	
	
	public List<LayerWMSVM> getLayersBackground(){
		return layersBackground;
	}
	
	/**
	 * Each wrapper's update command reaches this method through the action built in initLayers.
	 */
	public void updateLayer(LayerWMSVM obj) {
		if(updateLayerActionCallback != null){
			updateLayerActionCallback.execute(obj.getLayer());
		}
		
		
	}

	public CommandWithIconVM<Drawable> getCloseCommand() {
		
		if(closeCommand == null){
			closeCommand = new VMFactory().createCommandWithIconFromResource(R.string.fermer, R.string.empty, 0, context);
			closeCommand.setCommand(new ICommand() {
				
				@Override
				public void execute(Object parameter) {
					if(closeRequestCallback != null){
						closeRequestCallback.execute(null);
					}
					
				}
				
				@Override
				public Boolean canExecute(Object parameter) {
					return true;
				}
			});
		}
		return closeCommand;
	}
	
	
	public CommandWithIconVM<Drawable> getCreateLayerCommand() {
		
		if(createLayerCommand == null){
			// Passes null to the update callback, so the callback receives no layer when a new one
			// is to be created.
			createLayerCommand = new VMFactory().createCommandWithIconFromResource(R.string.btn_ajouter_couche, R.string.btn_ajouter_couche_description, R.drawable.add, context);
			createLayerCommand.setCommand(new ICommand() {
				
				@Override
				public void execute(Object parameter) {
					if(updateLayerActionCallback != null){
						updateLayerActionCallback.execute(null);
					}
					
				}
				
				@Override
				public Boolean canExecute(Object parameter) {
					return true;
				}
			});
		}
		return createLayerCommand;
	}
	

	

	@Override
	public void setCloseRequest(Action<Object> closeRequestCallback) {
		this.closeRequestCallback = closeRequestCallback;

	}

	@Override
	public void addPropertyChangedEventHandler(IPropertyChangedEventHandler listener) {
		propertyChangedEvent.addListener(listener);

	}

	@Override
	public void removePropertyChangedEventHandler(IPropertyChangedEventHandler listener) {
		propertyChangedEvent.removeListener(listener);

	}

	/**
	 * The memento carries no state, and restoring it keeps nothing.
	 */
	@Override
	public IViewModelMemento getMemento() {
		return ArrayMemento.toViewModelMemento(new Object[0]);
	}

	@Override
	public void restoreStateFromMemento(IViewModelMemento memento) {
		ArrayMemento.fromMemento(memento);

	}

	/**
	 * The event with a null name is raised at once, before the new load finishes; the lists events
	 * follow from initLayers.
	 */
	@Override
	public void doRefresh() {
		executeLoadLayersTask();
		propertyChangedEvent.raiseEvent(this, null);
	}

	/**
	 * Cancels the pending load first, so initLayers cannot run on wrappers that are already
	 * disposed.
	 */
	@Override
	public void dispose() {

		if(loadLayersTask != null)
			loadLayersTask.cancel(true);
		
		propertyChangedEvent.dispose();
		
		if(createLayerCommand != null){
			createLayerCommand.dispose();
		}
		
		if(closeCommand != null){
			closeCommand.dispose();
		}
		
		if(additionalLayers != null){
			for (LayerWMSVM wmsVM : additionalLayers) {
				wmsVM.dispose();
			}
		}
		
		if(layersBackground != null){
			for (LayerWMSVM wmsVM : layersBackground) {
				wmsVM.dispose();
			}
		}
		
	}
	
	
	/**
	 * Wraps one LayerWMS. Visibility and order are written through to that layer, and selection is
	 * kept in the wrapper only. Each setter raises its event only when the value actually changes.
	 */
	public static class LayerWMSVM implements INotifyPropertyChanged {
		
		public static final String VISIBLE_PROPERTY = "visible";
		public static final String ORDER_PROPERTY = "order";
		public static final String SELECTED_PROPERTY = "selected";
		
		private NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();
		
		private LayerWMS layer;
		
		private Action<LayerWMSVM> updateLayerAction;
		
		private ICommand updateLayerCommand;
		
		private boolean selected;
		
		public LayerWMSVM(LayerWMS layerWMS, boolean selected, Action<LayerWMSVM> action){
			this.layer = layerWMS;
			this.selected = selected;
			updateLayerAction = action;
		}
		
		public LayerWMS getLayer(){
			return layer;
		}
		
		public String getLibelle(){
			return layer.getLabel();
		}
		
		public boolean getVisible(){
			return layer.isVisible();
		}
		
		
		public boolean hasLayers(){
			return layer.getLayersString() != null && !layer.getLayersString().equals("");
		}
		
		/**
		 * A TMS layer, or any layer with a non-empty layers string, toggles normally. A WMS layer
		 * with an empty layers string is forced hidden, shows a toast and still raises VISIBLE.
		 * Any other type without layers is left unchanged.
		 */
		public void setVisible(boolean isVisible){
			if(layer.isVisible() != isVisible && ( hasLayers() || ServerTypeEnum.TMS.equals(layer.getType()) ) ){
				layer.setVisible(isVisible);
				propertyChangedEvent.raiseEvent(this, LayerWMSVM.VISIBLE_PROPERTY);
			}
			else if(ServerTypeEnum.WMS.equals(layer.getType()) && !hasLayers()){
				layer.setVisible(false);
				CLSApplication.getInstance().showToast(R.string.msg_no_layer_selected);
				propertyChangedEvent.raiseEvent(this, LayerWMSVM.VISIBLE_PROPERTY);
			}
		}
		
		
		/**
		 * Raises no event, so bound views do not see the swap.
		 */
		public void setLayer(LayerWMS layer){
			this.layer = layer;
		}
		
		public int getOrder(){
			return layer.getOrder();
		}

		public void setOrder(int order){
			if(layer.getOrder() != order){
				layer.setOrder(order);
				propertyChangedEvent.raiseEvent(this, LayerWMSVM.ORDER_PROPERTY);
			}
		}
		
		/**
		 * Built on first request; canExecute is false when no action was given.
		 */
		public ICommand getUpdateLayerCommand(){
			
			if(updateLayerCommand == null){
				
				updateLayerCommand = new ICommand() {
					
					@Override
					public void execute(Object parameter) {
							if(updateLayerAction != null){
								updateLayerAction.execute(LayerWMSVM.this);
							}
						
					}
					
					@Override
					public Boolean canExecute(Object parameter) {
						return updateLayerAction != null;
					}
				};
			}
			return updateLayerCommand;
		}

		

		@Override
		public void addPropertyChangedEventHandler(IPropertyChangedEventHandler listener) {
			propertyChangedEvent.addListener(listener);
		}

		@Override
		public void removePropertyChangedEventHandler(IPropertyChangedEventHandler listener) {
			propertyChangedEvent.removeListener(listener);
		}

		@Override
		public void dispose() {

			propertyChangedEvent.dispose();
		}
		
		public boolean getBackgroundLayer(){
			return layer.isBackgroundLayer();
		}
		
		
		public boolean getSelected(){
			return selected;
		}
		
		public void setSelected(boolean selected){
			if(selected != this.selected) {
				this.selected = selected;
				// Same string as SELECTED_PROPERTY, which the background listener compares
				// against.
				propertyChangedEvent.raiseEvent(this, "selected");
			}
		}
		
		
	
	}

	/**
	 * When the label is null, the resource text goes through String.format with no arguments.
	 * Otherwise the label fills the resource's format argument.
	 */
	private void showToast(int resId, String label){
    	
		String textToast = label == null ? 
    						String.format(CLSApplication.getInstance().getApplicationContext().getString(resId))
					   :	CLSApplication.getInstance().getApplicationContext().getString(resId,label);
    	
		
    	
    	CLSApplication.getInstance().showToast(textToast);
    }
}
