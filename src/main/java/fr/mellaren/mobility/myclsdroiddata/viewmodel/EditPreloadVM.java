/*
 * Backs a panel where the user picks a zoom level for tile preloading and then confirms or
 * cancels. The zoom choice editor, the zoom range and the two commands are each built on first
 * request and then kept. The editor writes back through setZoomLevel, which raises a "zoomLevel"
 * change event to registered handlers. Confirming hands the chosen zoom, the cache size from the
 * cache settings and the disk-space and close callbacks to CLSPreloadTiles.executePreload, then
 * requests close; cancelling only requests close. The host sets the close request through
 * setCloseRequest and calls dispose to release the event and the commands.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.jalrovel.android.framework.mvvm.commands.CommandWithIconVM;
import com.jalrovel.android.framework.mvvm.commands.SingleChoiceEditVM;
import com.jalrovel.android.framework.mvvm.commands.VMFactory;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.framework.mvvm.events.NotifyPropertyChangedEvent;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.Action3;
import com.jalrovel.delegates.Func;
import com.jalrovel.delegates.ICommand;
import com.jalrovel.delegates.IUpdater;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.model.settings.bean.CacheSetting;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.CLSPreloadTiles;

import java.util.ArrayList;
import java.util.List;

public class EditPreloadVM implements IPanelViewModel
{
    private Context context;

    public static final  String          ZOOM_LEVEL_PROPERTY = "zoomLevel";
    /**
     * Current chosen zoom, seeded by the constructor and later changed only through setZoomLevel
     * so listeners hear of it.
     */
    protected            int             zoomLevel;
    private              SingleChoiceEditVM  editPrecharge;
    private              CommandWithIconVM<Drawable> validateCommand;
    private              CommandWithIconVM<Drawable> cancelCommand;
    /**
     * Called with null to close the panel; it stays null until setCloseRequest, and until then
     * both commands skip closing.
     */
    private              Action<Object>  closeRequest;
    private final NotifyPropertyChangedEvent propertyChangedEvent;
    /**
     * Allowed zoom values, boxed as Objects for the choice editor and built once by getZoomRange.
     */
    private List<Object> zoomRange;
    private Action3<Integer,Func<Void, Object>, Action<Object>> executeActionAsProgressDialog;
    private Action<Action<Void>> diskSpaceErrorDialogRequest;
    private CacheSetting cacheSettings;
    private IDisplayMobileSettings settings;

    //<editor-fold desc="IPanelViewModel">
    @Override
    public void dispose()
    {
        // Releases the change event, then the choice editor through its getter, so one is built
        // here if none was requested before; the commands are disposed only if they were created.
        propertyChangedEvent.dispose();

        //dispose cmd
        getEditPrechargeZoom().dispose();
        if(cancelCommand!=null)
            cancelCommand.dispose();
        if(validateCommand!=null)
            validateCommand.dispose();
    }

    @Override
    public void setCloseRequest(Action<Object> closeRequest)
    {
        this.closeRequest=closeRequest;
    }

    @Override
    public IViewModelMemento getMemento()
    {
        return ArrayMemento.toViewModelMemento();
    }

    @Override
    public void restoreStateFromMemento(IViewModelMemento memento)
    {

    }

    @Override
    public void doRefresh()
    {

    }
    //</editor-fold>

    //<editor-fold desc="INotifyPropertyChanged">
    @Override
    public void addPropertyChangedEventHandler(IPropertyChangedEventHandler handler)
    {
        propertyChangedEvent.addListener(handler);
    }

    @Override
    public void removePropertyChangedEventHandler(IPropertyChangedEventHandler handler)
    {
        propertyChangedEvent.removeListener(handler);
    }
    //</editor-fold>

    //<editor-fold desc="PROXY">
    public EditPreloadVM(final int zoomLvl, final CacheSetting cacheSettings,
                         final Action<Action<Void>> diskSpaceErrorDialogRequest, final Func<Void, Object> getVMEditPrecharge,
                         final Context context, final IDisplayMobileSettings settings)
    {
        // Only stores its arguments; the editor, range and commands are created later by their
        // getters.
        super();
        this.zoomLevel = zoomLvl;
        this.context = context;
        this.propertyChangedEvent = new NotifyPropertyChangedEvent();
        this.diskSpaceErrorDialogRequest = diskSpaceErrorDialogRequest;
        this.cacheSettings = cacheSettings;
        this.settings = settings;
    }
    public Action3<Integer, Func<Void, Object>, Action<Object>> getExecuteActionAsProgressDialog()
    {
        return this.executeActionAsProgressDialog;
    }

    public void setExecuteActionAsProgressDialog(final Action3<Integer, Func<Void, Object>, Action<Object>> executeActionAsProgressDialog)
    {
        this.executeActionAsProgressDialog = executeActionAsProgressDialog;
    }
    public void setZoomLevel(final Integer zoom)
    {
        // The Integer is unboxed for the comparison, so a null zoom throws NullPointerException;
        // an equal value, e.g. 12 when 12 is already set, raises no event.
        if (this.zoomLevel != zoom)
        {
            this.zoomLevel = zoom;
            notifyProperty(ZOOM_LEVEL_PROPERTY);
        }
    }
    public Integer getZoomLevel()
    {
        return this.zoomLevel;
    }

    private List<Object> getZoomRange()
    {
        if(zoomRange==null)
        {
            zoomRange = new ArrayList<>();
            // Both bounds are inclusive and read only on the first call: with a minimum of 3 and a
            // layer maximum of 5 the list is [3, 4, 5]. If the minimum exceeds the maximum the
            // list stays empty, and later changes to the layer's maximum are not seen.
            for(int i =this.context.getResources().getInteger(R.integer.min_zoom_value); i<=settings.getLayerWMSBackground().getMaxZoomLevel(); i++)
            {
                zoomRange.add(i);
            }
        }
        return this.zoomRange;
    }

    public
    SingleChoiceEditVM getEditPrechargeZoom()
    {
        if (this.editPrecharge == null)
        {
            // Built once with the localized title, the current zoom as its initial selection and
            // the cached range.
            this.editPrecharge = new VMFactory().createSingleChoiceEdit(this.context.getString(R.string.preload_zoom),
                    this.zoomLevel, getZoomRange(), new IUpdater()
                    {
                        @Override
                        public Integer update(Object edittedValue)
                        {
                            // The edited value must be an Integer taken from the range; returning
                            // the stored zoom lets the editor show what the model actually kept.
                            setZoomLevel((Integer)edittedValue);
                            return getZoomLevel();
                        }
                    });
        }
        return this.editPrecharge;
    }
    public CommandWithIconVM<Drawable> getCancelCommand()
    {
        if(this.cancelCommand==null)
        {
            cancelCommand = new VMFactory().createCommandWithIconFromResource(R.string.cancel, R.string.empty, 0, context);
            cancelCommand.setCommand(new ICommand()
            {
                @Override
                public Boolean canExecute(Object param)
                {
                    return true;
                }

                @Override
                public void execute(Object param)
                {
                    // With no close request set, cancelling does nothing.
                    if(closeRequest!=null)
                        closeRequest.execute(null);
                }
            });
        }

        return this.cancelCommand;
    }
    public CommandWithIconVM<Drawable> getValidateCommand()
    {
        if(this.validateCommand == null)
        {
            validateCommand = new VMFactory().createCommandWithIcon(this.context.getString(R.string.ok), "", null);
            validateCommand.setCommand(new ICommand()
            {
                @Override
                public Boolean canExecute(Object param)
                {
                    return true;
                }

                @Override
                public void execute(Object param)
                {
                    // Uses the zoom and cache size as they are when the command runs, not as they
                    // were at construction; executePreload also receives the close request that is
                    // invoked just below.
                    CLSPreloadTiles.executePreload(zoomLevel, cacheSettings.getCacheSize(), diskSpaceErrorDialogRequest, closeRequest);
                    if(closeRequest!=null)
                        closeRequest.execute(null);
                }
            });
        }
        return this.validateCommand;
    }

    //</editor-fold>

    private void notifyProperty(String propertyName)
    {
        // Sender is this view model, and the name lets handlers filter, e.g. on
        // ZOOM_LEVEL_PROPERTY.
        this.propertyChangedEvent.raiseEvent(this,propertyName);
    }
}
