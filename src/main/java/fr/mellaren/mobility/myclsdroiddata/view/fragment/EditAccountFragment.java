/*
 * Builds the account editing panel. createViewModel loads the account named by the first panel
 * parameter, or none for a new account, and passes it to an EditAccountVM along with the DAO
 * factory, position provider, application context and provider type names. bindViewModel registers
 * the panel's validation-request callback on the VM. It then maps the VM's title, text fields,
 * type and refresh spinners, synchronization editor, and cancel, delete and validate buttons onto
 * the account_management layout. The static restProvider map feeds both the provider type list and
 * the type label converter.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;

import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;
import com.jalrovel.delegates.Func;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Converters;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.RestProviderConfig;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.BindableSpinnerMapping;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.EditStringMapping;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.EditSynchroMapping;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.Mappings;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.SimpleButtonMapping;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.SimpleTextMapping;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.EditAccountVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.IPanelViewModel;
import fr.mellaren.ws.rest.service.RestProviderConfigMapImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class EditAccountFragment extends PanelFragment {

    /**
     * Static, so every instance shares one provider map; it is read in both createViewModel and
     * bindViewModel.
     */
    static RestProviderConfigMapImpl restProvider;
    @Override
    protected IPanelViewModel createViewModel(Bundle bundle) {
        IDaoFactory factory =CLSApplication.getInstance().getDaoFactory();
        Account account = null;
        // Null, empty or "noAccount" parameters leave account null. Otherwise the first
        // parameter's text is parsed as an id, so "12" loads account 12, and non-numeric text
        // throws NumberFormatException.
        if (parameters!=null&&parameters.length>0 && !parameters[0].toString().equals("noAccount")){
            account = factory.getDaoAccounts().getAccount(Integer.parseInt(parameters[0].toString()));
        }
        Context context = getActivity().getApplicationContext();
        // The key set is copied into a new list that gives the VM its provider type names, in the
        // map's key order.
        return new EditAccountVM(account,factory, CLSApplication.getInstance().getPositionProvider(),context,new ArrayList(restProvider.keySet()));
    }

    @Override
    protected int getMainViewLayout() {
        return R.layout.account_management;
    }

    @Override
    protected void bindViewModel(IPanelViewModel vm,final View mainView) {
        // Any other VM type is ignored and nothing is bound.
        if (vm instanceof EditAccountVM) {
            EditAccountVM dataContext = (EditAccountVM) vm;
            dataContext.setValidationRequestCallback(getValidationRequestAction());
            bindAccountManagementVM(dataContext, mainView,restProvider);
        }
    }

    private static View bindAccountManagementVM(EditAccountVM dataContext, final View view, Map<String,RestProviderConfig> providers) {
        LinkedHashMap<Object,ViewMapping> mappings = new LinkedHashMap<Object,ViewMapping>();
        mappings.put(dataContext.getTitle(),new SimpleTextMapping(R.id.accountTitle, R.id.title));
        mappings.put(dataContext.getLabelCommandVM(),new EditStringMapping(R.id.edit_label));
        // Each spinner gets a factory that creates an empty adapter on spinner_text_item; the
        // converter uses the provider map to render type labels.
        mappings.put(dataContext.getEditType(),new BindableSpinnerMapping(R.id.edit_account_type, new Func<Void, ArrayAdapter<Object>>() {
            @Override
            public ArrayAdapter<Object> execute(Void data) {
                return new ArrayAdapter<Object>(view.getContext(), R.layout.spinner_text_item);
            }
        }, Converters.getProviderTypeToStringConverter(view.getContext(),providers)));
        mappings.put(dataContext.getEditLogin(),new EditStringMapping(R.id.edit_login));
        mappings.put(dataContext.getEditComment(),new EditStringMapping(R.id.edit_comment));
        // The combined input type flags mask the password text.
        mappings.put(dataContext.getEditPassword(),new EditStringMapping(R.id.edit_password, null,InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        mappings.put(dataContext.getEditSynchronization(),new EditSynchroMapping(R.id.edit_synchro));
        mappings.put(dataContext.getEditRefresh(),new BindableSpinnerMapping(R.id.edit_refresh, new Func<Void, ArrayAdapter<Object>>() {
            @Override
            public ArrayAdapter<Object> execute(Void data) {
                return new ArrayAdapter<Object>(view.getContext(), R.layout.spinner_text_item);
            }
        }, Converters.getTimeSpanToStringConverter(view.getContext())));
        // Button labels come from each command's own title.
        mappings.put(dataContext.getCancelCommand(),new SimpleButtonMapping(R.id.cancel,dataContext.getCancelCommand().getTitle()));
        mappings.put(dataContext.getDeleteCommand(),new SimpleButtonMapping(R.id.delete,dataContext.getDeleteCommand().getTitle()));
        mappings.put(dataContext.getValidateCommand(),new SimpleButtonMapping(R.id.ok,dataContext.getValidateCommand().getTitle()));

        Mappings.applyMapping(mappings,new Func<ViewMapping, View>() {
            @Override
            public View execute(ViewMapping data) {
                return view.findViewById(data.getViewID());
            }
        });
        // Returns the same view it received; bindViewModel ignores the result.
        return view;

    }

}
