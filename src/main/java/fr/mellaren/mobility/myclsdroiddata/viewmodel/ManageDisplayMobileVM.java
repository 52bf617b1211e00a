package fr.mellaren.mobility.myclsdroiddata.viewmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Pair;

import com.jalrovel.android.framework.mvvm.SelectionGroup;
import com.jalrovel.android.framework.mvvm.commands.CommandWithIconVM;
import com.jalrovel.android.framework.mvvm.commands.EditMobileVM;
import com.jalrovel.android.framework.mvvm.commands.VMFactory;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.framework.mvvm.events.NotifyPropertyChangedEvent;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.ICommand;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SelectMobileTypeViewEnum;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Converters;
import fr.mellaren.mobility.myclsdroiddata.common.utils.MessageValueFactory;
import fr.mellaren.mobility.myclsdroiddata.model.Periode;
import fr.mellaren.mobility.myclsdroiddata.model.TimeSpan;
import fr.mellaren.mobility.myclsdroiddata.model.constant.TemporalDisplayEnum;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoAccounts;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoMobiles;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewModel pour la gestion de l'affichage des mobiles
 */
public class ManageDisplayMobileVM implements IPanelViewModel {



    public static final String TOUS_LES_MOBILES = "allMobiles";
    public static final String IS_NOT_LOADING_MOBILES_PROPERTY = "isNotLoadingMobiles";

    public static final String MOBILES_SELECTIONNES = "selectedMobiles";
    public static final String DISPLAY_ALL_MOBILES_PROPERTY = "displayAllMobiles";
    public static final String DISPLAY_SELECTED_MOBILES_PROPERTY = "displayAllSelectedMobiles";

    public static final String DISPLAY_MOBILE_PROPERTY = "displayMobile";
    public static final String DISPLAY_TEMPORAL_PROPERTY = "displayTemporal";
    public static final String TEMPORAL_LAST_POSITIONS_PROPERTY = "temporalLastPositions";
    public static final String TEMPORAL_DURATION_PROPERTY = "temporalDuration";
    public static final String TEMPORAL_PERIODE_PROPERTY = "temporalPeriode";
    public static final String CAN_PURGE_PROPERTY = "canPurge";
    public static final String DURATION_PROPERTY = "duration";
    public static final String PERIODE_PROPERTY = "periode";

    /**
     * Etat d'affichage des mobiles
     */
    public enum DisplayMobiles {

        Inactif,

        allMobiles,

        selectedMobiles

    }

    private CommandWithIconVM<Drawable> closeCommand;

    protected boolean isNotLoadingMobiles;

    private Action<Object> closeRequestCallback;
    private Context c;
    private DisplayMobiles mDisplayMobile;

    private IPositionProvider positionProvider;

    private IDisplayMobileSettings settings;

    private SelectionGroup selectionGroup = new SelectionGroup();

    private CommandWithIconVM<Drawable> selectMobileCommand;

    private CommandWithIconVM<Drawable> selectPeriodeCommand;

    private CommandWithIconVM<Drawable> selectDurationCommand;

    private CommandWithIconVM<Drawable> selectPurgeCommand;

    private NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();

    private Action<SelectMobileTypeViewEnum> choixCallback;

    private IDaoMobiles daoMobiles;

    private IDaoAccounts daoAccounts;

    List<MobileDB> tousLesMobiles;

    List<MobileDB> mobilesSelectionnes;

    /**
     * Both lists start empty, so the getters and size checks never see null. The display state
     * stays Inactif until the first load completes.
     */
    public ManageDisplayMobileVM(Context context, Action<SelectMobileTypeViewEnum> choix, IDaoMobiles daoMobiles, IDisplayMobileSettings settings,
                                 IPositionProvider positionProvider, IDaoAccounts daoAccounts)
    {
        c = context;
        this.positionProvider = positionProvider;
        this.choixCallback = choix;
        this.settings = settings;
        this.daoMobiles = daoMobiles;
        this.tousLesMobiles = new ArrayList<>();
        this.mobilesSelectionnes = new ArrayList<>();
        this.daoAccounts = daoAccounts;
        setDisplayTemporal(settings.getDisplayTemporal());
        setDiplayMobile(DisplayMobiles.Inactif);

        asyncLoadMobiles(daoMobiles);
    }

    private AsyncTask<IDaoMobiles, Void, Pair<List<MobileDB>, List<MobileDB>>> loadMobilesTask;

    /**
     * Cancelling the previous task makes AsyncTask skip its onPostExecute, so an older load can
     * never overwrite the lists of a newer one.
     */
    private void asyncLoadMobiles(IDaoMobiles daoMobiles)
    {
        if (loadMobilesTask != null)
        {
            loadMobilesTask.cancel(true);
        }

        loadMobilesTask = new AsyncTask<IDaoMobiles, Void, Pair<List<MobileDB>, List<MobileDB>>>()
        {
            protected void onPreExecute()
            {
                // Signale le début du chargement des mobiles
                isNotLoadingMobiles = false;
                propertyChangedEvent.raiseEvent(ManageDisplayMobileVM.this, IS_NOT_LOADING_MOBILES_PROPERTY);
            }

            @Override
            protected Pair<List<MobileDB>, List<MobileDB>> doInBackground(IDaoMobiles... idaoMobiles)
            {
                // Both queries run on the background thread; the lists are only assigned to the
                // fields in onPostExecute, on the UI thread.
                IDaoMobiles local = idaoMobiles[0];

                List<MobileDB> tous = local.getMobiles(null);
                List<MobileDB> selected = local.getMobiles(null, true);

                return new Pair<List<MobileDB>, List<MobileDB>>(tous, selected);
            }

            protected void onPostExecute(Pair<List<MobileDB>, List<MobileDB>> result)
            {
                // The pair carries every mobile first and the selected mobiles second, matching
                // the order built in doInBackground.
                tousLesMobiles = result.first;
                mobilesSelectionnes = result.second;

                // Recalcul de l'état d'affichage et notification des listes de mobiles
                setDiplayMobile(DisplayMobiles.selectedMobiles);
                propertyChangedEvent.raiseEvent(ManageDisplayMobileVM.this, TOUS_LES_MOBILES);
                propertyChangedEvent.raiseEvent(ManageDisplayMobileVM.this, MOBILES_SELECTIONNES);

                // Signale la fin du chargement des mobiles
                isNotLoadingMobiles = true;
                propertyChangedEvent.raiseEvent(ManageDisplayMobileVM.this, IS_NOT_LOADING_MOBILES_PROPERTY);

                // Recalcul du libellée du bouton de sélection des mobiles
                updateSelectionMobileTitle();

                // Clearing the reference means a later reload does not try to cancel a task that
                // has already finished.
                loadMobilesTask = null;

                // Notification d'un changement global
                propertyChangedEvent.raiseEvent(ManageDisplayMobileVM.this, null);

            }
        };

        loadMobilesTask.execute(daoMobiles);
    }

    public boolean getIsNotLoadingMobiles()
    {
        return isNotLoadingMobiles;
    }

    /**
     * Retourne l'état de diaplsy des mobiles
     *
     * @return L'état de diaplsy des mobiles
     */
    public DisplayMobiles getDisplayMobile()
    {
        return mDisplayMobile;
    }

    /**
     * Met à jour l'état de display des mobiles
     *
     * @param diplayMobile L'état de diaplsy des mobiles
     */
    public void setDiplayMobile(DisplayMobiles diplayMobile)
    {
        // The null test lets the first call from the constructor always apply and notify; later
        // calls with the current state do nothing.
        if (mDisplayMobile == null ||
                !mDisplayMobile.equals(diplayMobile))
        {
            mDisplayMobile = diplayMobile;

            // Choosing every mobile runs each mobile's command with true through a temporary
            // SelectionMobilesVM, then validates it. The close request set on that VM reloads both
            // lists.
            if (mDisplayMobile == DisplayMobiles.allMobiles)
            {
                SelectionMobilesVM vm = new SelectionMobilesVM(c, daoMobiles, settings, positionProvider, null,1, daoAccounts);
                for (EditMobileVM editMobile : vm.getMobilesCommands())
                {
                    editMobile.getCommand().execute(true);
                }
                vm.setCloseRequest(new Action<Object>() {
                    @Override
                    public void execute(Object o) {
                        asyncLoadMobiles(daoMobiles);
                    }
                });
                vm.getValidateCommand().getCommand().execute(null);
            }

            // All three are raised because the two boolean properties derive from the same enum
            // value.
            notifyProperty(DISPLAY_MOBILE_PROPERTY);
            notifyProperty(DISPLAY_ALL_MOBILES_PROPERTY);
            notifyProperty(DISPLAY_SELECTED_MOBILES_PROPERTY);
        }
    }

    /**
     * Retourne vrai si tous les mobiles doivent être affichés sinon faux
     *
     * @return True si tous les mobiles doivent être affichés sinon faux
     */
    public boolean getDisplayAllMobiles()
    {
        return DisplayMobiles.allMobiles.equals(mDisplayMobile);
    }

    /**
     * Définit si tous les mobiles doivent être affichés
     *
     * @param displayAllMobiles True si tous les mobiles doivent être affichés sinon faux
     */
    public void setDisplayAllMobiles(boolean displayAllMobiles)
    {
        // False is ignored: a display mode is only left by choosing another one, as with radio
        // buttons. While the state is Inactif both getters return false.
        if (displayAllMobiles){
            setDiplayMobile(DisplayMobiles.allMobiles);
        }
    }

    /**
     * Retourne vrai si tous les mobiles sélectionnés doivent être affichés sinon faux
     *
     * @return True si tous les mobiles sélectionnés  doivent être affichés sinon faux
     */
    public boolean getDisplayAllSelectedMobiles()
    {
        return (DisplayMobiles.selectedMobiles.equals(mDisplayMobile));
    }

    /**
     * Définit si tous les mobiles sélectionnés doivent être affichés
     *
     * @param displayAllMobiles True si tous les mobiles sélectionnés doivent être affichés sinon faux
     */
    public void setDisplayAllSelectedMobiles(boolean displayAllMobiles)
    {
        if(displayAllMobiles){
            setDiplayMobile(DisplayMobiles.selectedMobiles);
        }
    }

    /**
     * Retourne l'état temporel de l'affichage des mobiles
     *
     * @return L'état temporel de l'affichage des mobiles
     */
    public TemporalDisplayEnum getDisplayTemporal()
    {
        return settings.getDisplayTemporal();
    }

    /**
     * Met à jour l'état temporel de l'affichage des mobiles
     *
     * @param displayTemporal L'état temporel de l'affichage des mobiles
     */
    public void setDisplayTemporal(TemporalDisplayEnum displayTemporal)
    {
        // A null argument or missing settings leaves everything unchanged. A new value is saved at
        // once.
        if (settings != null && displayTemporal != null)
        {
            if (settings.getDisplayTemporal() != null)
            {
                if (!settings.getDisplayTemporal().equals(displayTemporal))
                {
                    settings.setDisplayTemporal(displayTemporal);
                    settings.save();

                    // The three boolean properties derive from the stored enum, so they are
                    // notified together with it.
                    notifyProperty(DISPLAY_TEMPORAL_PROPERTY);
                    notifyProperty(TEMPORAL_LAST_POSITIONS_PROPERTY);
                    notifyProperty(TEMPORAL_DURATION_PROPERTY);
                    notifyProperty(TEMPORAL_PERIODE_PROPERTY);
                }
            }
            else
            {
                settings.setDisplayTemporal(displayTemporal);
                settings.save();

                notifyProperty(DISPLAY_TEMPORAL_PROPERTY);
                notifyProperty(TEMPORAL_LAST_POSITIONS_PROPERTY);
                notifyProperty(TEMPORAL_DURATION_PROPERTY);
                notifyProperty(TEMPORAL_PERIODE_PROPERTY);
            }
        }
    }

    /**
     * Retourne vrai si l'affichage se fait par les dernières positions sinon faux
     *
     * @return True si l'affichage se fait par les dernières positions sinon faux
     */
    public boolean getTemporalLastPositions()
    {
        return TemporalDisplayEnum.LastPositions.equals(getDisplayTemporal());
    }

    /**
     * Définit si l'affichage se fait par les dernières positions
     *
     * @param lastDisplayTemporal True si l'affichage se fait par les dernières positions sinon faux
     */
    public void setTemporalLastPositions(boolean lastDisplayTemporal)
    {
        // False is ignored, as with the other temporal setters; exactly one of them turns true for
        // each non-null stored value.
        if(lastDisplayTemporal){
            setDisplayTemporal(TemporalDisplayEnum.LastPositions);
        }
    }

    /**
     * Retourne vrai si l'affichage se fait par les durée d'affichage depuis la dernière position sinon faux
     *
     * @return True si l'affichage se fait par les durée d'affichage depuis la dernière position sinon faux
     */
    public boolean getTemporalDuration() {
        return TemporalDisplayEnum.Duration.equals(getDisplayTemporal());
    }

    /**
     * Définit si l'affichage se fait par les durée d'affichage depuis la dernière position
     *
     * @param timeSpanDisplayTemporal True si l'affichage se fait par les durée d'affichage depuis la dernière position sinon faux
     */
    public void setTemporalDuration(boolean timeSpanDisplayTemporal) {
        if(timeSpanDisplayTemporal){
            setDisplayTemporal(TemporalDisplayEnum.Duration);
        }
    }

    /**
     * Retourne vrai si l'affichage se fait par une période d'affichage sinon faux
     *
     * @return True si l'affichage se fait par une période d'affichage sinon faux
     */
    public boolean getTemporalPeriode()
    {
        return TemporalDisplayEnum.Periode.equals(getDisplayTemporal());
    }

    /**
     * Définit si l'affichage se fait par une période d'affichage
     *
     * @param periodeDisplayTemporal True si l'affichage se fait par une période d'affichage sinon faux
     */
    public void setTemporalPeriode(boolean periodeDisplayTemporal)
    {
        if(periodeDisplayTemporal){
            setDisplayTemporal(TemporalDisplayEnum.Periode);
        }
    }

    /**
     * Retourne l'objet de type Periode
     *
     * @return L'objet de type Periode
     */
    public Periode getPeriode(){
        return settings.getDisplayPeriode();
    }

    /**
     * Définit une période d'affichage avec un objet de type Periode
     *
     * @param periode Un objet de type Periode
     */
    public void setPeriode(Periode periode){
        // Saves and notifies only when the period differs by equals. The period button description
        // is only updated by doRefresh or when the command is created.
        if(!settings.getDisplayPeriode().equals(periode)){
            settings.setDisplayPeriode(periode);
            settings.save();

            notifyProperty(PERIODE_PROPERTY);
        }
    }

    /**
     * Retourne l'objet de type TimeSpan
     *
     * @return L'objet de type TimeSpan
     */
    public TimeSpan getDuree(){
        return settings.getDisplayDuration();
    }

    /**
     * Définit une période d'affichage avec un objet de type TimeSpan
     *
     * @param timeSpan Un objet de type TimeSpan
     */
    public void setDuree(TimeSpan timeSpan){
        // Same rule as setPeriode: saved and notified only on change. The description is refreshed
        // by doRefresh.
        if(!settings.getDisplayDuration().equals(timeSpan)){
            settings.setDisplayDuration(timeSpan);
            settings.save();

            notifyProperty(DURATION_PROPERTY);
        }
    }

    /**
     * Retourne la liste des mobiles  sélectionnés pour l'affichage
     *
     * @return La liste des mobiles sélectionnés pour l'affichage
     */
    public List<MobileDB> getMobilesSelectionnes()
    {
        return mobilesSelectionnes;
    }

    /**
     * Retourne la liste de tous les mobiles
     *
     * @return La liste de tous les mobiles
     */
    public List<MobileDB> getTousLesMobiles()
    {
        return tousLesMobiles;
    }

    /**
     * Donne accès à un objet de type CommandWithIconVM
     *
     * @return Un objet de type CommandWithIconVM
     */
    public CommandWithIconVM<Drawable> getSelectMobileCommand()
    {
        // Created lazily once and added to the selection group so unselect can clear it.
        if (selectMobileCommand == null)
        {
            VMFactory fact = new VMFactory();
            selectMobileCommand = fact.createCommandWithIconFromResource(R.string.btn_gerer_affichage_mobiles, R.string.empty, 0, c);

            selectMobileCommand.setCommand(new ICommand() {
                public void execute(Object arguments) {
                    choixCallback.execute(SelectMobileTypeViewEnum.SelectionMobiles);
                }

                public Boolean canExecute(Object arguments) {
                    // Disabled until at least one mobile is loaded; before the first load
                    // completes the list is empty.
                    return tousLesMobiles.size() > 0;
                }
            });

            updateSelectionMobileTitle();
            selectionGroup.add(selectMobileCommand);
        }

        return selectMobileCommand;
    }

    private void updateSelectionMobileTitle()
    {
        String title;

        // Zero gets its own string because Android quantity strings do not pick a zero form in
        // most languages. With 3 selected, 3 is passed both as the quantity and as the format
        // argument.
        if (mobilesSelectionnes.size() > 0)
        {
            title = c.getResources().getQuantityString(R.plurals.selection_mobiles, mobilesSelectionnes.size(), mobilesSelectionnes.size());
        }
        else
        {
            title = c.getString(R.string.selection_mobiles_zero);
        }

        selectMobileCommand.setTitle(title);
    }

    /**
     * Donne accès à un objet de type CommandWithIconVM
     *
     * @return un objet de type CommandWithIconVM
     */
    public CommandWithIconVM<Drawable> getSelectDurationCommand()
    {
        // Created lazily once, with its description set from the stored duration.
        if (selectDurationCommand == null)
        {
            VMFactory fact = new VMFactory();
            selectDurationCommand = fact.createCommandWithIconFromResource(R.string.btn_gerer_duree_affichage, R.string.empty, 0, c);

            selectDurationCommand.setCommand(new ICommand() {
                public void execute(Object arguments) {
                    choixCallback.execute(SelectMobileTypeViewEnum.SelectionDuree);
                }

                public Boolean canExecute(Object arguments) {
                    return true;
                }
            });

            updateSelectionDureeDescription();

            selectionGroup.add(selectDurationCommand);
        }

        return selectDurationCommand;
    }

    private void updateSelectionDureeDescription()
    {
        // The converter turns the stored TimeSpan into the text shown under the button.
        selectDurationCommand.setDescription((String) Converters.getTimeSpanToStringConverter(c).convertTo(settings.getDisplayDuration()));
    }

    /**
     * Donne accès à un objet de type CommandWithIconVM
     *
     * @return Un objet de type CommandWithIconVM
     */
    public CommandWithIconVM<Drawable> getSelectPeriodeCommand()
    {
        if (selectPeriodeCommand == null)
        {
            VMFactory fact = new VMFactory();
            selectPeriodeCommand = fact.createCommandWithIconFromResource(R.string.btn_gerer_periode_affichage, R.string.empty, 0, c);

            selectPeriodeCommand.setCommand(new ICommand() {
                public void execute(Object arguments) {
                    choixCallback.execute(SelectMobileTypeViewEnum.SelectionPeriode);
                }

                public Boolean canExecute(Object arguments) {
                    return true;
                }
            });

            // Here the command joins the group before its description is set, the reverse of the
            // duration command; neither step depends on the other.
            selectionGroup.add(selectPeriodeCommand);

            updateSelectionPeriodeDescription();
        }

        return selectPeriodeCommand;
    }

    private void updateSelectionPeriodeDescription()
    {
        // The period text uses the date, hour and time zone formats held in the settings.
        selectPeriodeCommand.setDescription((String) Converters.getPeriodeToStringConverter(c,
                MessageValueFactory.createStringFromResourceEnum((settings.getDateFormat())),
                MessageValueFactory.createStringFromResourceEnum((settings.getHourFormat())),
                MessageValueFactory.createStringFromResourceEnum((settings.getTimezoneFormat()))).convertTo(settings.getDisplayPeriode()));
    }

    /**
     * Donne accès à un objet de type CommandWithIconVM
     *
     * @return Un objet de type CommandWithIconVM
     */
    public CommandWithIconVM<Drawable> getSelectPurgeCommand()
    {
        if (selectPurgeCommand == null)
        {
            VMFactory fact = new VMFactory();
            selectPurgeCommand = fact.createCommandWithIconFromResource(R.string.btn_selection_purge, R.string.empty, 0, c);

            // canExecute is always true, so the button stays enabled; the checks are done in
            // execute instead.
            selectPurgeCommand.setCommand(new ICommand() {
                public void execute(Object arguments) {
                    // Nothing happens when no mobile is loaded or while positions are refreshing.
                    // The refresh state comes from the application's own position provider, not
                    // from the one passed to the constructor.
                    if (tousLesMobiles.size() > 0 && !CLSApplication.getInstance().getPositionProvider().getRefreshing())
                    {
                        choixCallback.execute(SelectMobileTypeViewEnum.SelectionPurge);
                    }
                }

                public Boolean canExecute(Object arguments) {
                    return true;
                }
            });

            selectionGroup.add(selectPurgeCommand);
        }
        return selectPurgeCommand;
    }

    /**
     * Retourne vrai si la suppression d'objets de type MobileDB est possible sinon faux
     *
     * @return True si la suppression d'objets de type MobileDB est possible sinon faux
     */
    public boolean getCanPurge()
    {
        // Uses the same condition as the first check of the purge command.
        return (tousLesMobiles.size() > 0);
    }

    public void unselect()
    {
        // Only the four selection commands are in the group; the close command is not.
        selectionGroup.unselect();
    }

    /**
     * Donne accés à un objet de type CommandeWithIconVM
     *
     * @return Un de type CommandeWithIconVM
     */
    public CommandWithIconVM<Drawable> getCloseCommand() {
        // The close command does nothing while no close request has been set.
        if (closeCommand == null) {
            VMFactory fact = new VMFactory();
            closeCommand = fact.createCommandWithIconFromResource(R.string.fermer, R.string.empty, 0, c);

            closeCommand.setCommand(new ICommand() {
                public void execute(Object arguments) {
                    if (closeRequestCallback != null) {
                        closeRequestCallback.execute(null);
                    }
                }

                public Boolean canExecute(Object arguments) {
                    return true;
                }
            });
        }

        return closeCommand;
    }

    /**
     * IViewModel interface
     *
     * @param handler
     */
    public void addPropertyChangedEventHandler(IPropertyChangedEventHandler handler) {
        propertyChangedEvent.addListener(handler);
    }

    public void removePropertyChangedEventHandler(IPropertyChangedEventHandler handler) {
        propertyChangedEvent.removeListener(handler);
    }

    /**
     * Notification sur un changement de propriété
     *
     * @param propertyName Le nom de la propriété
     */
    private void notifyProperty(String propertyName) {
        propertyChangedEvent.raiseEvent(this, propertyName);
    }

    public void setCloseRequest(Action<Object> closeRequest) {
        closeRequestCallback = closeRequest;
    }

    public IViewModelMemento getMemento() {
        // No state is kept: the memento is an empty array, and restoring reads nothing back into
        // the VM.
        return ArrayMemento.toViewModelMemento(new Object[0]);
    }

    public void restoreStateFromMemento(IViewModelMemento memento) {
        ArrayMemento.fromMemento(memento);
    }

    /**
     * Expects the duration and period commands to already exist, since their descriptions are
     * updated here.
     */
    public void doRefresh() {
        updateSelectionDureeDescription();
        updateSelectionPeriodeDescription();

        // Notifie globalement
        propertyChangedEvent.raiseEvent(this, null);

        // The reload comes last; its own notifications follow when it completes.
        asyncLoadMobiles(daoMobiles);
    }

    public void dispose() {
        // Listeners are dropped first, so disposing the commands raises nothing on this VM. Each
        // command is disposed only if it was created.
        propertyChangedEvent.dispose();

        if (loadMobilesTask != null) {
            loadMobilesTask.cancel(true);
            loadMobilesTask = null;
        }

        if (closeCommand != null) {
            closeCommand.dispose();
        }

        if(selectMobileCommand != null){
            selectMobileCommand.dispose();
        }

        if(selectDurationCommand != null){
            selectDurationCommand.dispose();
        }

        if(selectPeriodeCommand != null){
            selectPeriodeCommand.dispose();
        }

        if(selectPurgeCommand != null){
            selectPurgeCommand.dispose();
        }
    }
}
