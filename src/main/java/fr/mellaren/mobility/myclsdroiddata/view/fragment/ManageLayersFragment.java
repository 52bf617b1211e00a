/*
 * A layer management panel that shows WMS layers in a drag-sortable list split into sections,
 * backed by ManageLayersWMSVM. bindViewModel registers a property-change handler that rebuilds the
 * list contents. Those contents are a background header, the background layers, an
 * additional-layers header, the additional layers and a final create command. The first rebuild
 * creates the LayersAdapter and the drag controllers, and later rebuilds refill that adapter.
 * createViewModel gives the view model an action that asks the host, through the open request, for
 * the update_layer panel on the right.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.delegates.Action;
import com.mobeta.android.dslv.DragSortListView;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;
import fr.mellaren.mobility.myclsdroiddata.view.activity.panel.PanelRequest;
import fr.mellaren.mobility.myclsdroiddata.view.adapter.LayersAdapter;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.constant.PanelTypeEnum;
import fr.mellaren.mobility.myclsdroiddata.view.sortControler.SectionController;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.IPanelViewModel;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.ManageLayersWMSVM;

import java.util.ArrayList;
import java.util.List;

public class ManageLayersFragment extends PanelFragment {

	@Override
	protected void bindViewModel(IPanelViewModel viewModel, View mainView) {
		final ManageLayersWMSVM manageLayersVM = ((ManageLayersWMSVM) viewModel);
		bindManageLayers(manageLayersVM, mainView);
		bindCloseButton(manageLayersVM.getCloseCommand());
	}

	/**
	 * Rebuilds the sectioned layer list whenever the layer collections change.
	 */
	private static void bindManageLayers(final ManageLayersWMSVM manageLayersVM, final View pageView) {

		final Context ctx = pageView.getContext();
		// Nothing fills the list at bind time. Rows appear only once the view model raises a
		// matching property change.
		manageLayersVM.addPropertyChangedEventHandler(new IPropertyChangedEventHandler() {
			@Override
			public void onPropertyChanged(Object sender, String propertyName) {
				// A null property name is treated as "everything changed". The other names are
				// compared as exact strings, so the spelling here must match the name the view
				// model raises.
				if (propertyName == null || "layersBackground".equals(propertyName) ||
					"addtionalLayers".equals(propertyName)) {

					List<Object> items = new ArrayList<Object>();

					// Background layers
					items.add(new LayersAdapter.LayerSectionHeader(ctx
							.getString(R.string.titre_section_fond_de_carte)));

					items.addAll(manageLayersVM.getLayersBackground());

					// Reference layers
					items.add(new LayersAdapter.LayerSectionHeader(ctx
							.getString(R.string.titre_section_couches_additionnelles)));

					items.addAll(manageLayersVM.getAdditionalLayers());
					// The create command is added as an ordinary item after the additional layers,
					// so it becomes the list's last row.
					items.add(manageLayersVM.getCreateLayerCommand());

					final DragSortListView lv = (DragSortListView) pageView.findViewById(R.id.listLayers);
					// The adapter, controller and listeners are set up only while the list has no
					// LayersAdapter. Later events go to the else branch and reuse them.
					if (!(lv.getAdapter() instanceof LayersAdapter)) {

						final LayersAdapter adapter =
							new LayersAdapter(pageView.getContext(), R.layout.spinner_text_item, items);
						// The adapter receives drop events, so it handles reordering after a drag.
						lv.setDropListener(adapter);

						final SectionController controller =
							new SectionController(lv, adapter);

						lv.setFloatViewManager(controller);
						lv.setOnTouchListener(controller);
						lv.setAdapter(adapter);

						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// getInputAdapter returns the adapter given to setAdapter, so
								// positions match the items list built above.
								LayersAdapter adapter = (LayersAdapter) lv.getInputAdapter();
								Object item = adapter.getItem(position);
								// Section headers and the create-command row are not LayerWMSVM
								// instances, so clicks on them are ignored.
								if (item instanceof ManageLayersWMSVM.LayerWMSVM) {

									ManageLayersWMSVM.LayerWMSVM layerVM = (ManageLayersWMSVM.LayerWMSVM) item;
									// Only layers that are editable and not base layers open the
									// update command. Every other layer shows a toast.
									if (layerVM.getLayer().isFgEditable() && !layerVM.getLayer().isFgBaseLayer()) {
										layerVM.getUpdateLayerCommand().execute(null);
									}
									else {
										CLSApplication.getInstance().showToast(R.string.msg_couche_non_modifiable);
									}
								}
							}
						});
					}
					else {
						// The adapter is refilled in place, item by item, so the listeners
						// attached on the first pass stay in effect.
						LayersAdapter adapter = (LayersAdapter) lv.getAdapter();
						adapter.clear();
						for (Object obj : items) {
							adapter.add(obj);
						}
					}
				}
			}
		});
	}

	@Override
	protected IPanelViewModel createViewModel(Bundle savedInstanceState) {
		final IDaoFactory daoFactory = CLSApplication.getInstance().getDaoFactory();
		return new ManageLayersWMSVM(getContext(), daoFactory.getDaoLayers(), daoFactory
			.getDisplayMobileSettings(), new Action<LayerWMS>() {
			@Override
			public void execute(LayerWMS layer) {
				// The open request is read when the action runs, not when it is built. If the host
				// never called setOpenRequest, nothing happens.
				Action<PanelRequest> request = getOpenRequest();
				if (request != null) {
					PanelRequest req = new PanelRequest();
					req.targetPanel = PanelTypeEnum.Right;
					req.id = R.id.update_layer;
					// The update_layer panel receives a single argument: the layer id, or 0 when
					// the action is called with a null layer.
					req.parameters = new Object[1];
					if(layer != null){
						req.parameters[0] = layer.getId();
					}
					else {
						req.parameters[0] = 0;
					}
					request.execute(req);
				}
			}
		});
	}

	@Override
	protected int getMainViewLayout() {
		return R.layout.layers_management;
	}

}
