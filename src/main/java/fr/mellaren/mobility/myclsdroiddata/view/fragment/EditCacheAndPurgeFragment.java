/*
 * Builds the panel for automatic purge and cache size settings. createViewModel loads the
 * display-mobile settings and wraps them, with the icon DAO and a purge handler, in a
 * DisplayMobileSettingsVM, then listens for its cacheClear property change. bindViewModel maps
 * titles, descriptions, the purge-days spinner, the cache-used text, the cache size picker and the
 * clear-cache button onto edit_purge_auto, and binds cancel and save to the VM commands. The
 * used-cache text is read from the static DisplayMobileSettingsVM.sizeAppInMp at binding time;
 * clearCache later overwrites it with a zero value.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableNumberPicker;
import com.jalrovel.android.framework.mvvm.binding.Binding;
import com.jalrovel.android.framework.mvvm.binding.BindingModeEnum;
import com.jalrovel.android.framework.mvvm.binding.IBinding;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.utils.DialogHelper;
import com.jalrovel.delegates.Func;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Converters;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoIcons;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.BindableSpinnerMapping;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.Mappings;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.SimpleButtonMapping;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.SimpleTextMapping;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.DisplayMobileSettingsVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.IPanelViewModel;

import java.util.LinkedHashMap;

public class EditCacheAndPurgeFragment extends PanelFragment {
    @Override
    protected IPanelViewModel createViewModel(Bundle bundle) {
        IDaoFactory factory =CLSApplication.getInstance().getDaoFactory();
        IDaoIcons doaIcons = factory.getDaoIcons();
        IDisplayMobileSettings displayMobilesSettings = factory.getDisplayMobileSettings();
        // Settings are loaded before being handed to the VM.
        displayMobilesSettings.load();
        // Helper supplies the handler the VM receives for purge requests.
        Func<Void,Object> purgeHandler = Helper.createPurgeHandler();

        DisplayMobileSettingsVM displayMobileSettingsVM= new DisplayMobileSettingsVM(doaIcons,displayMobilesSettings,getContext(),false,purgeHandler);
        // Only the cacheClear property triggers a text reset; other property names are ignored.
        cacheHandler = new IPropertyChangedEventHandler() {
            @Override
            public void onPropertyChanged(Object sender, String propertyName) {
                if ("cacheClear".equals(propertyName)){
                    clearCache();
                }
            }
        };

        displayMobileSettingsVM.addPropertyChangedEventHandler(cacheHandler);
        // The VM is given a handler from DialogHelper for running actions as a progress dialog.
        displayMobileSettingsVM.setExecuteActionAsProgressDialog(DialogHelper.getExecuteActionAsProgressDialogHandler(getContextFactory()));
        return displayMobileSettingsVM;
    }

    /**
     * Kept so the handler registered on the VM is held by the fragment.
     */
    private IPropertyChangedEventHandler cacheHandler;

    @Override
    protected int getMainViewLayout() {
        return R.layout.edit_purge_auto;
    }

    @Override
    protected void bindViewModel(IPanelViewModel vm,final View mainView) {
        DisplayMobileSettingsVM dataContext = (DisplayMobileSettingsVM) vm;
        bindEditPurgeAuto( dataContext, mainView);
        bindCancelSave( dataContext.getCancelCommand(), dataContext.getValidateCommand());

    }

    private static void bindEditPurgeAuto(DisplayMobileSettingsVM displayMobileSettingsVM, final View parent) {

        LinkedHashMap<Object,ViewMapping> mappings = new LinkedHashMap<Object,ViewMapping>();
        // Keys are the text values, so two equal strings would collapse into one mapping entry.
        mappings.put(parent.getContext().getString(R.string.titre_purge_automatique),new SimpleTextMapping(R.id.titlepurgeauto,R.id.title));
        mappings.put(parent.getContext().getString(R.string.titre_cache),new SimpleTextMapping(R.id.titlecache,R.id.title));
        mappings.put(parent.getContext().getString(R.string.purge_auto_description),new SimpleTextMapping(R.id.purgeDescription,R.id.text));
        mappings.put(parent.getContext().getString(R.string.cache_description),new SimpleTextMapping(R.id.cacheDescription,R.id.text));
        mappings.put(displayMobileSettingsVM.getEditPurgeAuto(),new BindableSpinnerMapping(R.id.purge_auto, new Func<Void, ArrayAdapter<Object>>() {
            @Override
            public ArrayAdapter<Object> execute(Void data) {
                return new ArrayAdapter<Object>(parent.getContext(), R.layout.spinner_text_item);
            }
        }, Converters.getDaysNumberToStringConverter(parent.getContext())));

        displayMobileSettingsVM.getEditCacheSize();
        String sizeApp;
        // Null or "0.0" is shown as "0"; any other value is inserted as is, so "12.5" gives the
        // cache_used text formatted with 12.5.
        if (DisplayMobileSettingsVM.sizeAppInMp == null || DisplayMobileSettingsVM.sizeAppInMp.equals("0.0")){
            sizeApp = "0";
        }
        else{
            sizeApp = DisplayMobileSettingsVM.sizeAppInMp;
        }
        String cacheUsed = String.format(parent.getContext().getString(R.string.cache_used),sizeApp);
        mappings.put(cacheUsed,new SimpleTextMapping(R.id.cacheUsed,R.id.text));

        // The picker indexes the VM's range labels: with five labels it spans 0 to 4 and shows the
        // label at each index. It starts at index 2 and cannot wrap past either end.
        BindableNumberPicker cacheSizeValue = (BindableNumberPicker) parent.findViewById(R.id.cacheSize2);
        cacheSizeValue.setMinValue(0);
        cacheSizeValue.setWrapSelectorWheel(false);
        cacheSizeValue.setMaxValue(displayMobileSettingsVM.getRangeArray().length-1);
        cacheSizeValue.setDisplayedValues(displayMobileSettingsVM.getRangeArray());
        cacheSizeValue.setValue(2);
        try {
            // The picker value is then bound two-way to userCacheSize; a NoSuchMethodException is
            // only logged.
            IBinding binding= Binding.createBinding(displayMobileSettingsVM,"userCacheSize",int.class, BindingModeEnum.TwoWay);
            cacheSizeValue.getValueProperty().setBinding(binding);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        mappings.put(displayMobileSettingsVM.getClearCacheCommand(),new SimpleButtonMapping(R.id.clearCache, parent.getContext().getResources().getString(R.string.clear_cache)));

        Mappings.applyMapping(mappings,new Func<ViewMapping, View>() {
            @Override
            public View execute(ViewMapping data) {
                return parent.findViewById(data.getViewID());
            }
        });
    }

    /**
     * Resets the used-cache text to "0.0" by finding the cacheUsed layout and writing to its first
     * child, which must be a TextView.
     */
    private void clearCache() {
        String sizeApp = "0.0";
        String cacheUsed = String.format(getContext().getString(R.string.cache_used),sizeApp);
        // The layout is looked up through the activity, so the panel's view must be attached to
        // it.
        LinearLayout cacheUsedDescription  = (LinearLayout) getActivity().findViewById(R.id.cacheUsed);
        TextView cacheUsed2 = (TextView) cacheUsedDescription.getChildAt(0);
        cacheUsed2.setText(cacheUsed);
    }

}
