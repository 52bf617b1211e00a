/*
 * Lets the user pick mobiles from the stored list and then either persist their visibility or
 * purge their data, the choice fixed at construction by an ISelectionMobilesVMBehaviour strategy.
 * getMobilesCommands wraps each mobile in a checkable EditMobileVM whose updater forwards toggles
 * to the strategy and, in visibility mode, records in mobilesToUpdate which mobiles differ from
 * their starting state. The validate command hands control to the strategy, which stores or
 * deletes data and then calls the close callback; cancel only calls that callback.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.jalrovel.android.framework.mvvm.commands.CommandWithIconVM;
import com.jalrovel.android.framework.mvvm.commands.EditMobileVM;
import com.jalrovel.android.framework.mvvm.commands.VMFactory;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.framework.mvvm.events.NotifyPropertyChangedEvent;
import com.jalrovel.android.utils.DialogHelper;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.ICommand;
import com.jalrovel.delegates.IUpdater;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoAccounts;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoMobiles;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoPositions;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

import java.util.ArrayList;
import java.util.List;

public class SelectionMobilesVM
        implements IPanelViewModel {

    /**
     * Behaviour codes for the constructor; any other value falls back to the enable/disable
     * behaviour.
     */
    public final static int ENABLE_DISABLE_BEHAVIOUR=1;
    public final static int PURGE_BEHAVIOUR=2;

    public static final String CHECKED_PROPERTY = "checked";

    protected IDisplayMobileSettings userConfig;
    private Action<Object> closeRequest;
    private IDaoMobiles daoMobiles;
    private IPositionProvider positionProvider;
    private List<MobileDB> mobiles;
    private ArrayList<EditMobileVM> mobilesCommands;
    private CommandWithIconVM<Drawable> cancelCommand;
    private CommandWithIconVM<Drawable> validateCommand;
    private NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();
    /**
     * Count of entries that start checked, built while the command list is first created; the
     * updater does not change it.
     */
    private int numberOfMobileSelected=0;
    /**
     * Mobiles whose visibility differs from their initial state; it stays null in purge mode
     * because only EnableDisableMobilesBehaviour's constructor creates it, and the updater skips
     * tracking while it is null.
     */
    private ArrayList<MobileDB> mobilesToUpdate;
    private ISelectionMobilesVMBehaviour behaviour ;
    private Context context ;
    private IDaoPositions daoPositions;
    private IDaoAccounts daoAccounts;

    public SelectionMobilesVM(Context context,
                              IDaoMobiles daoMobiles,
                              IDisplayMobileSettings userConfig,
                              IPositionProvider positionProvider,
                              IDaoPositions daoPositions,
                              int behaviourType,
                              IDaoAccounts daoAccounts){
        this.userConfig = userConfig;
        this.daoMobiles = daoMobiles;
        this.positionProvider = positionProvider;
        // The mobile list is read once here, with a null argument, and not reloaded; all commands
        // wrap these same objects.
        this.mobiles = daoMobiles.getMobiles(null);
        this.daoPositions=daoPositions;
        this.daoAccounts = daoAccounts;
        this.context = context;

        // The behaviour is chosen before any command is built, because each entry's initial
        // checked state comes from it.
        switch (behaviourType){
            case PURGE_BEHAVIOUR:
                behaviour = new PurgeMobilesBehaviour();
                break;
            case ENABLE_DISABLE_BEHAVIOUR:
                behaviour = new EnableDisableMobilesBehaviour();
                break;
            default:
                behaviour = new EnableDisableMobilesBehaviour();
                break;
        }


    }

     public List<EditMobileVM> getMobilesCommands() {
        if (mobilesCommands==null){
            ArrayList<EditMobileVM> commands = new ArrayList<>();
            for (MobileDB mobile : mobiles){
                EditMobileVM newEditableMobile =  creerEditValueMobileCommand(mobile);
                commands.add(newEditableMobile);
                // Each mobile whose entry starts checked bumps the counter through the setter, so
                // the checked property is raised once per such mobile. The count is built only on
                // the first call, because the list is cached afterwards.
                if (behaviour.getCommandInitState(mobile))this.setNumberOfMobileSelected(this.numberOfMobileSelected+1);
            }

            mobilesCommands = commands;
        }
        return mobilesCommands;
    }

    public static List<Object> getFilteredMobiles(CharSequence constraint, List<Object> mobileVMs) {
        if (mobileVMs != null) {
            // A null list yields null, and a null or empty constraint returns the input list
            // itself rather than a copy.
            if ((constraint == null) || (constraint.length() == 0)) {
                return mobileVMs;
            } else {
                List<Object> filtered = new ArrayList<>();
                // Matching is a case-insensitive substring test on the title, e.g. "Van" keeps an
                // entry titled "Blue VAN 2"; null titles never match, and any element that is not
                // an EditMobileVM makes the cast throw ClassCastException.
                String filterPattern = constraint.toString().toLowerCase();

                for (int i = 0; i < mobileVMs.size(); i++) {
                    EditMobileVM mobileModel = (EditMobileVM)mobileVMs.get(i);

                    if ((mobileModel.getTitle() != null)&&
                            (mobileModel.getTitle().toLowerCase().contains(filterPattern))){
                            filtered.add(mobileModel);
                    }
                }

                for (int i = 0; i < mobileVMs.size(); i++) {
                    EditMobileVM mobileModel = (EditMobileVM)mobileVMs.get(i);

                    if ((mobileModel.getTitle() != null) &&
                            (mobileModel.getTitle().toLowerCase().contains(filterPattern)))
                        if (!filtered.contains(mobileModel))
                            filtered.add(mobileModel);
                    }
                return filtered;
            }
        }
        return null;
    }

    private EditMobileVM creerEditValueMobileCommand(final MobileDB mobile){
        // obj must be non-null since getClass() is called on it; a Boolean goes straight to the
        // behaviour, an EditMobileVM is unpacked first, and any other type returns null without
        // touching the mobile.
        IUpdater updater = new IUpdater() {
            @Override
            public Object update(Object obj) {
                Object result = null;

                if (obj.getClass()==Boolean.class){
                    result = behaviour.updateSelectedOnMobile((Boolean) obj,mobile);
                }
                else if (obj.getClass()==EditMobileVM.class){
                    EditMobileVM checkMobileCommand = (EditMobileVM)obj;
                    Boolean newValue = (Boolean)checkMobileCommand.getData();

                    // Track only mobiles whose state differs from the initial one
                    if (mobilesToUpdate!=null){

                        // Toggling back to the previous value removes the mobile again, so
                        // on-then-off leaves nothing to save; the contains checks keep the list
                        // free of duplicates.
                        if ((newValue) == checkMobileCommand.getPreviousValue()){
                            if ((mobilesToUpdate.size()!=0)&&(mobilesToUpdate.contains(mobile)))
                                mobilesToUpdate.remove(mobile);
                        }
                        else {
                            if (!mobilesToUpdate.contains(mobile))
                                mobilesToUpdate.add(mobile);
                        }
                    }
                    // The behaviour runs on every toggle whether or not tracking is on; in
                    // enable/disable mode this changes the MobileDB visibility in memory at once,
                    // while writing to the store waits for validation.
                    result = behaviour.updateSelectedOnMobile(newValue,mobile);
                }
                return result;
            }
        };
        // The starting check state comes from the behaviour: the mobile's visibility in
        // enable/disable mode, always unchecked in purge mode; the mobile itself is stored as the
        // entry's tag.
        EditMobileVM command = new VMFactory().createEditMobileVM(Helper.createMobileValue(userConfig,mobile),
                (behaviour.getCommandInitState(mobile)), updater, mobile.getVisible());
        command.setTag(mobile);
        return command;
    }


     public CommandWithIconVM<Drawable> getCancelCommand(){
         if (this.cancelCommand==null){
             this.cancelCommand = new VMFactory().createCommandWithIconFromResource(R.string.cancel, R.string.empty, 0, this.context);
             this.cancelCommand.setCommand(new ICommand() {
                 @Override
                 public void execute(Object parameter) {
                     // Cancel writes nothing to the store and does not revert visibility already
                     // set on MobileDB objects by the updater.
                     if (closeRequest!=null) closeRequest.execute(null);
                 }

                 @Override
                 public Boolean canExecute(Object parameter) {
                     return true;
                 }
             });
         }
        return cancelCommand;
    }

    public CommandWithIconVM<Drawable> getValidateCommand(){
        if (this.validateCommand==null){
            this.validateCommand = new VMFactory()
                    .createCommandWithIconFromResource(R.string.ok, R.string.empty, 0, this.context);

            this.validateCommand.setCommand(new ICommand() {
                @Override
                public void execute(Object parameter) {
                    // Closing is left to the behaviour, because purge mode closes only after its
                    // background task finishes.
                    behaviour.validateSelection();
                }

                @Override
                public Boolean canExecute(Object parameter) {
                    return true;
                }
            });
        }
        return validateCommand;
    }

    public int getNumberOfMobileSelected() {
        return numberOfMobileSelected;
    }

    public void setNumberOfMobileSelected(int numberOfMobileSelected) {
        // CHECKED_PROPERTY is raised on every call, even when the count is unchanged.
        this.numberOfMobileSelected = numberOfMobileSelected;
        propertyChangedEvent.raiseEvent(this,CHECKED_PROPERTY);
    }

    @Override
    public void addPropertyChangedEventHandler(IPropertyChangedEventHandler handler) {
        propertyChangedEvent.addListener(handler);
    }

    @Override
    public void removePropertyChangedEventHandler(IPropertyChangedEventHandler handler) {
        propertyChangedEvent.removeListener(handler);
    }

    @Override
    public void setCloseRequest(Action<Object> action) {
        this.closeRequest = action;
    }

    @Override
    public IViewModelMemento getMemento() {
        return ArrayMemento.toViewModelMemento();
    }

    @Override
    public void restoreStateFromMemento(IViewModelMemento memento) {
        ArrayMemento.fromMemento(memento);
    }

    @Override
    public void doRefresh() {
        this.propertyChangedEvent.raiseEvent(this,null);
    }

    @Override
    public void dispose() {
        propertyChangedEvent.dispose();
        if (validateCommand != null)
            validateCommand.dispose();
        if (cancelCommand != null)
            cancelCommand.dispose();
        if (mobilesCommands != null){
            for (EditMobileVM command : mobilesCommands){
                command.dispose();
            }
        }
        // With the list gone, any updater still firing after disposal skips change tracking.
        if (mobilesToUpdate != null)
            mobilesToUpdate = null;
    }

    /**
     * Strategy consulted for each entry's initial checked state, for every toggle and for the
     * final validation; updateSelectedOnMobile returns the value the entry should show.
     */
    public interface ISelectionMobilesVMBehaviour{
       void validateSelection();
       boolean getCommandInitState(MobileDB mobile);
       boolean updateSelectedOnMobile(boolean selected,MobileDB mobile);
   }

    public class PurgeMobilesBehaviour implements ISelectionMobilesVMBehaviour{

        /**
         * Mobiles chosen for purging; the contains checks keep each mobile in the list at most
         * once.
         */
        private List<MobileDB> selectedMobiles = new ArrayList<>();
        private AsyncTask<IDaoFactory, Void, DialogHelper.AsyncTaskResult<Object>> purgeMobileTask;

        @Override
        public boolean updateSelectedOnMobile(boolean selected, MobileDB mobile) {
            if (selected) {
                if (!selectedMobiles.contains(mobile)) selectedMobiles.add(mobile);
            } else {
                if (selectedMobiles.contains(mobile)) selectedMobiles.remove(mobile);
            }
            return selected;
        }

        @Override
        public void validateSelection() {
            // With nothing selected the panel closes at once and no task is started.
            if ((selectedMobiles!=null)&&(selectedMobiles.size()>0)) {

                purgeMobileTask = new AsyncTask<IDaoFactory, Void, DialogHelper.AsyncTaskResult<Object>>() {
                    ProgressDialog dialog ;

                    @Override
                    protected void onPreExecute() {
                        // The indeterminate, non-cancelable progress dialog is shown only when a
                        // context was given.
                        if (context!=null)
                        {
                            dialog = new ProgressDialog(context);
                            dialog.setMessage(context.getString(R.string.msg_purging));
                            dialog.setIndeterminate(true);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                        super.onPreExecute();
                    }

                    @Override
                    protected DialogHelper.AsyncTaskResult<Object> doInBackground(IDaoFactory... params) {
                        // The DAOs come from the application's factory at execute time, not from
                        // those passed to the constructor.
                        IDaoFactory factory = (IDaoFactory) params[0];
                        IDaoPositions posDao =  factory.getDaoPositions();
                        IDaoMobiles mobDao =  factory.getDaoMobiles();
                        IDaoAccounts dabDao = factory.getDaoAccounts();
                        List<Account> impactedAccounts = new ArrayList<>();

                        for (MobileDB mobile : selectedMobiles){
                            // Positions are deleted for every selected mobile, but the mobile
                            // record only when it is not permanent; only such deleted mobiles add
                            // their account, once each, to impactedAccounts.
                            posDao.deletePositionsWhereMobile(mobile);
                            if (!mobile.isPermanent()) {
                                mobDao.delete(mobile);

                                if ((mobile.getAccount() != null) &&
                                        (!impactedAccounts.contains(mobile.getAccount())))
                                    impactedAccounts.add(mobile.getAccount());
                            }
                        }
                        // Reset synchronisation timestamps of accounts left without mobiles
                        for (Account account : impactedAccounts){
                            // The account is reloaded by id before the remaining-mobiles check and
                            // is saved whether or not its timestamps were reset.
                            Account accountToUpdate = dabDao.getAccount(account.getId());

                            if (mobDao.getMobiles(accountToUpdate).size()==0){
                                accountToUpdate.setLastGetMobileServerTimestamp(0);
                                accountToUpdate.setLastGetPositionServerTimestamp(0);
                            }
                            dabDao.saveAccount(accountToUpdate);
                        }

                        factory.getDisplayMobileSettings().changed();
                        // The field only gates the call; the notification goes to the
                        // application's position provider, not to this field.
                        if (positionProvider!=null){
                            CLSApplication.getInstance().getPositionProvider().onMobilesChanged();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(DialogHelper.AsyncTaskResult<Object> result) {
                        try{
                            // The close callback runs only when a dialog was shown, so with a null
                            // context the panel stays open after the purge; an exception while
                            // dismissing is swallowed and the dialog reference cleared.
                            if (dialog!=null){
                                dialog.dismiss();
                                if (closeRequest!=null) closeRequest.execute(null);
                            }
                        } catch (Exception e) { dialog=null;}
                    }
                };
                purgeMobileTask.execute(CLSApplication.getInstance().getDaoFactory());
            }
            else{
                if (closeRequest!=null) closeRequest.execute(null);
            }
        }

        @Override
        public boolean getCommandInitState(MobileDB mobile) {
            // Purge entries always start unchecked, so numberOfMobileSelected stays 0 in this
            // mode.
            return false;
        }
    }

    public class EnableDisableMobilesBehaviour  implements ISelectionMobilesVMBehaviour{
        public EnableDisableMobilesBehaviour(){
            // Creating this outer list here is what turns on the updater's change tracking in this
            // mode.
            mobilesToUpdate = new ArrayList<>();
        }

        @Override
        public boolean updateSelectedOnMobile(boolean selected, MobileDB mobile) {
            // Visibility is set on the shared MobileDB right away, and the returned value is read
            // back from the mobile.
            mobile.setVisible(selected);
            return mobile.getVisible();
        }

        @Override
        public void validateSelection() {
            if (daoMobiles!=null) {
                // Only changed mobiles are written, e.g. toggling three entries and restoring one
                // saves two; userConfig.changed() and the close callback run even when daoMobiles
                // is null.
                for (MobileDB mobileToUpdate : mobilesToUpdate) {
                    daoMobiles.createOrUpdate(mobileToUpdate);
                }
                if (positionProvider!=null){
                    positionProvider.onMobilesChanged();
                }
            }
            userConfig.changed();

            if (closeRequest!=null) closeRequest.execute(null);
        }

        @Override
        public boolean getCommandInitState(MobileDB mobile) {
            return mobile.getVisible();
        }
    }

}
