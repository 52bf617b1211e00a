/*
 * Lets the user set a start and end date and time for a period and binds them to a
 * SelectionPeriodeVM. bindPeriodSelected binds two date pickers and two time pickers to the view
 * model's "dateStart", "dateEnd", "timeStart" and "timeEnd" properties. It chooses 12- or 24-hour
 * time pickers from the user's display settings and then fills in the two section titles. Cancel
 * and validate go to the view model's commands.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import android.os.Bundle;
import android.view.View;

import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;
import com.jalrovel.delegates.Func;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.Mappings;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.SimpleTextMapping;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.IPanelViewModel;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.SelectionPeriodeVM;

import java.util.LinkedHashMap;

public class SelectionPeriodFragment extends PanelFragment {
    @Override
    protected void bindViewModel(IPanelViewModel viewModel, View view) {
        SelectionPeriodeVM selectionPeriodeVM = (SelectionPeriodeVM) viewModel;

        bindPeriodSelected(selectionPeriodeVM, view);

        bindCancelSave(selectionPeriodeVM.getCancelCommand(), selectionPeriodeVM.getValidateCommand());
    }

    private static void bindPeriodSelected(final SelectionPeriodeVM selectionPeriodeVM, final View view) {
        try {

            // The view model's current dates are passed as the pickers' starting values alongside
            // the property names to bind.
            Mappings.bindDatePicker(selectionPeriodeVM, view, R.id.datedebut, selectionPeriodeVM.getDateStart(),"dateStart");
            Mappings.bindDatePicker(selectionPeriodeVM, view, R.id.datefin, selectionPeriodeVM.getDateEnd(),"dateEnd");
            IDisplayMobileSettings userParameters = CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings();
            // True only for the 24-hour setting; any other hour format gives 12-hour time pickers.
            boolean timeFormat = userParameters.getHourFormat() == SettingsAppAllEnums.HourFormatSettingsAppEnum.HOUR_FORMAT_24;
            Mappings.bindTimePicker(view, "timeStart", selectionPeriodeVM, R.id.timedebut, timeFormat);
            Mappings.bindTimePicker(view, "timeEnd", selectionPeriodeVM, R.id.timefin, timeFormat);

        } catch (NoSuchMethodException e) {
            // A NoSuchMethodException from any of the four calls skips the bindings after it, but
            // the titles below are still applied.
            e.printStackTrace();
        }

        // The start title maps to container R.id.title1 and the end title to R.id.title2, each
        // with an inner R.id.title, and the LinkedHashMap keeps that order.
        LinkedHashMap<Object, ViewMapping> mapPanelStrings = new LinkedHashMap<>();
        mapPanelStrings.put(view.getContext().getString(R.string.titre_debut_periode), new SimpleTextMapping(R.id.title1, R.id.title));
        mapPanelStrings.put(view.getContext().getString(R.string.titre_fin_periode), new SimpleTextMapping(R.id.title2, R.id.title));
        Mappings.applyMapping(mapPanelStrings, new Func<ViewMapping, View>() {
            @Override
            public View execute(ViewMapping viewMapping) {
                return view.findViewById(viewMapping.getViewID());
            }
        });
    }

    @Override
    protected IPanelViewModel createViewModel(Bundle savedInstanceState) {
        IDaoFactory daoFactory = CLSApplication.getInstance().getDaoFactory();
        // Each call builds a new view model from the context and the display-mobile settings.
        return new SelectionPeriodeVM(getContext(), daoFactory.getDisplayMobileSettings());
    }

    @Override
    protected int getMainViewLayout() {
        return R.layout.selection_periode;
    }
}
