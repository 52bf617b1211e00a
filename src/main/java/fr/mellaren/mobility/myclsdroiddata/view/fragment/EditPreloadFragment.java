/*
 * Builds the map preload panel. createViewModel loads the display settings and creates an
 * EditPreloadVM from the last zoom level, the cache configuration, a message-dialog action, a
 * purge handler and the settings. It then gives the model a progress-dialog handler. bindViewModel
 * maps a title, a description that contains the zoom level, and the zoom choice spinner into the
 * panel, then wires the cancel and save commands.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;
import com.jalrovel.android.framework.mvvm.commands.SingleChoiceEditVM;
import com.jalrovel.android.utils.DialogHelper;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.Func;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.BindableSpinnerMapping;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.Mappings;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.SimpleTextMapping;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.EditPreloadVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.IPanelViewModel;

import java.util.LinkedHashMap;

public class EditPreloadFragment extends PanelFragment {

    @Override
    protected void bindViewModel(IPanelViewModel viewModel, View panelView) {
        final EditPreloadVM myVM = (EditPreloadVM) viewModel;
        bindEditPreload(myVM, panelView);
        bindCancelSave(myVM.getCancelCommand(), myVM.getValidateCommand());
    }

    private static void bindEditPreload(final EditPreloadVM myVM, final View panelView) {
        LinkedHashMap<Object, ViewMapping> mappings;
        final SingleChoiceEditVM component = myVM.getEditPrechargeZoom();

        mappings = new LinkedHashMap<>();
        mappings.put(panelView.getContext().getString(R.string.titre_preload), new SimpleTextMapping(R.id.titlepreload, R.id.title));
        // The description resource is used as a String.format pattern with the model's zoom level
        // as its only argument, so its placeholder must accept that value's type.
        mappings.put(String.format(panelView.getContext().getString(R.string.preload_description), myVM.getZoomLevel()), new SimpleTextMapping(R.id.preloadDescription, R.id.text));
        // The adapter starts empty; BindableSpinnerMapping ties the spinner to the single-choice
        // component.
        mappings.put(component, new BindableSpinnerMapping(R.id.preload, new Func<Void, ArrayAdapter<Object>>() {
            @Override
            public ArrayAdapter<Object> execute(Void aVoid) {
                return new ArrayAdapter<>(panelView.getContext(), R.layout.spinner_text_item);
            }
        }));

        Mappings.applyMapping(mappings, new Func<ViewMapping, View>() {
            @Override
            public View execute(ViewMapping mapping) {
                return panelView.findViewById(mapping.getViewID());
            }
        });
    }

    @Override
    protected IPanelViewModel createViewModel(Bundle savedInstanceState) {
        IDaoFactory daoFactory = CLSApplication.getInstance().getDaoFactory();
        IDisplayMobileSettings settings = daoFactory.getDisplayMobileSettings();
        settings.load();
        // The action receives a follow-up action and passes it to a message dialog that shows
        // preload_msg_size. getResources() runs only when the action runs, so the fragment must
        // still be attached then.
        Action<Action<Void>> sizeMessageAction = new Action<Action<Void>>() {
            @Override
            public void execute(Action<Void> arg) {
                Resources res = getResources();
                DialogHelper.getMessageDialogRequest(EditPreloadFragment.this.getContextFactory()).execute(res.getString(R.string.preload_msg_size), arg);
            }
        };

        final Func<Void, Object> purgePurgeHandler = Helper.createPurgeHandler();
        EditPreloadVM vm = new EditPreloadVM(settings.getLastZoomLevel(), settings.getCacheConfig(), sizeMessageAction, purgePurgeHandler, getContext(), settings);
        // The model gets a handler that runs its actions behind a progress dialog built from this
        // fragment's context factory.
        vm.setExecuteActionAsProgressDialog(DialogHelper.getExecuteActionAsProgressDialogHandler(getContextFactory()));
        return vm;
    }

    @Override
    protected int getMainViewLayout() {
        return R.layout.edit_preload;
    }
}
