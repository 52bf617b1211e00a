/*
 * Lets the user pick a duration in days, hours and minutes and shows the resulting text in a
 * summary line. createViewModel builds a SelectionDurationVM from the display-mobile settings, and
 * bindViewModel then casts that view model and hands it the close-request callback.
 * bindSelectionDuration wires three number pickers two-way to the view model's "days", "hours" and
 * "minutes" properties and binds its "duration" text one-way into the summary. Cancel and validate
 * go to the view model's commands.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableNumberPicker;
import com.jalrovel.android.framework.mvvm.binding.BindableProperty;
import com.jalrovel.android.framework.mvvm.binding.Binding;
import com.jalrovel.android.framework.mvvm.binding.BindingModeEnum;
import com.jalrovel.android.framework.mvvm.binding.IBinding;
import com.jalrovel.delegates.Func;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.Mappings;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.SimpleTextMapping;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.IPanelViewModel;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.SelectionDurationVM;

import java.util.LinkedHashMap;

public class SelectionDurationFragment extends PanelFragment {

    @Override
    protected void bindViewModel(IPanelViewModel viewModel, View view) {
        // The cast assumes the view model came from createViewModel below; any other type throws
        // ClassCastException.
        SelectionDurationVM selectionDureeVM = (SelectionDurationVM) viewModel;
        selectionDureeVM.setCloseRequestCallback(getCloseRequestCallback());

        bindSelectionDuration(selectionDureeVM, view);

        bindCancelSave(selectionDureeVM.getCancelCommand(), selectionDureeVM.getValidateCommand());
    }

    private static void bindSelectionDuration(final SelectionDurationVM selectionDureeVM, final View view) {
        // These three arrays are read in parallel with the same index, so they must keep the same
        // length and order. For example, index 1 finds R.id.heures, limits it to 0..23 and binds
        // it to "hours".
        int[] resourceIds = new int[]{R.id.jours, R.id.heures, R.id.minutes};
        int[] maxValues = new int[]{365, 23, 59};
        String[] propertyNames = new String[]{"days", "hours", "minutes"};

        for (int i = 0; i < resourceIds.length; i++) {
            BindableNumberPicker numberPicker = (BindableNumberPicker) view.findViewById(resourceIds[i]);
            numberPicker.setMaxValue(maxValues[i]);
            numberPicker.setMinValue(0);
            // The tag holds the picker's position in the arrays, 0 to 2.
            numberPicker.setTag(i);
            try {
                IBinding binding1 = Binding.createBinding(selectionDureeVM, propertyNames[i], int.class, BindingModeEnum.TwoWay);
                numberPicker.getValueProperty().setBinding(binding1);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        final TextView tv = (TextView) Helper.findNestedView(view, R.id.optionbutton, R.id.description);
        try {
            IBinding binding1 = Binding.createBinding(selectionDureeVM, "duration", String.class, BindingModeEnum.OneWay);
            // This anonymous property can only receive values: each pushed "duration" value is
            // written into the summary text, and a read throws.
            new BindableProperty() {
                @Override
                public void setValue(Object o) {
                    // The binding is created with String.class, so the cast to CharSequence holds
                    // for the values it pushes.
                    tv.setText((CharSequence) o);
                }

                @Override
                public Object getValue() {
                    throw new UnsupportedOperationException();
                }
            }.setBinding(binding1);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // The title string is keyed to a mapping of container R.id.title1 and inner R.id.title,
        // and applyMapping resolves view IDs through the Func against this panel's view.
        LinkedHashMap<Object, ViewMapping> mapPanelStrings = new LinkedHashMap<>();
        mapPanelStrings.put(view.getContext().getString(R.string.titre_reglage_duree),
                new SimpleTextMapping(R.id.title1, R.id.title));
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
        // Each call builds a new view model from the current context and the shared display-mobile
        // settings.
        return new SelectionDurationVM(getContext(), daoFactory.getDisplayMobileSettings());
    }


    @Override
    protected int getMainViewLayout() {
        return R.layout.selection_duration;
    }
}
