/*
 * A settings panel that ties seven labelled spinners and a slider-zoom checkbox in the
 * edit_settings_app_panel layout to a ManageSettingsAppVM. PanelFragment calls createViewModel
 * from onActivityCreated. That method loads the display settings and passes them to the view
 * model, together with the icon DAO, the position provider and a purge handler. The base class
 * then calls bindViewModel. It binds each spinner's item list one way and its selected value two
 * way, binds the checkbox two way, and attaches the shared cancel/validate bar.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.android.widgets.BindableCheckBox;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableSpinner;
import com.jalrovel.android.framework.mvvm.binding.Binding;
import com.jalrovel.android.framework.mvvm.binding.BindingModeEnum;
import com.jalrovel.delegates.Func;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoIcons;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.Mappings;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.IPanelViewModel;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.ManageSettingsAppVM;

import java.util.List;

public class EditSettingsAppFragment extends PanelFragment {

	@Override
	protected void bindViewModel(IPanelViewModel viewModel, View mainView) {
		// The cast depends on createViewModel in this class returning a ManageSettingsAppVM. Any
		// other type fails here with a ClassCastException.
		final ManageSettingsAppVM vm = ((ManageSettingsAppVM) viewModel);
		bindComponentsForEditSettingsAppPanel(vm, mainView);
		// If the layout has no R.id.validcancel view, bindCancelSave does nothing, so the panel
		// has no cancel or save buttons.
		bindCancelSave(vm.getCancelCommand(), vm.getValidateCommand());
	}

    @Override
    protected IPanelViewModel createViewModel(Bundle savedInstanceState) {
    	final IDaoFactory daoFactory = CLSApplication.getInstance().getDaoFactory();

        //Icons
        IDaoIcons daoIcons = daoFactory.getDaoIcons();
        //Settings
        IDisplayMobileSettings settings = daoFactory.getDisplayMobileSettings();
        // The settings are loaded before the view model is built, so it receives an instance that
        // is already loaded.
        settings.load();
        //Purge handler
        Func<Void, Object> doOnSettingsChanged = Helper.createPurgeHandler();

		// getContext returns the hosting activity. Here it is not null, because this runs from
		// onActivityCreated.
		return new ManageSettingsAppVM(daoIcons, settings, getContext(), false, CLSApplication.getInstance()
			.getPositionProvider(), doOnSettingsChanged);
    }

	/**
	 * Every selector is an included block that reuses the child ids spinner_component and
	 * textview_component. Each lookup therefore starts from that block's own root. A lookup from
	 * mainView would stop at the first match and bind the wrong spinner. A layout that lacks one
	 * of these roots causes a NullPointerException here, before the try block.
	 */
	private static void bindComponentsForEditSettingsAppPanel(final ManageSettingsAppVM vm, View mainView) {

		final View selectDateFormat = mainView.findViewById(R.id.editDateComponentFormat);
		final BindableSpinner dateFormatSpinner = (BindableSpinner) selectDateFormat.findViewById(R.id.spinner_component);

		final View selectPositionFormat = mainView.findViewById(R.id.selectPositionFormat);
		final BindableSpinner positionFormatSpinner = (BindableSpinner) selectPositionFormat.findViewById(R.id.spinner_component);

		final View selectDistanceFormat = mainView.findViewById(R.id.selectDistanceFormat);
		final BindableSpinner distanceFormatSpinner = (BindableSpinner) selectDistanceFormat.findViewById(R.id.spinner_component);

		final View selectMobileIdentFormat = mainView.findViewById(R.id.selectMobileIdentFormat);
		final BindableSpinner mobileIdentFormatSpinner = (BindableSpinner) selectMobileIdentFormat.findViewById(R.id.spinner_component);

		final View selectAutomaticZoom = mainView.findViewById(R.id.selectAutomaticZoom);
		final BindableSpinner automaticZoomSpinner = (BindableSpinner) selectAutomaticZoom.findViewById(R.id.spinner_component);

		final View selectHourFormat = mainView.findViewById(R.id.selectHourFormat);
		final BindableSpinner hourFormatSpinner = (BindableSpinner) selectHourFormat.findViewById(R.id.spinner_component);

		final View selectTimezoneFormat = mainView.findViewById(R.id.selectTimezoneFormat);
		final BindableSpinner timezoneFormatSpinner = (BindableSpinner) selectTimezoneFormat.findViewById(R.id.spinner_component);


		// The checkbox sits directly in mainView rather than inside an included selector, so it is
		// found by its own id.
		final BindableCheckBox sliderZoomCheckBox = (BindableCheckBox) mainView.findViewById(R.id.checkbox_slider_zoom);

		// The binding calls declare NoSuchMethodException, which ties each string property name to
		// the view model's accessors at runtime. If one binding throws, every binding after it in
		// this block is skipped, and the panel stays partly bound with only a log entry.
		try {

			Mappings.setNestedTitleText(mainView, R.id.formatSettingsTitle, R.string.title_settings_format_section);
			Mappings.setNestedTitleText(mainView, R.id.zoomSettingsTitle, R.string.title_settings_zoom_section);

			// Date format ==========================================================================
	
			((TextView) selectDateFormat.findViewById(R.id.textview_component)).setText(
				mainView.getContext().getResources().getString(R.string.title_settings_date));
	
			// OneWay pushes the view model's list of choices into the spinner. Changes in the
			// spinner are never written back to it.
			dateFormatSpinner.getItemsSourceProperty().setBinding(
				Binding.createBinding(vm, "allDateFormat", List.class, BindingModeEnum.OneWay));
	
			// TwoWay keeps the selection in sync in both directions. Picking an entry writes the
			// new String into selectedDateFormat on the view model.
			dateFormatSpinner.getSelectedItemProperty().setBinding(
				Binding.createBinding(vm, "selectedDateFormat", String.class, BindingModeEnum.TwoWay));

			// Hour format ==========================================================================

			((TextView) selectHourFormat.findViewById(R.id.textview_component)).setText(
				mainView.getContext().getResources().getString(R.string.title_settings_hour));

			hourFormatSpinner.getItemsSourceProperty().setBinding(
				Binding.createBinding(vm, "allHourFormat", List.class, BindingModeEnum.OneWay));

			hourFormatSpinner.getSelectedItemProperty().setBinding(
				Binding.createBinding(vm, "selectedHourFormat", String.class, BindingModeEnum.TwoWay));

			// Timezone format ======================================================================

			((TextView) selectTimezoneFormat.findViewById(R.id.textview_component)).setText(
				mainView.getContext().getResources().getString(R.string.title_settings_timezone));

			timezoneFormatSpinner.getItemsSourceProperty().setBinding(
				Binding.createBinding(vm, "allTimezoneFormat", List.class, BindingModeEnum.OneWay));

			timezoneFormatSpinner.getSelectedItemProperty().setBinding(
				Binding.createBinding(vm, "selectedTimezoneFormat", String.class, BindingModeEnum.TwoWay));
			
			// Position format ======================================================================

			((TextView) selectPositionFormat.findViewById(R.id.textview_component)).setText(
				mainView.getContext().getResources().getString(R.string.title_settings_position));
	
			positionFormatSpinner.getItemsSourceProperty().setBinding(
				Binding.createBinding(vm, "allPositionFormat", List.class, BindingModeEnum.OneWay));
	
			positionFormatSpinner.getSelectedItemProperty().setBinding(
				Binding.createBinding(vm, "selectedPositionFormat", String.class, BindingModeEnum.TwoWay));

			// Distance format ======================================================================

			((TextView) selectDistanceFormat.findViewById(R.id.textview_component)).setText(
				mainView.getContext().getResources().getString(R.string.title_settings_distance));
	
			distanceFormatSpinner.getItemsSourceProperty().setBinding(
				Binding.createBinding(vm, "allDistanceFormat", List.class, BindingModeEnum.OneWay));
	
			distanceFormatSpinner.getSelectedItemProperty().setBinding(
				Binding.createBinding(vm, "selectedDistanceFormat", String.class, BindingModeEnum.TwoWay));

			// Mobile ident =========================================================================

			((TextView) selectMobileIdentFormat.findViewById(R.id.textview_component)).setText(
				mainView.getContext().getResources().getString(R.string.title_settings_mobile_ident));
	
			mobileIdentFormatSpinner.getItemsSourceProperty().setBinding(
				Binding.createBinding(vm, "allMobileIdentFormat", List.class, BindingModeEnum.OneWay));
	
			mobileIdentFormatSpinner.getSelectedItemProperty().setBinding(
				Binding.createBinding(vm, "selectedMobileIdentFormat", String.class, BindingModeEnum.TwoWay));

			// Slider zoom checkbox =================================================================
			
			((TextView) mainView.findViewById(R.id.sliderZoomSettingsTitle)).setText(
				mainView.getContext().getResources().getString(R.string.title_settings_slider_zoom));

			// The property type is the primitive boolean.class, unlike the String and List types
			// used for the spinners.
			sliderZoomCheckBox.getIsCheckedProperty().setBinding(
				Binding.createBinding(vm, "sliderZoomVisibility", boolean.class, BindingModeEnum.TwoWay));
			
			// Automatic zoom =======================================================================

			((TextView) selectAutomaticZoom.findViewById(R.id.textview_component)).setText(
				mainView.getContext().getResources().getString(R.string.title_settings_automatic_zoom));
	
			automaticZoomSpinner.getItemsSourceProperty().setBinding(
				Binding.createBinding(vm, "allAutomaticZoomValues", List.class, BindingModeEnum.OneWay));
	
			automaticZoomSpinner.getSelectedItemProperty().setBinding(
				Binding.createBinding(vm, "selectedAutomaticZoom", String.class, BindingModeEnum.TwoWay));

			// ======================================================================================
		}
		catch (NoSuchMethodException nse) {
			// The simple class name is used as the log tag. The exception is swallowed, so the
			// fragment keeps running.
			Log.e(EditSettingsAppFragment.class.getSimpleName(), nse.getMessage(), nse);
		}
	}

	@Override
	protected int getMainViewLayout() {
		// The layout must contain every id looked up in bindComponentsForEditSettingsAppPanel.
		return R.layout.edit_settings_app_panel;
	}
}
