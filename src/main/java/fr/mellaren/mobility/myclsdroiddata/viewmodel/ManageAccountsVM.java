/*
 * Loads the stored accounts through an injected three-part asynchronous handler, wraps each
 * account in an AccountVM for display, and offers icon commands to add an account and to refresh
 * positions. Loading happens once in the constructor and again in doRefresh. The load step reads
 * the DAO, and the post step raises change events so that views call getAccounts, which rebuilds
 * the wrappers from the loaded list. Every wrapper shares one handler, which saves its account
 * when the synchronisation flag is raised and sets changedAccount. The refresh command writes
 * per-account statuses into the application's position provider, which AccountVM reads back when
 * it is built.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.jalrovel.android.framework.mvvm.commands.CommandWithIconVM;
import com.jalrovel.android.framework.mvvm.commands.SynchronizeWithIconVM;
import com.jalrovel.android.framework.mvvm.commands.VMFactory;
import com.jalrovel.android.framework.mvvm.events.INotifyPropertyChanged;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.framework.mvvm.events.NotifyPropertyChangedEvent;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.Action3;
import com.jalrovel.delegates.ICommand;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.DataFormaterHelper;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.common.utils.MessageValueFactory;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoAccounts;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * VM pour la liste des Account 
 * 
 */
public class ManageAccountsVM implements INotifyPropertyChanged {

	/**
	 * Property name raised on this VM after a load completes, telling listeners the account list
	 * can be rebuilt.
	 */
	public static final String ACCOUNTS_PROPERTY = "accounts";
	
	/** Liste des VMs pour les Accounts */
	private List<AccountVM> accountsVM;
	
	/** Liste des Accounts */
	private List<Account> accounts;
	
	private NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();
	private CommandWithIconVM<Drawable> createAccountCommand;
	private SynchronizeWithIconVM<Drawable> refreshAccountCommand;
	private Action<Account> updateAccountCommand;
	private Action<Void> refreshCommand;
	private VMFactory vmFactory;
	private Context context;
	private IDaoAccounts daoAccounts;
	private IPropertyChangedEventHandler accountPropertyChangedEventHandler;
	/**
	 * Called with a null first argument, the load action second and the post-load action third.
	 */
	private Action3<Action<Void>, Action<Void>, Action<Void>> mAsyncHandler;
	/**
	 * Starts with the constructor argument and becomes true once any synchronisation change has
	 * been saved.
	 */
	private boolean changedAccount;
	
	/**
	 * Constructeur
	 * @param updateAccountCommand 
	 * @param refreshCommand 
	 * @param context
	 */
	public ManageAccountsVM(Action<Account> updateAccountCommand, Action<Void> refreshCommand,
			final Context context, IDaoAccounts daoAccounts, boolean changedAccount, Action3<Action<Void>, Action<Void>, Action<Void>> mAsyncHandler) {
		this.updateAccountCommand = updateAccountCommand;
		this.refreshCommand = refreshCommand;
		
		vmFactory = new VMFactory();
		this.context = context;
		this.daoAccounts = daoAccounts;
		accountPropertyChangedEventHandler = new IPropertyChangedEventHandler() {
			@Override
			public void onPropertyChanged(Object instance, String propertyName) {
				// A null property name is treated like a synchronisation change. The handler is
				// attached only after each AccountVM is constructed, so the setSynchronisation
				// call made from that constructor does not save anything here.
				if ((propertyName == null) || 
					(propertyName != null && propertyName.equals(AccountVM.SYNCHRONISATION_PROPERTY))) {
					AccountVM eventAccountVM = (AccountVM)instance;
					ManageAccountsVM.this.daoAccounts.saveAccount(eventAccountVM.account);
					ManageAccountsVM.this.changedAccount = true;
				}
			}
		};
		this.mAsyncHandler = mAsyncHandler;
		// Loading starts inside the constructor, so accounts stays null until the handler runs the
		// load action.
		executeLoadAccountsTask();	
    }
	
	/**
	 * Async task to load accounts.
	 */
	private void executeLoadAccountsTask() {
		Action doAction = new Action(){

			@Override
			public void execute(Object data) {
				// Replaces the whole list; getAccounts reads this field to build the wrappers.
				accounts = daoAccounts.getAccounts();
			}
			
		};
		
		Action doPostAction = new Action(){

			@Override
			public void execute(Object data) {
				// Walks the wrappers built before this load; the ACCOUNTS_PROPERTY event that
				// follows is what lets listeners fetch a rebuilt list via getAccounts.
				for (AccountVM account : accountsVM) {
					account.propertyChangedEvent.raiseEvent(account, AccountVM.UPDATE_PROPERTY);
				}
				propertyChangedEvent.raiseEvent(ManageAccountsVM.this, ACCOUNTS_PROPERTY);
			}
			
		};
		
		mAsyncHandler.execute(null, doAction, doPostAction);
	}
	
	public CommandWithIconVM<Drawable> getCreateAccountCommand(){
		if (createAccountCommand == null){
			// Built lazily and only once. Its execute passes null to updateAccountCommand, while
			// an account's modifier command passes that account.
			createAccountCommand = vmFactory.createCommandWithIconFromResource(R.string.btn_add_account, R.string.btn_add_account_description, R.drawable.add, context);
			createAccountCommand.setCommand(new ICommand() {
				@Override
				public void execute(Object parameter) {
					if (updateAccountCommand != null){
						updateAccountCommand.execute(null);
					}
				}

				@Override
				public Boolean canExecute(Object parameter) {
					return true;
				}
				
			});
		}
		return createAccountCommand;
	}
	
	public SynchronizeWithIconVM<Drawable> getRefreshAccountCommand(){
		if (refreshAccountCommand == null){
			refreshAccountCommand = vmFactory.createSynchronizeWithIconFromResource(
				R.string.btn_refresh_account, 
				R.string.btn_refresh_account_description, 
				R.drawable.refresh, 
				context);
			refreshAccountCommand.setCommand(new ICommand() {
				@Override
				public void execute(Object parameter) {
					// Does nothing until getAccounts has built accountsVM at least once.
					if (refreshCommand != null && accountsVM!= null){
						if (((CLSApplication)CLSApplication.getInstance()).isNetworkAvailable()){
							// Example: with synchronisation flags true, false, true, the first
							// account gets STARTED (-1) and the third gets WAITING (-3). The
							// second keeps its status and is not added to the provider's map.
							boolean firstAccount = false;
							((CLSApplication)CLSApplication.getInstance()).getPositionProvider().disposeUpdate();
							for (AccountVM accountVM : accountsVM) {
								if (accountVM.getSynchronisation()){
									if (firstAccount == false){
										accountVM.setUpdateStatus(AccountVM.UPDATE_STARTED_STATUS);
										firstAccount = true;
									}
									else{
										accountVM.setUpdateStatus(AccountVM.UPDATE_WAITING_STATUS);
									}
									((CLSApplication)CLSApplication.getInstance()).getPositionProvider().addAccountToMap(accountVM.getAccountId(), accountVM.getUpdateStatus());
								}
							}
							((CLSApplication)CLSApplication.getInstance()).getPositionProvider().refresh();
						}
						else{
							((CLSApplication)CLSApplication.getInstance()).getPositionProvider().disposeUpdate();
							// Without network, every account is added to the provider's map. Only
							// the synchronising ones are set to ERROR_NO_NETWORK; the others keep
							// their current status.
							for (AccountVM accountVM : accountsVM) {
								if (accountVM.getSynchronisation()){
									accountVM.setUpdateStatus(AccountVM.ERROR_NO_NETWORK);
								}
								((CLSApplication)CLSApplication.getInstance()).getPositionProvider().addAccountToMap(accountVM.getAccountId(), accountVM.getUpdateStatus());
							}
							((CLSApplication)CLSApplication.getInstance()).getPositionProvider().refresh();
						}
					}
				}

				@Override
				public Boolean canExecute(Object parameter) {
					return true;
				}
				
			});
		}
		return refreshAccountCommand;
	}

	public String getTitle() {
		Resources res = context.getResources();
		return res.getString(R.string.title_manage_account);
	}

	/**
	 * Each call disposes the previous wrappers so their events stop, then builds new ones. Two
	 * calls therefore return distinct lists, and getAccountsVM returns the latest list without
	 * rebuilding it.
	 */
	public List<AccountVM> getAccounts() {
		if (accountsVM != null){
			for (AccountVM accountVM : accountsVM) {
				accountVM.dispose();
			}
		}
		accountsVM = new ArrayList<AccountVM>();
		if (accounts != null) {
			for (Account account : accounts) {
				// The AccountVM constructor reads its status back from the position provider's
				// map, so statuses set by the refresh command survive the rebuild.
				AccountVM accountVM = new AccountVM(account, this, context);
				accountVM.addPropertyChangedEventHandler(accountPropertyChangedEventHandler);
				accountsVM.add(accountVM);
			}
		}
		
		return accountsVM;
	}
	
	public List<AccountVM> getAccountsVM() {
		return accountsVM;
	}
	
	public IDaoAccounts getDaoAccounts(){
		return daoAccounts;
	}

	@Override
	public void addPropertyChangedEventHandler(
			IPropertyChangedEventHandler handler) {
		propertyChangedEvent.addListener(handler);
	}

	@Override
	public void removePropertyChangedEventHandler(
			IPropertyChangedEventHandler handler) {
		propertyChangedEvent.removeListener(handler);
	}
	
	public void doRefresh(){
		// A null property name notifies listeners before the reload starts; the load's post step
		// raises ACCOUNTS_PROPERTY afterwards.
		propertyChangedEvent.raiseEvent(this, null);
		executeLoadAccountsTask();
	}

	@Override
	public void dispose() {
		propertyChangedEvent.dispose();
		if (accountsVM != null){
			for (AccountVM accountVM : accountsVM) {
				accountVM.dispose();
			}
		}
		if (createAccountCommand != null){
			createAccountCommand.dispose();
		}
	}
	
	public boolean isChangedAccount() {
		return changedAccount;
	}

	/**
	 * Wraps one account for a list row. Status codes of -100 or lower are errors (authentication,
	 * too many mobiles or positions, access, no network). -1, -3 and -4 mark an update in
	 * progress, -2 means idle and 100 means finished.
	 */
	public static class AccountVM implements INotifyPropertyChanged {
		public static final int UPDATE_WAITING_STATUS = -3;
		public static final int UPDATE_ATTEMPT_STATUS = -4;
		public static final int UPDATE_STARTED_STATUS = -1;
		public static final int ERROR_NO_NETWORK = -104;
		public static final int NO_UPDATE_STATUS = -2;
		public static final int UPDATE_OVER_STATUS = 100;
		public static final int TOO_MANY_POSITIONS_STATUS = -102;
		public static final int TOO_MANY_MOBILES_STATUS = -101;
		public static final int ERROR_AUTH_STATUS = -100;
		public static final int CANT_ACCESS_STATUS = -103;
		public static final String UPDATE_PROPERTY = "updateAccount";
		public static final String SYNCHRONISATION_PROPERTY = "synchronisation";
		
		private static final String PROP_LABEL_ARGOS = "Argos Web";
		private static final String PROP_LABEL_THEMIS_WEB = "Themis Web";
		private static final String PROP_LABEL_IRIDIUM = "MyData";
		private static final String PROP_LABEL_FISH_WEB = "Fish Web";
		private static final String PROP_LABEL_FISH_WEB_PERU = "Fish Web Peru";
		private static final String PROP_LABEL_FISH_WEB_CHILE = "Fish Web Chile";
		
		private Account account;
		private String label;
		private NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();
		private ICommand updateCommand;
		private Context context;
		/**
		 * Both dependencies are fetched from the application singleton when each wrapper is
		 * created.
		 */
		private IDisplayMobileSettings userConfig = ((CLSApplication)CLSApplication.getInstance()).
		getDaoFactory().getDisplayMobileSettings();
		private ManageAccountsVM vm;
		private int updateStatus;
		private IDaoAccounts daoAccount = ((CLSApplication)CLSApplication.getInstance()).
		getDaoFactory().getDaoAccounts();

		public AccountVM(Account account, ManageAccountsVM vm, Context context) {
			this.account = account;
			this.vm = vm;
			this.context = context;
			// The suffix is chosen in order: contains "themis", exactly "fish", contains "argos",
			// contains "iridium", exactly "fishPeru", exactly "fishChile". Anything else shows the
			// raw type, so a type such as "argosV2" displays as "Label (Argos Web)". contains is
			// called on the service type, so it must not be null.
			label = this.account.getLabel(); 
			String restServiceType = this.account.getRestServiceType();
			if (restServiceType.contains("themis")){
				label += " (" + PROP_LABEL_THEMIS_WEB + ")";
			}
			else if (restServiceType.equals("fish")){
				label += " (" + PROP_LABEL_FISH_WEB + ")";
			}
			else if (restServiceType.contains("argos")){
				label += " (" + PROP_LABEL_ARGOS + ")";
			}
			else if (restServiceType.contains("iridium")){
				label += " (" + PROP_LABEL_IRIDIUM + ")";
			}
			else if (restServiceType.equals("fishPeru")){
				label += " (" + PROP_LABEL_FISH_WEB_PERU + ")";
			}
			else if (restServiceType.equals("fishChile")){
				label += " (" + PROP_LABEL_FISH_WEB_CHILE + ")";
			}
			else{
				label += " (" + this.account.getRestServiceType() + ")";
			}
			
			// Runs before any external handler is attached, so its events reach only handlers this
			// wrapper already holds.
			checkUpdate();
		}
		
		public boolean getSynchronisation(){
			return account.getSynchronization();
		}
		
		public void setSynchronisation(boolean synchronisation){
			account.setSynchronization(synchronisation);
			propertyChangedEvent.raiseEvent(this, SYNCHRONISATION_PROPERTY);
		}
		
		public void setLabel(String label){
			this.label = label;
		}
		public String getLabel(){
			return this.label;
		}
		
		public String getDate() {
			if(userConfig == null){
				userConfig = ((CLSApplication)CLSApplication.getInstance()).
				getDaoFactory().getDisplayMobileSettings();
			}

			// A timestamp of 0 means the account has never been synchronised, so a fixed message
			// is shown instead of a formatted date.
			if (account.getLastGetPositionServerTimestamp() != 0) {
				String date = DataFormaterHelper.convertToDateHourAndTimeZoneformat(new Date (account.getLastGetPositionServerTimestamp()),
						MessageValueFactory.createStringFromResourceEnum(userConfig.getDateFormat()),
						MessageValueFactory.createStringFromResourceEnum(userConfig.getHourFormat()),
						MessageValueFactory.createStringFromResourceEnum(userConfig.getTimezoneFormat()));
				Resources res = this.context.getResources();
				return String.format(res.getString(R.string.account_synchronization_success), date);
			} 
			else {
				int ressource = R.string.title_info_no_synchro;
				return MessageValueFactory.createStringFromResourceId(ressource);
			}
		}

		public int getDateSynchronizationColor(String date) {
			Calendar now = Calendar.getInstance();
			
			// Error statuses (-100 and below) fall through to red. Any in-progress status, or a
			// missing timestamp, gives blue.
			if (getUpdateStatus() > ERROR_AUTH_STATUS){
				// Update in progress or never synchronized
				if ((getUpdateStatus() != AccountVM.NO_UPDATE_STATUS && getUpdateStatus() != AccountVM.UPDATE_OVER_STATUS) || account.getLastGetPositionServerTimestamp() == 0){
					return R.color.holo_blue_light;
				}
				// Elapsed milliseconds are divided by 86,400,000 to give days, then rounded to a
				// whole number.
				double nbDaysBetweenDates = (now.getTimeInMillis() - account.getLastGetPositionServerTimestamp()) / (1000 * 60 * 60 * 24.0);
				int nbDaysBetweenDatesInt = Integer.parseInt(Helper.round(nbDaysBetweenDates, 0));
				// Example: a sync 24 hours ago gives 1 day and green, 5 days gives orange, and
				// more than 10 days gives red.
				if (nbDaysBetweenDatesInt < 2){
					return R.color.textGreen;
				}
				else if (nbDaysBetweenDatesInt >= 2 && nbDaysBetweenDatesInt <= 10){
						return R.color.holo_orange_light;
				}
			
			}
			
			return R.color.holo_red_light;
		}
		
		public ICommand getModifierCommand(){
			if (updateCommand == null){
				updateCommand = new ICommand() {
					@Override
					public void execute(Object parameter) {
						// Editing is allowed only when idle, finished or in an error state; clicks
						// during statuses -1, -3 and -4 are ignored.
						if (updateStatus == NO_UPDATE_STATUS || updateStatus <= ERROR_AUTH_STATUS || updateStatus == UPDATE_OVER_STATUS){
							vm.updateAccountCommand.execute(account);
						}
					}

					@Override
					public Boolean canExecute(Object parameter) {
						return true;
					}
					
				};
			}
			return updateCommand;
		}

		@Override
		public void addPropertyChangedEventHandler(
				IPropertyChangedEventHandler handler) {
			propertyChangedEvent.addListener(handler);
		}

		@Override
		public void removePropertyChangedEventHandler(
				IPropertyChangedEventHandler handler) {
			propertyChangedEvent.removeListener(handler);
		}
		
		@Override
		public void dispose() {
			propertyChangedEvent.dispose();
		}
		
		public int getUpdateStatus() {
			return updateStatus;
		}
		public void setUpdateStatus(int updateStatus) {
			// Raised on every call, even when the value is unchanged.
			this.updateStatus = updateStatus;
			propertyChangedEvent.raiseEvent(this, UPDATE_PROPERTY);
		}
		public int getAccountId(){
			return account.getId();
		}
		
		public void refresh(){
			// Replaces the wrapped account with the copy held by the DAO, when it still has one.
			Account stored = daoAccount.getAccount(this.getAccountId());
			// A finished status (100) is reset to idle so the row no longer shows completion.
			// Re-raising the synchronisation flag makes an attached manager handler save the
			// account and set changedAccount, even if the flag did not change.
			if (stored != null){
				this.account = stored;
				if (this.getUpdateStatus() == UPDATE_OVER_STATUS){
					setUpdateStatus(NO_UPDATE_STATUS);
				}
				setSynchronisation(this.account.getSynchronization());
			}
		}
		
		private void checkUpdate(){
			refresh();
			// The provider's map is keyed by account id. A missing map or a missing id leaves the
			// account idle, NO_UPDATE_STATUS.
			HashMap<Integer, Integer> mapAccounts = ((CLSApplication)CLSApplication.getInstance()).getPositionProvider().getMapAccounts();
			if (mapAccounts != null){
				if (mapAccounts.containsKey(account.getId())){
					setUpdateStatus(mapAccounts.get(this.getAccountId()));
				}
				else{
					setUpdateStatus(NO_UPDATE_STATUS);
				}
			}
			else{
				setUpdateStatus(NO_UPDATE_STATUS);
			}
			propertyChangedEvent.raiseEvent(this, UPDATE_PROPERTY);
		}
	}
}
