/*
 * Backs an account edit panel around one Account, either passed in or built with defaults when
 * none is given. Each field view model is created lazily, and its updater writes user edits
 * straight into that Account. Three commands decide the outcome. Validate checks mandatory fields
 * and conflicts with stored accounts, then saves through the accounts DAO. Delete asks for
 * confirmation through a callback, then removes the account's mobiles, their positions and the
 * account itself. Cancel only closes. The host sets the close and confirmation callbacks after
 * construction; while they are unset, closing is skipped and delete does nothing.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.jalrovel.android.framework.mvvm.commands.CommandWithIconVM;
import com.jalrovel.android.framework.mvvm.commands.EditSynchroVM;
import com.jalrovel.android.framework.mvvm.commands.EditValueVM;
import com.jalrovel.android.framework.mvvm.commands.SingleChoiceEditVM;
import com.jalrovel.android.framework.mvvm.commands.VMFactory;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.framework.mvvm.events.NotifyPropertyChangedEvent;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.Action2;
import com.jalrovel.delegates.ICommand;
import com.jalrovel.delegates.IUpdater;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.model.TimeSpan;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoAccounts;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

import java.util.Date;
import java.util.List;

import static fr.mellaren.mobility.myclsdroiddata.common.utils.DataFormaterHelper.convertToDateHourAndTimeZoneformat;
import static fr.mellaren.mobility.myclsdroiddata.common.utils.MessageValueFactory.createStringFromResourceEnum;
import static fr.mellaren.mobility.myclsdroiddata.common.utils.MessageValueFactory.createStringFromResourceId;

public class EditAccountVM implements IPanelViewModel {
    /**
     * Every field updater mutates this same instance, so all edits are already on it when validate
     * runs. Cancel does not undo them on this object.
     */
    private Account mAccount;

    private IDaoFactory daoFactory;
    private IPositionProvider positionProvider;
    private VMFactory vmFactory;

    private NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();

    private SingleChoiceEditVM editType;
    private EditSynchroVM editSynchronization;
    private EditValueVM editLogin;
    private EditValueVM editPassword;
    private EditValueVM editComment;
    private SingleChoiceEditVM editRefresh;
    private EditValueVM labelCommandVM;

    private CommandWithIconVM<Drawable> validateCommand;
    private CommandWithIconVM<Drawable> deleteCommand;
    private CommandWithIconVM<Drawable> cancelCommand;


    // le compte edité est une nouvelle création
    private boolean createNew = false;
    /**
     * Service type choices; createAccount reads the first entry, so this list must be non-empty
     * whenever no account is passed in.
     */
    private List<String> wsTypes;
    /**
     * Invoked with null to close the panel; every call site checks it for null first.
     */
    private Action<Object> closeRequestCallback;
    /**
     * Receives a message and an action; the action runs the deletion only if the host chooses to
     * execute it.
     */
    private Action2<String, Action<Void>> validationRequestCallback;

    private Context context;


    /**
     * daoFactory and wsTypes are assigned before createAccount runs because createAccount reads
     * both; a null account switches the panel into creation mode.
     */
    public EditAccountVM(Account account, IDaoFactory daoFactory, IPositionProvider positionProvider, Context context, List<String> wsTypes) {
        this.daoFactory = daoFactory;
        this.positionProvider = positionProvider;
        this.vmFactory = new VMFactory();
        this.wsTypes = wsTypes;
        if (account == null) {
            account = createAccount();
            this.createNew = true;
        }
        this.mAccount = account;

        this.context = context;
    }

    public SingleChoiceEditVM getEditType() {
        // Built on first access only, so the initial value shown is the account's type at that
        // moment; later calls return the same instance.
        if (editType == null)
            editType = vmFactory.createSingleChoiceEdit(
                    createStringFromResourceId(R.string.account_type),
                    mAccount.getRestServiceType(),
                    Helper.convertList(wsTypes),
                    new IUpdater() {
                        @Override
                        public Object update(Object data) {
                            // Non-string data is ignored, and the current type is returned either
                            // way, so the view always gets the value actually kept.
                            if (data instanceof String) {
                                mAccount.setRestServiceType((String) data);
                            }
                            return mAccount.getRestServiceType();
                        }
                    });
        return editType;
    }

    public EditSynchroVM getEditSynchronization() {
        // Date, hour and time zone formats come from the application-wide DAO factory, not from
        // the injected daoFactory.
        IDisplayMobileSettings appliDisplayMobileSettings = CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings();
        // The attempt count both selects the plural form and fills its placeholder, so a count of
        // 1 and a count of 3 get different wording.
        String displayMobileSettingsAttempt=context.getResources().getQuantityString(R.plurals.attempt_value, mAccount.getLastGetSynchronizationCountAttempt(),
                mAccount.getLastGetSynchronizationCountAttempt());
        String synchronizationMsg="";
        String ifFailureMsg="";
        // A timestamp of 0 means no position fetch has ever succeeded; in that case the failure
        // message stays empty.
        if(mAccount.getLastGetPositionServerTimestamp() == 0) {
            synchronizationMsg = String.format(context.getResources().getString(R.string.account_no_synchronization));
        } else {
            String displayMobileSettingsDate = convertToDateHourAndTimeZoneformat(new Date(mAccount.getLastGetPositionServerTimestamp()), createStringFromResourceEnum(appliDisplayMobileSettings.getDateFormat()), createStringFromResourceEnum(appliDisplayMobileSettings.getHourFormat()), createStringFromResourceEnum(appliDisplayMobileSettings.getTimezoneFormat()));
            synchronizationMsg = String.format(context.getResources().getString(R.string.account_synchronization_success), displayMobileSettingsDate);

            displayMobileSettingsDate = convertToDateHourAndTimeZoneformat(new Date(mAccount.getLastGetPositionServerTimestamp()), createStringFromResourceEnum(appliDisplayMobileSettings.getDateFormat()), createStringFromResourceEnum(appliDisplayMobileSettings.getHourFormat()), createStringFromResourceEnum(appliDisplayMobileSettings.getTimezoneFormat()));

            String failureDate = "" ;
            // The failure date falls back to the current time when the account has no last
            // synchronization date.
            if (mAccount.getLastSynchronizationDate() != null)
                failureDate = convertToDateHourAndTimeZoneformat(mAccount.getLastSynchronizationDate(), createStringFromResourceEnum(appliDisplayMobileSettings.getDateFormat()), createStringFromResourceEnum(appliDisplayMobileSettings.getHourFormat()), createStringFromResourceEnum(appliDisplayMobileSettings.getTimezoneFormat()));
            else {
                failureDate = convertToDateHourAndTimeZoneformat(new Date(), createStringFromResourceEnum(appliDisplayMobileSettings.getDateFormat()), createStringFromResourceEnum(appliDisplayMobileSettings.getHourFormat()), createStringFromResourceEnum(appliDisplayMobileSettings.getTimezoneFormat()));
            }
            // A failure line is shown only when attempts were counted. It is filled with the
            // count, the pluralized attempt text, the last success date and the failure date, in
            // that order.
            if (mAccount.getLastGetSynchronizationCountAttempt() != 0)
                ifFailureMsg = String.format(context.getResources().getString(R.string.account_synchronization_attempt), mAccount.getLastGetSynchronizationCountAttempt(), displayMobileSettingsAttempt, displayMobileSettingsDate, failureDate);
        }
        // Both messages are rebuilt on every call but are only passed in when the view model is
        // first created; later calls return it with its original messages.
        if (editSynchronization == null)
            editSynchronization = vmFactory.createEditSynchroVM(createStringFromResourceId(R.string.account_synchronization),
                    synchronizationMsg,
                    ifFailureMsg,
                    mAccount,
                    new IUpdater() {
                        @Override
                        public Object update(Object data) {
                            // The cast requires the view to send a Boolean; the stored value is
                            // returned for display.
                            mAccount.setSynchronization((Boolean) data);
                            return mAccount.getSynchronization();
                        }
                    });
        return editSynchronization;
    }


    public EditValueVM getEditLogin() {

        if (editLogin == null)
            editLogin = vmFactory.createEditVM(
                    createStringFromResourceId(R.string.account_identifaint),
                    mAccount.getLogin(),
                    new IUpdater() {
                        @Override
                        public String update(Object data) {
                            // The cast requires String data; a null login is stored as is and is
                            // only rejected later by validate.
                            mAccount.setLogin((String) data);
                            return mAccount.getLogin();
                        }
                    });
        return editLogin;
    }

    public EditValueVM getEditComment() {
        if(editComment==null)
           editComment = vmFactory.createEditVM(createStringFromResourceId(R.string.account_comment), mAccount.getComment(),
                   new IUpdater() {
                       @Override
                       public String update(Object data) {
                           mAccount.setComment((String) data);
                           return mAccount.getComment();
                       }
                   });
        return editComment;
    }

    public EditValueVM getEditPassword() {
        if (editPassword == null)
            editPassword = vmFactory.createEditVM(
                    createStringFromResourceId(R.string.account_password),
                    mAccount.getPassword(),
                    new IUpdater() {
                        @Override
                        public String update(Object data) {
                            mAccount.setPassword((String) data);
                            return mAccount.getPassword();
                        }
                    });
        return editPassword;
    }

    public SingleChoiceEditVM getEditRefresh() {


        // The range is read from the DAO on each call, but only the list from the first call is
        // captured by the updater.
        final List<Object> freqRange = getRefreshFrequencyRange();

        if (editRefresh == null)
            editRefresh = vmFactory.createSingleChoiceEdit(
                    createStringFromResourceId(R.string.account_refreshing),
                    mAccount.getRefreshFrequency(),
                    freqRange,
                    new IUpdater() {
                        @Override
                        public TimeSpan update(Object data) {
                            TimeSpan span = (TimeSpan) data;
                            // The incoming span is matched by equals and the range's own instance
                            // is stored. A span outside the range leaves the frequency unchanged,
                            // and the current value is still returned.
                            for (Object o : freqRange) {
                                if (span.equals(o)) {
                                    TimeSpan ts = (TimeSpan) o;
                                    mAccount.setRefreshFrequency(ts);
                                    break;
                                }
                            }
                            return mAccount.getRefreshFrequency();
                        }
                    });
        return editRefresh;
    }

    /**
     * The single-choice factory takes a list of Object, so the DAO's TimeSpan list is converted
     * before use.
     */
    private List<Object> getRefreshFrequencyRange() {
        List<TimeSpan> timeSpans = daoFactory.getDaoAccounts().getLatency();
        List<Object> timeSpanObjects = Helper.convertList(timeSpans);
        return timeSpanObjects;
    }

    public EditValueVM getLabelCommandVM() {
        if (labelCommandVM == null)
            labelCommandVM = vmFactory.createEditVM(
                    createStringFromResourceId(R.string.account_label),
                    mAccount.getLabel(),
                    new IUpdater() {
                        @Override
                        public String update(Object data) {
                            mAccount.setLabel((String) data);
                            return mAccount.getLabel();
                        }
                    });
        return labelCommandVM;
    }


    public CommandWithIconVM<Drawable> getValidateCommand() {
        if (validateCommand == null) {
            validateCommand = vmFactory.createCommandWithIcon(context.getResources().getString(R.string.ok), "", null);
            validateCommand.setCommand(new ICommand() {

                @Override
                public void execute(Object parameter) {

                    // Values are read when the command runs, so they reflect every edit pushed
                    // through the field updaters.
                    String login = mAccount.getLogin();
                    String password = mAccount.getPassword();
                    String labelServer = mAccount.getLabel();
                    String wsType = mAccount.getRestServiceType();
                    boolean equalAccounts = false;
                    int idAccount = mAccount.getId();
                    boolean labelExist = false;
                    IDaoAccounts daoAccount = daoFactory.getDaoAccounts();
                    // Both duplicate scans run only when stored accounts exist; with an empty or
                    // null list, neither conflict flag can be set.
                    List<Account> listAccounts = daoAccount.getAccounts();
                    if (listAccounts != null && listAccounts.size() > 0) {
                        //test du label pour verifier si une valeur similaire a déja été entrée pour un autre compte
                        for (int i = 0; listAccounts.size() > i; i++) {
                            if (labelServer != null) {
                                // The edited account is excluded by id. Labels are trimmed and
                                // compared without case, so " Home " and "home" count as the same.
                                if(getLabelExist(labelServer.toLowerCase(),listAccounts.get(i).getLabel()) && idAccount != listAccounts.get(i).getId()) {
                                    {
                                        labelExist = true;
                                        break;
                                    }
                                }
                            }

                        }
                        // recherche d'un autre compte avec le même login et le même type de service
                        for (int i = 0; listAccounts.size() > i; i++) {
                                // Login and service type must differ as a pair from every other
                                // account; unlike the label test, these comparisons are
                                // case-sensitive.
                                if (listAccounts.get(i).getLogin().equals(login) && listAccounts.get(i).getRestServiceType().equals(wsType) && idAccount != listAccounts.get(i).getId()) {
                                    equalAccounts = true;
                                    break;
                                }

                        }
                    }
                    // Mandatory fields are checked in order: label, type, login, then password.
                    // Only the first failure produces a toast, and nothing is saved.
                    if (labelServer == null || labelServer.isEmpty()) {
                        CLSApplication.getInstance().showToast(R.string.msg_account_description_is_mandatory);
                    } else if (wsType == null || wsType.isEmpty()) {
                        CLSApplication.getInstance().showToast(R.string.msg_provider_is_mandatory);
                    } else if (login == null || login.isEmpty()) {


                        CLSApplication.getInstance().showToast(R.string.msg_account_id_is_mandatory);
                    } else if (password == null || password.isEmpty()) {
                        CLSApplication.getInstance().showToast(R.string.msg_account_password_is_mandatory);
                    } else if (labelExist && createNew) {
                            CLSApplication.getInstance().showToast(R.string.msg_label_alreday_exists);

                    } else if (createNew) {

                        // A new account is saved only when no other account has the same login and
                        // service type; the panel closes after the save.
                        if (equalAccounts) {
                            CLSApplication.getInstance().showToast(R.string.msg_account_already_exists);
                        }
                        else {
                            daoAccount.saveAccount(mAccount);
                            if (closeRequestCallback != null)
                                closeRequestCallback.execute(null);
                        }

                    } else {
                        //enregistrement standard, suite a modification
                        // on vérifie si le compte a été modifié
                        if (!daoAccount.getAccount(idAccount).compareTo(mAccount)) {
                            if (closeRequestCallback != null) {
                                closeRequestCallback.execute(null);

                            }
                        } else if (equalAccounts){
                            CLSApplication.getInstance().showToast(R.string.msg_account_modification_failure);

                        }   else if (labelExist){
                            CLSApplication.getInstance().showToast(R.string.msg_label_alreday_exists);

                        } else {
                            daoAccount.saveAccount(mAccount);
                            if (closeRequestCallback != null)
                                closeRequestCallback.execute(null);
                        }


                    }
                }

                @Override
                public Boolean canExecute(Object parameter) {
                    // No precondition is enforced here; all checks happen inside execute, which
                    // reports failures by toast.
                    return true;
                }
            });
        }
        return validateCommand;

    }

    /**
     * Returns true for any account passed in.
     */
    protected Boolean validateAccount(Account a) {

        return true;
    }
    /**
     * Both arguments must be non-null. Trimming and lower-casing both sides means surrounding
     * spaces and letter case never make two labels differ.
     */
    private  Boolean getLabelExist(String labelServer, String labelAccount) {

        labelServer = labelServer.trim();
        labelAccount = labelAccount.trim();

        if(labelServer.toLowerCase().equals(labelAccount.toLowerCase())) {
            return true;
        }
        return false;
    }

    public CommandWithIconVM<Drawable> getDeleteCommand() {
        if (deleteCommand == null) {
            deleteCommand = vmFactory.createCommandWithIcon(context.getResources().getString(R.string.delete), "", null);
            deleteCommand.setCommand(new ICommand() {
                @Override
                public void execute(Object parameter) {

                    // The deletion is wrapped in an action so that it runs only when the
                    // confirmation callback invokes it.
                    Action<Void> onConfirm = new Action<Void>() {
                        @Override
                        public void execute(Void obj) {
                            List<MobileDB> mobiles = daoFactory.getDaoMobiles().getMobiles(mAccount);
                            // For each mobile of the account, its positions are removed before the
                            // mobile itself, and the account is removed last, after all of its
                            // mobiles.
                            for (MobileDB m : mobiles) {
                                daoFactory.getDaoPositions().deletePositionsWhereMobile(m);
                                daoFactory.getDaoMobiles().delete(m);
                            }
                            daoFactory.getDaoAccounts().deleteAccount(mAccount);

                            // The position provider is told after all mobiles are gone, so its
                            // reaction sees the final state.
                            positionProvider.onMobilesChanged();

                            if (closeRequestCallback != null)
                                closeRequestCallback.execute(null);
                        }
                    };

                    // With no validation callback set, pressing delete has no effect at all.
                    if (validationRequestCallback != null)
                        validationRequestCallback.execute(context.getResources().getString(R.string.msg_suppression_compte), onConfirm);
                }

                @Override
                public Boolean canExecute(Object parameter) {
                    // A new account is not stored yet, so delete is disabled in creation mode.
                    return !createNew;
                }
            });
        }
        return deleteCommand;
    }

    public CommandWithIconVM<Drawable> getCancelCommand() {
        if (cancelCommand == null) {
            cancelCommand = vmFactory.createCommandWithIcon(context.getResources().getString(R.string.cancel), "", null);
            cancelCommand.setCommand(new ICommand() {
                @Override
                public void execute(Object parameter) {
                    // Cancel only closes; values already written into the account by the field
                    // updaters stay on it.
                    if (closeRequestCallback != null)
                        closeRequestCallback.execute(null);
                }

                @Override
                public Boolean canExecute(Object parameter) {
                    return true;
                }
            });
        }
        return cancelCommand;
    }

    /**
     * The title resource depends only on whether the panel was opened without an account.
     */
    public String getTitle() {
        return context.getResources()
                .getString(createNew ? R.string.titre_creation_compte : R.string.titre_modification_compte);
    }


    /**
     * Defaults for a new account: synchronization on, the first service type, and the last entry
     * of the DAO's latency list as refresh frequency. For spans [a, b, c] the frequency is c. That
     * list must be non-empty.
     */
    private Account createAccount() {
        Account a = new Account();
        List<TimeSpan> timeSpanList = daoFactory.getDaoAccounts().getLatency();
        a.setRefreshFrequency(timeSpanList.get(timeSpanList.size() - 1));
        a.setSynchronization(true);
        a.setRestServiceType(wsTypes.get(0));
        return a;
    }

    //region IPanelViewModel

    @Override
    public void setCloseRequest(Action<Object> action) {
        // Stored for the validate, delete and cancel commands, which check it for null before each
        // use.
        closeRequestCallback = action;
    }

    @Override
    public void addPropertyChangedEventHandler(IPropertyChangedEventHandler propertyChangedEventHandler) {
        // Listeners registered here are notified by doRefresh and released by dispose.
        propertyChangedEvent.addListener(propertyChangedEventHandler);
    }

    @Override
    public void removePropertyChangedEventHandler(IPropertyChangedEventHandler propertyChangedEventHandler) {
        propertyChangedEvent.removeListener(propertyChangedEventHandler);
    }

    /**
     * The host must set this for delete to work; the String is the confirmation message shown.
     */
    public void setValidationRequestCallback(Action2<String, Action<Void>> validationRequestCallback) {
        this.validationRequestCallback = validationRequestCallback;
    }
    //end region

    //region IMementoProvider
    @Override
    public IViewModelMemento getMemento() {
        // The memento is produced by a static ArrayMemento call, with no fields of this view model
        // passed in.
        return ArrayMemento.toViewModelMemento();
    }

    @Override
    public void restoreStateFromMemento(IViewModelMemento viewModelMemento) {
        // The memento is handed to ArrayMemento without touching the account or any field view
        // model here.
        ArrayMemento.fromMemento(viewModelMemento);

    }
    //endregion

    @Override
    public void doRefresh() {
        // Raises the property-changed event with this view model as sender and null as the second
        // argument.
        propertyChangedEvent.raiseEvent(this, null);
    }

    @Override
    public void dispose() {
        // The event is released first, then each child view model. Children never requested
        // through their getters are still null and are skipped.
        propertyChangedEvent.dispose();
        if (editType != null)
            editType.dispose();
        if (editSynchronization != null)
            editSynchronization.dispose();
        if (editLogin != null)
            editLogin.dispose();
        if (editPassword != null)
            editPassword.dispose();
        if (editComment != null)
            editComment.dispose();
        if (editRefresh != null)
            editRefresh.dispose();
        if (validateCommand != null)
            validateCommand.dispose();
        if (deleteCommand != null)
            deleteCommand.dispose();
        if (cancelCommand != null)
            cancelCommand.dispose();
        if(labelCommandVM!=null)
            labelCommandVM.dispose();
    }
}
