/*
 * Builds the mobile-display panel. createViewModel assembles a ManageDisplayMobileVM from the
 * application's DAO factory, position provider and an open-panel callback, and bindViewModel wires
 * that VM onto the display_mobiles layout. The binding covers three uppercased section titles,
 * four commands, the purge button's enabled state, and three temporal radio options whose option
 * buttons expand or collapse with their checked state. When the VM asks for a sub-panel, the
 * callback wraps the requested enum value in a PanelRequest aimed at the right-hand panel.
 * bindViewModel and onUnselect cast the VM to ManageDisplayMobileVM, so they rely on the instance
 * created here.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrovel.android.animations.Anim;
import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableProperties;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableRadioButton;
import com.jalrovel.android.framework.mvvm.binding.BindableProperty;
import com.jalrovel.android.framework.mvvm.binding.Binding;
import com.jalrovel.android.framework.mvvm.binding.BindingModeEnum;
import com.jalrovel.android.framework.mvvm.binding.IBinding;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.Func;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SelectMobileTypeViewEnum;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.view.activity.panel.PanelRequest;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.constant.PanelTypeEnum;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.CommandWithIconMapping;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.Mappings;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.NestedMapping;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.SimpleTextMapping;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.IPanelViewModel;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.ManageDisplayMobileVM;

import java.util.LinkedHashMap;

public class DisplayMobilesFragment extends PanelFragment {


    protected int getMainViewLayout(){
        return R.layout.display_mobiles;
    }

    @Override
    protected IPanelViewModel createViewModel(Bundle bundle) {
        IDaoFactory factory = CLSApplication.getInstance().getDaoFactory();
        // The callback turns each enum value the VM passes into an open request for the right-hand
        // panel, using getValue() as the panel id.
        return new ManageDisplayMobileVM(getContext(),new Action<SelectMobileTypeViewEnum>() {
            @Override
            public void execute(SelectMobileTypeViewEnum targetPanel) {
                Action<PanelRequest> action = DisplayMobilesFragment.this.getOpenRequest();
                // With no open-request action set, the request is dropped silently.
                if (action!=null){
                    PanelRequest data = new PanelRequest();
                    data.targetPanel = PanelTypeEnum.Right;
                    data.id = targetPanel.getValue();
                    action.execute(data);
                }
            }
        },factory.getDaoMobiles(),factory.getDisplayMobileSettings(), CLSApplication.getInstance().getPositionProvider(),factory.getDaoAccounts());
    }

    @Override
    protected void bindViewModel(IPanelViewModel vm, View mainView) {
        ManageDisplayMobileVM dataContext = (ManageDisplayMobileVM) vm;
        bindManageDisplayMobile(mainView, dataContext);
        bindCloseButton(dataContext.getCloseCommand());

    }

    private static void bindManageDisplayMobile(final View view, ManageDisplayMobileVM dataContext) {
        // Keys are the bound sources themselves, so two equal title strings, or the same command
        // added twice, would collapse into one entry; insertion order is kept.
        LinkedHashMap<Object,ViewMapping> mapping = new LinkedHashMap<Object,ViewMapping>();
        mapping.put(view.getContext().getString(R.string.titre_affichage_mobiles).toUpperCase(),new SimpleTextMapping(R.id.title1, R.id.title));
        mapping.put(view.getContext().getString((R.string.titre_affichage_temporel)).toUpperCase(),new SimpleTextMapping(R.id.title2, R.id.title));
        mapping.put(view.getContext().getString((R.string.titre_purge_manuelle)).toUpperCase(),new SimpleTextMapping(R.id.title3, R.id.title));
        mapping.put(dataContext.getSelectMobileCommand(),new CommandWithIconMapping(R.id.selection_mobile));
        // Both temporal rows reuse the optionbutton id, so each mapping also names its row,
        // temporel_duree or temporel_periode.
        mapping.put(dataContext.getSelectDurationCommand(),new NestedMapping(new CommandWithIconMapping(R.id.optionbutton),R.id.temporel_duree));
        mapping.put(dataContext.getSelectPeriodeCommand(),new NestedMapping(new CommandWithIconMapping(R.id.optionbutton),R.id.temporel_periode));
        mapping.put(dataContext.getSelectPurgeCommand(),new CommandWithIconMapping(R.id.selection_purge));

        Mappings.applyMapping(mapping,new Func<ViewMapping, View>() {
            @Override
            public View execute(ViewMapping data) {
                // Ids are resolved from the panel's root view.
                return view.findViewById(data.getViewID());
            }
        });

        try {
            // The purge button's enabled state follows the VM's canPurge one way, and the property
            // is stored on the view's tag; on NoSuchMethodException the error is only logged and
            // the button stays unbound.
            BindableProperty bindableProperty = BindableProperties.enabledProperty(Helper.findNestedView(view,R.id.selection_purge));
            IBinding binding= Binding.createBinding(dataContext,"canPurge",boolean.class, BindingModeEnum.OneWay);
            bindableProperty.setBinding(binding);
            BindableProperties.setBindablePropertyOnTag(Helper.findNestedView(view,R.id.selection_purge),bindableProperty);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }


        // These are parallel arrays indexed by option, so all five must keep the same length and
        // order. For example, index 0 is the last-positions radio, titled from
        // option_temporel_derniere_positions, bound to temporalLastPositions, with its option
        // button hidden.
        int[] options = {R.id.temporel_derniere_positions,R.id.temporel_duree,R.id.temporel_periode};
        int[] titleIda = {R.string.option_temporel_derniere_positions,R.string.option_temporel_duree,R.string.option_temporel_periode};
        boolean[] optionAvailable = {false,true,true};
        boolean[] enableOnloading = {false, false, false};
        String[] vmFieldNames = {"temporalLastPositions","temporalDuration","temporalPeriode"};
        for (int i = 0;i<options.length;i++){
            // Copied into a final local so the anonymous property below can read the index.
            final int finalI = i;
            final View option = view.findViewById(options[i]);
            BindableRadioButton radio = (BindableRadioButton) option.findViewById(R.id.s1);
            TextView textView = ((TextView)option.findViewById(R.id.t1));
            textView.setText(view.getContext().getResources().getString(titleIda[i]));
            View optionButton = option.findViewById(R.id.optionbutton);
            if (!optionAvailable[i]){
                optionButton.setVisibility(View.GONE);
            }

            try {
                IBinding binding;
                // The tag stores the option index, 0 to 2.
                radio.setTag(i);
                // The old checked binding is detached before the radio is reset to unchecked; then
                // the two-way binding to this option's VM field is attached.
                radio.getIsCheckedProperty().setBinding(null);
                radio.setChecked(false);
                binding = Binding.createBinding(dataContext, vmFieldNames[i], boolean.class, BindingModeEnum.TwoWay);

                radio.getIsCheckedProperty().setBinding(binding);
                if (enableOnloading[i]) {
                    binding = Binding.createBinding(dataContext, "isNotLoadingMobiles", boolean.class, BindingModeEnum.OneWay);
                    radio.getIsEnabledProperty().setBinding(binding);
                }

                // A second, one-way binding on the same field drives the expand/collapse property
                // below.
                binding = Binding.createBinding(dataContext, vmFieldNames[i], boolean.class, BindingModeEnum.OneWay);
                // Shows the option button only while its radio is checked
                BindableProperty bindableProperty = new BindableProperty() {
                    @Override
                    public void setValue(Object o) {
                        // Expands only when the radio is checked and the option has a button;
                        // index 0 always collapses because its optionAvailable is false.
                        if (((boolean)o)&&optionAvailable[finalI]){
                            Anim.expand(optionButton);
                        }
                        else{
                            Anim.collapse(optionButton);
                        }

                    }

                    @Override
                    public Object getValue() {
                        // The property is only written to, so reading it throws.
                        throw new UnsupportedOperationException();
                    }
                };
                bindableProperty.setBinding(binding);

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onUnselect() {
        // Deselecting the panel is forwarded to the VM.
        ManageDisplayMobileVM dataContext = (ManageDisplayMobileVM) getViewModel();
        dataContext.unselect();
    }
}
