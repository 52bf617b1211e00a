/*
 * Builds the settings panel and keeps its account list in step with the background refresh run by
 * the application's position provider. createViewModel builds a ParametersVM from a
 * general-settings view model and an account-management view model, and bindViewModel attaches the
 * command buttons and the account rows to the layout. A handler registered on the provider reacts
 * to its property events: the start of a refresh turns the refresh icon on, and the end copies
 * per-account statuses, turns the icon off and reports accounts in the too-many-positions state.
 * Work triggered by provider events is posted to the UI thread, and the isUpdateStarted flag is
 * shared between createViewModel and that handler.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableCheckBox;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableProperties;
import com.jalrovel.android.framework.mvvm.binding.BindableProperty;
import com.jalrovel.android.framework.mvvm.binding.Binding;
import com.jalrovel.android.framework.mvvm.binding.BindingModeEnum;
import com.jalrovel.android.framework.mvvm.commands.SynchronizeWithIconVM;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.utils.DialogHelper;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.Action2;
import com.jalrovel.delegates.Func;
import com.jalrovel.delegates.Func2;
import com.jalrovel.delegates.IValueConverter;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.MessageValueFactory;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoAccounts;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;
import fr.mellaren.mobility.myclsdroiddata.view.activity.panel.PanelRequest;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.constant.PanelTypeEnum;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.CommandWithIconMapping;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.Mappings;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.SimpleTextMapping;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.SynchronizeWithIconMapping;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.GeneralsParametersVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.IPanelViewModel;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.ManageAccountsVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.ParametersVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.constant.GeneralsParametersChoiceEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParametersFragment
			extends PanelFragment
{
	/**
	 * True from the first "refreshing" event whose provider state is true until the event where it
	 * reads false; it is also set at creation when a refresh is already running, and that value is
	 * handed to ManageAccountsVM.
	 */
	private boolean isUpdateStarted = false;
	private IPropertyChangedEventHandler refreshedHandler;
	Context context;
	/**
	 * Dialog request currently shown; non-null while an error dialog is open and reset to null by
	 * its dismissal callback, so showErrorDialog opens at most one dialog at a time.
	 */
	private Action2<String, Action<Void>> action;
	/**
	 * The handler is created and the refresh state is read before the view models are built, so
	 * that ManageAccountsVM receives the current isUpdateStarted value; the activity is kept in
	 * context for all three view models.
	 */
	protected IPanelViewModel createViewModel(Bundle savedInstanceState)
	{
		context = getActivity();
		IDaoAccounts daoAccounts = CLSApplication.getInstance().getDaoFactory().getDaoAccounts();
		
		refreshedHandler = new IPropertyChangedEventHandler() {
			@Override
			public void onPropertyChanged(Object sender, String propertyName)
			{
				// Only three property names are handled and any other name is ignored;
				// "updateCount" and "updateAccount" copy account statuses and nothing more.
				if ("refreshing".equals(propertyName)){
					// End of a refresh: the final statuses are copied first, then
					// stopRefreshAnimation reloads the accounts and checks for errors, and the
					// flag is cleared so the next refresh can start the icon again.
					if (!CLSApplication.getInstance().getPositionProvider().getRefreshing()){
						//fin du refresh
						refreshAccountUpdated();
						stopRefreshAnimation();
						isUpdateStarted = false;
					}
					else{
						// The provider can report "refreshing" several times during one refresh;
						// the flag limits launchUpdate to the first of these events.
						if (!isUpdateStarted){
							launchUpdate();
						}
						isUpdateStarted = true;
					}
				} else if ("updateCount".equals(propertyName)) {
					refreshAccountUpdated();
				}else if ("updateAccount".equals(propertyName)) {
					refreshAccountUpdated();
				}
			}
		};
		
		//test si refresh en cours
		if (CLSApplication.getInstance().getPositionProvider().getRefreshing()){
			isUpdateStarted = true;
		}
		// Registration happens after the flag is set, and the handler is removed in onDestroyView.
		CLSApplication.getInstance().getPositionProvider().addPropertyChangedEventHandler(refreshedHandler);
		
		// Choosing a general-settings entry asks the host to open the right panel, using the
		// enum's value as the panel id; nothing happens when getOpenRequest returns null.
		GeneralsParametersVM generalsVM = new GeneralsParametersVM(new Action<GeneralsParametersChoiceEnum>() {
			
			@Override
			public void execute(GeneralsParametersChoiceEnum instance)
			{
				Action<PanelRequest> openRequest = getOpenRequest();
				if (openRequest!=null)
				{
					PanelRequest request=new PanelRequest();
					request.targetPanel = PanelTypeEnum.Right;
					request.id = instance.getValue();
					openRequest.execute(request);
				}
			}
		}
				, context);
		// Selecting an account opens the update_account panel on the right, with the account id as
		// its single parameter.
		ManageAccountsVM accountsVM = new ManageAccountsVM(new Action<Account>() {
			@Override
			public void execute(Account instance)
			{
				Action<PanelRequest> openRequest = getOpenRequest();
				if (openRequest != null) {
					PanelRequest request = new PanelRequest();
					request.targetPanel = PanelTypeEnum.Right;
					request.id = R.id.update_account;
					// A null account is passed as id 0, so the request carries parameters {0}.
					request.parameters = new Object[] {instance == null ?0 : instance.getId()};
					openRequest.execute(request);
				}
			}
		}, 
				new Action<Void>() {
					@Override
					public void execute(Void instance)
					{
						
					}
				}
				, context,daoAccounts, isUpdateStarted, PanelFragment.ASYNC_HANDLER);

		// The provider is given to ParametersVM as well, and the two child view models are
		// attached after it is constructed.
		ParametersVM parametersVM = new ParametersVM(context, CLSApplication.getInstance().getPositionProvider());
		parametersVM.setAccountsManagement(accountsVM);
		parametersVM.setParametresGeneraux(generalsVM);
		return parametersVM;
	}
	@Override
	protected void bindViewModel(IPanelViewModel viewModel, View mainView)
	{
		ParametersVM parametresVM = (ParametersVM)viewModel;
		
		//close panel binding
		bindCloseButton(parametresVM.getCloseCommand());
		//binding liste de paramètres généraux
		bindParametres(mainView, parametresVM);
	}
	/**
	 * Each map key is either a view model or an uppercase title string, and its mapping knows
	 * which view shows it. The LinkedHashMap keeps the listed order when the views are
	 * initialised. Keys must be distinct: two titles that are equal after uppercasing would share
	 * one entry, and only the later mapping would remain.
	 */
	private static void bindParametres(final View mainView, ParametersVM parametresVM)
	{
		Map<Object, ViewMapping> mappings = new LinkedHashMap<Object, ViewMapping>();
		mappings.put(parametresVM.getParametresGeneraux().getTitle().toUpperCase(), new SimpleTextMapping(R.id.title1, R.id.title));
		mappings.put(parametresVM.getParametresGeneraux().getSettingsCommand(), new CommandWithIconMapping(R.id.b0));
		mappings.put(parametresVM.getParametresGeneraux().getPictogrammesCommand(), new CommandWithIconMapping(R.id.b1));
		mappings.put(parametresVM.getParametresGeneraux().getPurgeAutoConfigCommand(), new CommandWithIconMapping(R.id.b4));
		mappings.put(parametresVM.getParametresGeneraux().getPreloadCommand(), new CommandWithIconMapping(R.id.b6));
		mappings.put(parametresVM.getManagementAccounts().getTitle().toUpperCase(), new SimpleTextMapping(R.id.title2, R.id.title));
		mappings.put(parametresVM.getManagementAccounts().getCreateAccountCommand(), new CommandWithIconMapping(R.id.b5));
		mappings.put(parametresVM.getManagementAccounts().getRefreshAccountCommand(), new SynchronizeWithIconMapping(R.id.b7));
		
		for (Object vm : mappings.keySet()) {
			ViewMapping viewMapping = mappings.get(vm);
			// Every mapping's view is looked up in mainView by the id the mapping holds.
			View view = mainView.findViewById(viewMapping.getViewID());

			viewMapping.initView(view); // create bindableHandled

			viewMapping.setData(vm, view, null); // create bindings
			
		}

		// binding list of accounts
		final LinearLayout accountsContainer = (LinearLayout) mainView.findViewById(R.id.accounts);
		// The factory inflates account_item rows against accountsContainer.
		final Func2<Integer, ViewGroup, View> viewFactory = Mappings.getViewFactory(accountsContainer.getContext());
		// The converter turns the view model's "accounts" list into a list of row views. A null
		// list returns null. A NoSuchMethodException thrown while a checkbox binding is created
		// stops the loop, and only the rows built before it are returned.
		IValueConverter converter = new IValueConverter() {
			@Override
			public Object convertTo(Object value) {
				List<View> accountsView = new ArrayList<View>();
				@SuppressWarnings("unchecked")
				final List<ManageAccountsVM.AccountVM> accounts = (List<ManageAccountsVM.AccountVM>) value;
				if (accounts == null) {
					return null;
				}
				try {
					for (final ManageAccountsVM.AccountVM accountVM:accounts)
					{
						final View accountView = viewFactory.execute(R.layout.account_item, accountsContainer);
						// Each row is set to the full width of the container and to the height of
						// its content.
						android.view.ViewGroup.LayoutParams params = accountView.getLayoutParams();
						params.width = LinearLayout.LayoutParams.MATCH_PARENT;
						params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
						accountView.setLayoutParams(params);
						final BindableCheckBox checkbox = (BindableCheckBox) accountView.findViewById(R.id.checkbox);
						// The checkbox is bound both ways to the row's "synchronisation" property,
						// so ticking it writes back to the AccountVM.
						checkbox.getIsCheckedProperty().setBinding(Binding.createBinding(accountVM, "synchronisation", boolean.class, BindingModeEnum.TwoWay));
						final TextView textViewLibelle = (TextView) accountView.findViewById(R.id.title);
						final TextView textViewDate = (TextView) accountView.findViewById(R.id.date);
						textViewLibelle.setText(accountVM.getLabel());
						// The status picks the row's text and checkbox state. The checkbox is
						// hidden while a refresh has started, is in progress, is waiting or is
						// being attempted, and is shown otherwise. A status n lying strictly
						// between UPDATE_STARTED_STATUS and UPDATE_OVER_STATUS is shown as the
						// label_refresh_account_status text formatted with n, followed by " %".
						if (accountVM.getUpdateStatus() == ManageAccountsVM.AccountVM.NO_UPDATE_STATUS) {
							textViewDate.setText(accountVM.getDate());
							checkbox.setVisibility(View.VISIBLE);
						} else if (accountVM.getUpdateStatus() == ManageAccountsVM.AccountVM.UPDATE_STARTED_STATUS) {
							textViewDate.setText(mainView.getContext().getResources().getString(R.string.label_refresh_account_start, accountVM.getUpdateStatus()));
							checkbox.setVisibility(View.GONE);
						} else if (accountVM.getUpdateStatus() > ManageAccountsVM.AccountVM.UPDATE_STARTED_STATUS && accountVM.getUpdateStatus() < ManageAccountsVM.AccountVM.UPDATE_OVER_STATUS) {
							textViewDate.setText(mainView.getContext().getResources().getString(R.string.label_refresh_account_status, accountVM.getUpdateStatus()) + " %");
							checkbox.setVisibility(View.GONE);
						} else if (accountVM.getUpdateStatus() == ManageAccountsVM.AccountVM.UPDATE_OVER_STATUS) {
							textViewDate.setText(accountVM.getDate());
							checkbox.setVisibility(View.VISIBLE);
						} else if (accountVM.getUpdateStatus() == ManageAccountsVM.AccountVM.UPDATE_WAITING_STATUS) {
							textViewDate.setText(MessageValueFactory.createStringFromResourceId(R.string.label_refresh_account_waiting));
							checkbox.setVisibility(View.GONE);
						}else if (accountVM.getUpdateStatus() == ManageAccountsVM.AccountVM.UPDATE_ATTEMPT_STATUS) {
							textViewDate.setText(MessageValueFactory.createStringFromResourceId(R.string.label_refresh_account_attempt));
							checkbox.setVisibility(View.GONE);
						}else if (accountVM.getUpdateStatus() == ManageAccountsVM.AccountVM.ERROR_AUTH_STATUS) {
							textViewDate.setText(MessageValueFactory.createStringFromResourceId(R.string.label_error_authentication));
							checkbox.setVisibility(View.VISIBLE);
						}else if (accountVM.getUpdateStatus() == ManageAccountsVM.AccountVM.TOO_MANY_POSITIONS_STATUS) {
							textViewDate.setText(MessageValueFactory.createStringFromResourceId(R.string.label_too_many_positions));
							checkbox.setVisibility(View.VISIBLE);
						}else if (accountVM.getUpdateStatus() == ManageAccountsVM.AccountVM.CANT_ACCESS_STATUS) {
							textViewDate.setText(MessageValueFactory.createStringFromResourceId(R.string.label_cant_access_server));
							checkbox.setVisibility(View.VISIBLE);
						}else if (accountVM.getUpdateStatus() == ManageAccountsVM.AccountVM.ERROR_NO_NETWORK) {
							textViewDate.setText(MessageValueFactory.createStringFromResourceId(R.string.label_cant_access_server));
						}


						// The colour is chosen by the AccountVM from the text just displayed, so
						// this must run after the status chain has set the text.
						textViewDate.setTextColor(mainView.getContext().getResources().getColor(accountVM.getDateSynchronizationColor(textViewDate.getText().toString())));

						// On each "updateAccount" event the same status-to-text logic is applied
						// again, so the row follows later status changes without the list being
						// rebuilt. The handler keeps references to this row's views and is added
						// every time the converter runs.
						accountVM.addPropertyChangedEventHandler(new IPropertyChangedEventHandler() {
							@Override
							public void onPropertyChanged(Object iPropertyChangedSource, String propertyName) {
								if ("updateAccount".equals(propertyName)) {

									if (accountVM.getUpdateStatus() == ManageAccountsVM.AccountVM.NO_UPDATE_STATUS) {
										textViewDate.setText(accountVM.getDate());
										checkbox.setVisibility(View.VISIBLE);
									} else if (accountVM.getUpdateStatus() == ManageAccountsVM.AccountVM.UPDATE_STARTED_STATUS) {
										textViewDate.setText(mainView.getContext().getResources().getString(R.string.label_refresh_account_start, accountVM.getUpdateStatus()));
										checkbox.setVisibility(View.GONE);
									} else if (accountVM.getUpdateStatus() > ManageAccountsVM.AccountVM.UPDATE_STARTED_STATUS && accountVM.getUpdateStatus() < ManageAccountsVM.AccountVM.UPDATE_OVER_STATUS) {
										textViewDate.setText(mainView.getContext().getResources().getString(R.string.label_refresh_account_status, accountVM.getUpdateStatus()) + " %");
										checkbox.setVisibility(View.GONE);
									} else if (accountVM.getUpdateStatus() == ManageAccountsVM.AccountVM.UPDATE_WAITING_STATUS) {
										textViewDate.setText(MessageValueFactory.createStringFromResourceId(R.string.label_refresh_account_waiting));
										checkbox.setVisibility(View.GONE);
									}else if (accountVM.getUpdateStatus() == ManageAccountsVM.AccountVM.UPDATE_ATTEMPT_STATUS) {
										textViewDate.setText(MessageValueFactory.createStringFromResourceId(R.string.label_refresh_account_attempt));
										checkbox.setVisibility(View.GONE);
									}else if (accountVM.getUpdateStatus() == ManageAccountsVM.AccountVM.UPDATE_OVER_STATUS) {
										textViewDate.setText(accountVM.getDate());
										checkbox.setVisibility(View.VISIBLE);
									}else if (accountVM.getUpdateStatus() <= ManageAccountsVM.AccountVM.ERROR_AUTH_STATUS) {
										if (accountVM.getUpdateStatus() == ManageAccountsVM.AccountVM.ERROR_AUTH_STATUS) {
											textViewDate.setText(MessageValueFactory.createStringFromResourceId(R.string.label_error_authentication));
										}else if (accountVM.getUpdateStatus() == ManageAccountsVM.AccountVM.TOO_MANY_POSITIONS_STATUS) {
											textViewDate.setText(MessageValueFactory.createStringFromResourceId(R.string.label_too_many_positions));
										}else if (accountVM.getUpdateStatus() == ManageAccountsVM.AccountVM.CANT_ACCESS_STATUS) {
											textViewDate.setText(MessageValueFactory.createStringFromResourceId(R.string.label_cant_access_server));
										}else if (accountVM.getUpdateStatus() == ManageAccountsVM.AccountVM.ERROR_NO_NETWORK) {
											textViewDate.setText(MessageValueFactory.createStringFromResourceId(R.string.label_cant_access_server));
										}

										checkbox.setVisibility(View.VISIBLE);
									}
									textViewDate.setTextColor(mainView.getContext().getResources().getColor(accountVM.getDateSynchronizationColor(textViewDate.getText().toString())));
								}
							}
						});
						// Tapping a row runs that account's modifier command with a null argument.
						accountView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v){
								accountVM.getModifierCommand().execute(null);
							}
						});

						accountsView.add(accountView);
					}

				}catch (NoSuchMethodException e){
					e.printStackTrace();
				}
				return accountsView;
			}

			@Override
			public Object convertBack(Object value) {
				throw new UnsupportedOperationException();
			}
		};
		// The property replaces the container's child views with the list produced by the
		// converter; the OneWay mode matches the converter, whose convertBack throws.
		BindableProperty<List<View>> childViewsProperty = BindableProperties.childViewsProperty(accountsContainer);
		try {
			childViewsProperty.setBinding(Binding.createBinding(parametresVM.getManagementAccounts(), "accounts", List.class, BindingModeEnum.OneWay, converter));
		}catch (NoSuchMethodException e){
			e.printStackTrace();
		}
		// Storing the property on the container's tag keeps it attached to that view.
		BindableProperties.setBindablePropertyOnTag(accountsContainer, childViewsProperty);
	}

	@Override
	public void onDestroyView()
	{
		// The provider outlives this panel: the handler added in createViewModel goes with the view.
		CLSApplication.getInstance().getPositionProvider().removePropertyChangedEventHandler(refreshedHandler);
		super.onDestroyView();
	}

	@Override
	protected void onUnselect()
	{
		// The call is forwarded only once a view model exists.
		if (getViewModel() != null) ((ParametersVM)getViewModel()).unselect();
	}
	/**
	 * Provider events may arrive outside the UI thread, so the refresh command is activated
	 * through runOnUiThread; if the view model is missing or the fragment has no activity, nothing
	 * is done.
	 */
	private void launchUpdate(){
		if (getViewModel() != null){
			Activity activity = getActivity();
			if (activity != null){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SynchronizeWithIconVM<Drawable> refresh = ((ParametersVM)getViewModel()).getManagementAccounts().getRefreshAccountCommand();
						refresh.setActive(true);
					}
				});
			}
		}
	}
	/**
	 * On the UI thread this turns the refresh command off and reloads the account view models. It
	 * then reads the provider's account-to-status map and collects the label of each account in
	 * the too-many-positions state, matching it by account id. One label uses
	 * rest_service_limit_error; several are joined with commas (for example A, B and C become
	 * "A,B,C") and use rest_service_limit_multi_error. No dialog is shown when no account matches.
	 */
	private void stopRefreshAnimation(){
		//test si nombre de position a dépasser dans un compte
		final List<String> msgError = new ArrayList<>();
		if (getViewModel() != null){
			Activity activity = getActivity();
			if (activity != null){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ManageAccountsVM accountsVM = ((ParametersVM)getViewModel()).getManagementAccounts();
						SynchronizeWithIconVM<Drawable> refresh = accountsVM.getRefreshAccountCommand();
						refresh.setActive(false);
						accountsVM.doRefresh();

						HashMap<Integer, Integer> mapAccounts = CLSApplication.getInstance().getPositionProvider().getMapAccounts();
						List<ManageAccountsVM.AccountVM> accounts = accountsVM.getAccounts();
						for (Map.Entry<Integer, Integer> entry : mapAccounts.entrySet()) {
							Integer accountId = entry.getKey();
							Integer statusUpdate = entry.getValue();

							//compte en erreur
							if (statusUpdate == ManageAccountsVM.AccountVM.TOO_MANY_POSITIONS_STATUS){
								int nb = accounts.size();
								// The inner loop stops at the first AccountVM whose id matches, so
								// each map entry adds at most one label.
								for (int i = 0; i < nb; i++){
									if (accounts.get(i).getAccountId() == accountId){
										msgError.add(accounts.get(i).getLabel());
										break;
									}
								}
							}
						}
						String msg = "";
						if (msgError.size() == 1){
							msg = msg + msgError.get(0);
							showErrorDialog(msg, R.string.rest_service_limit_error);
						}else if (msgError.size() > 1){
							for (int i = 0; i < msgError.size(); i++){
								if (i == msgError.size() - 1){
									msg = msg + msgError.get(i);
								}else{
									msg = msg + msgError.get(i) + ",";
								}
							}
							showErrorDialog(msg, R.string.rest_service_limit_multi_error);
						}
					}
				});
			}
		}


	}

	/**
	 * For each AccountVM whose id is a key in the provider's map, the status in that map is copied
	 * into the AccountVM; accounts missing from the map keep their status. A null map, a missing
	 * view model or a detached fragment skips the whole update.
	 */
	private void refreshAccountUpdated(){
		if (getViewModel() != null){
			final HashMap<Integer, Integer> mapAccounts = CLSApplication.getInstance().getPositionProvider().getMapAccounts();
			if (mapAccounts != null){
				Activity activity = getActivity();
				if (activity != null){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ManageAccountsVM accountsVM = ((ParametersVM)getViewModel()).getManagementAccounts();

							List<ManageAccountsVM.AccountVM> accVM;
							accVM = accountsVM.getAccountsVM();
							int nbAccountsA = accVM.size();
							for (int i = 0; i < nbAccountsA; i++){
								ManageAccountsVM.AccountVM accountUpdateVM = accVM.get(i);
								int idAccount = accountUpdateVM.getAccountId();

								if (mapAccounts.containsKey(idAccount)) {
									Integer statusUpdate = mapAccounts.get(accountUpdateVM.getAccountId());
									accountUpdateVM.setUpdateStatus(statusUpdate);
								}
							}

						}



					});
				}
			}
		}

	}
	/**
	 * The text is built with getString(textId, text), so the account names are inserted into the
	 * resource string. When a dialog is already open or the fragment has no context, the message
	 * is dropped. The dismissal callback clears action so that a later error can open a new
	 * dialog.
	 */
	private void showErrorDialog(String text, int textId) {
		if (action == null) {
			Func<Void, Context> contextProvider = new Func<Void, Context>() {
				@Override
				public Context execute(Void ignore) {
					return ParametersFragment.this.getContext();
				}
			};
			if (contextProvider.execute(null) != null) {
				action = DialogHelper.getMessageDialogRequest(contextProvider);
				action.execute(getString(textId, text), new Action<Void>() {
					@Override
					public void execute(Void arg) {
						action = null;
					}
				});
			}
		}
	}
	/**
	 * A non-null parameters value means this panel was opened to create an account: the create
	 * command runs once and parameters is cleared, so later resumes refresh both view models
	 * instead.
	 */
	@Override
	public void onResume(){
		super.onResume();
		ParametersVM vm = (ParametersVM)getViewModel();
		if (parameters!=null){
			vm.getManagementAccounts().getCreateAccountCommand().getCommand().execute(null);
			parameters = null;
		}else{
			vm.doRefresh();
			vm.getManagementAccounts().doRefresh();
		}
	}
	@Override
	protected int getMainViewLayout()
	{
		return R.layout.layout_parameters;
	}
}
