/*
 * Edits a display period as four parts, start date, start time, end date and end time, split from
 * the period held in the display settings using the timezone derived from those settings. Each
 * setter replaces its part only when it differs from the current one, logs the recombined period,
 * and raises a property change named by the matching constant. The validate command recombines the
 * parts, stores the period in the settings, saves and notifies them, then asks the host to close.
 * The cancel command only closes. Both commands are built lazily and released in dispose.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.jalrovel.android.framework.mvvm.commands.CommandWithIconVM;
import com.jalrovel.android.framework.mvvm.commands.VMFactory;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.framework.mvvm.events.NotifyPropertyChangedEvent;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.ICommand;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Converters;
import fr.mellaren.mobility.myclsdroiddata.common.utils.DateHelper;
import fr.mellaren.mobility.myclsdroiddata.common.utils.MessageValueFactory;
import fr.mellaren.mobility.myclsdroiddata.common.utils.ObjectHelper;
import fr.mellaren.mobility.myclsdroiddata.common.utils.TimeHelper;
import fr.mellaren.mobility.myclsdroiddata.model.Periode;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;

import java.util.Date;
import java.util.TimeZone;

public class SelectionPeriodeVM implements IPanelViewModel {

    /**
     * Property names sent with change events; a listener compares the event name with these to
     * know which part changed.
     */
    public static final String DATE_START_PROPERTY = "dateStart";
    public static final String DATE_END_PROPERTY = "dateEnd";
    public static final String TIME_START_PROPERTY = "timeStart";
    public static final String TIME_END_PROPERTY = "timeEnd";

    /**
     * Holds the listeners registered through addPropertyChangedEventHandler; disposed in dispose.
     */
    private NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();

    /**
     * Set by the host through setCloseRequest; both commands invoke it with null and skip it while
     * unset.
     */
    protected Action<Object> closeRequest;
    private Context context;
    private IDisplayMobileSettings settings;
    private DateHelper dateStart;
    private TimeHelper timeStart;
    private DateHelper dateEnd;
    private TimeHelper timeEnd;
    /**
     * Read once in the constructor and reused by getPeriode, so the parts are split and recombined
     * in the same timezone.
     */
    private TimeZone timezone;
    private CommandWithIconVM<Drawable> cancelCommand;
    private CommandWithIconVM<Drawable> validateCommand;

    public SelectionPeriodeVM(Context context, IDisplayMobileSettings settings) {
        this.settings = settings;
        this.context = context;
        Periode p = settings.getDisplayPeriode();
        Date start = p.getStart();
        Date end = p.getEnd();
        // Must be resolved before the four splits below, since each one takes it.
        timezone = DateHelper.getTimezone(settings);
        dateStart = DateHelper.fromDate(start, timezone);
        timeStart = TimeHelper.fromDate(start, timezone);
        dateEnd = DateHelper.fromDate(end, timezone);
        timeEnd = TimeHelper.fromDate(end, timezone);
        // Logs the period rebuilt from the parts, formatted with the settings' date, hour and
        // timezone formats; the result only reaches the debug log.
        Log.d(SelectionPeriodeVM.class.getName(), Converters.getPeriodeToStringConverter(context, MessageValueFactory.createStringFromResourceEnum(settings.getDateFormat()), MessageValueFactory.createStringFromResourceEnum(settings.getHourFormat()), MessageValueFactory.createStringFromResourceEnum(settings.getTimezoneFormat())).convertTo(getPeriode()).toString());
    }

    public DateHelper getDateStart() {
        return dateStart;
    }

    public void setDateStart(DateHelper dateStart) {
        // When areEqual treats the new value as equal to the current one, nothing is stored,
        // logged or raised, so repeated sets of one value fire no event.
        if (!ObjectHelper.areEqual(dateStart, this.dateStart)) {
            this.dateStart = dateStart;
            Log.d(SelectionPeriodeVM.class.getName(), Converters.getPeriodeToStringConverter(context, MessageValueFactory.createStringFromResourceEnum(settings.getDateFormat()), MessageValueFactory.createStringFromResourceEnum(settings.getHourFormat()), MessageValueFactory.createStringFromResourceEnum(settings.getTimezoneFormat())).convertTo(getPeriode()).toString());
            propertyChangedEvent.raiseEvent(this, DATE_START_PROPERTY);
        }
    }

    public void setDateEnd(DateHelper dateEnd) {
        if (!ObjectHelper.areEqual(dateEnd, this.dateEnd)) {
            this.dateEnd = dateEnd;
            Log.d(SelectionPeriodeVM.class.getName(), Converters.getPeriodeToStringConverter(context, MessageValueFactory.createStringFromResourceEnum(settings.getDateFormat()), MessageValueFactory.createStringFromResourceEnum(settings.getHourFormat()), MessageValueFactory.createStringFromResourceEnum(settings.getTimezoneFormat())).convertTo(getPeriode()).toString());
            propertyChangedEvent.raiseEvent(this, DATE_END_PROPERTY);
        }
    }

    public DateHelper getDateEnd() {
        return dateEnd;
    }

    public TimeHelper getTimeStart() { return timeStart; }

    public void setTimeStart(TimeHelper timeStart) {
        if (!ObjectHelper.areEqual(timeStart, this.timeStart)) {
            this.timeStart = timeStart;
            Log.d(SelectionPeriodeVM.class.getName(), Converters.getPeriodeToStringConverter(context, MessageValueFactory.createStringFromResourceEnum(settings.getDateFormat()), MessageValueFactory.createStringFromResourceEnum(settings.getHourFormat()), MessageValueFactory.createStringFromResourceEnum(settings.getTimezoneFormat())).convertTo(getPeriode()).toString());
            propertyChangedEvent.raiseEvent(this, TIME_START_PROPERTY);
        }
    }

    public TimeHelper getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(TimeHelper timeEnd) {
        if (!ObjectHelper.areEqual(timeEnd, this.timeEnd)) {
            this.timeEnd = timeEnd;
            Log.d(SelectionPeriodeVM.class.getName(), Converters.getPeriodeToStringConverter(context, MessageValueFactory.createStringFromResourceEnum(settings.getDateFormat()), MessageValueFactory.createStringFromResourceEnum(settings.getHourFormat()), MessageValueFactory.createStringFromResourceEnum(settings.getTimezoneFormat())).convertTo(getPeriode()).toString());
            propertyChangedEvent.raiseEvent(this, TIME_END_PROPERTY);
        }
    }

    public CommandWithIconVM<Drawable> getCancelCommand() {
        if (cancelCommand == null) {
            VMFactory vmFactory = new VMFactory();
            // Built on first access and cached, so later calls return the same instance that
            // dispose releases.
            cancelCommand = vmFactory.createCommandWithIconFromResource(R.string.cancel, R.string.empty, 0, context);
            cancelCommand.setCommand(new ICommand() {
                @Override
                public void execute(Object p) {
                    if (closeRequest != null){
                        closeRequest.execute(null);
                    }
                }

                @Override
                public Boolean canExecute(Object p) {
                    // Always executable; cancelling needs no precondition.
                    return true;
                }
            });
        }
        return cancelCommand;
    }

    public CommandWithIconVM<Drawable> getValidateCommand() {
        if (validateCommand == null) {
            VMFactory vmFactory = new VMFactory();
            validateCommand = vmFactory.createCommandWithIconFromResource(R.string.ok, R.string.empty, 0, context);
            validateCommand.setCommand(new ICommand() {
                @Override
                public void execute(Object p) {
                    // The period is stored, then saved, then changed() is called, so anything
                    // notified by changed() sees the saved value. With null settings the command
                    // only closes.
                    if (settings != null) {
                        settings.setDisplayPeriode(getPeriode());
                        settings.save();
                        settings.changed();
                    }
                    if (closeRequest != null){
                        closeRequest.execute(null);
                    }
                }

                @Override
                public Boolean canExecute(Object p) {
                    return true;
                }
            });
        }
        return validateCommand;
    }

    /**
     * Each date part must be non-null here, since a method is called on it; a setter given null
     * would make the next log line or validation throw.
     */
    private Periode getPeriode() {
        Periode p = new Periode();
        p.setStart(dateStart.combineWithTimeHelperToDate(timeStart, timezone));
        p.setEnd(dateEnd.combineWithTimeHelperToDate(timeEnd, timezone));
        return p;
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
    public void setCloseRequest(Action<Object> closeRequest){
        this.closeRequest = closeRequest;
    }

    @Override
    public IViewModelMemento getMemento() {
        // Saves an empty array, so no edited part survives a state restore.
        return ArrayMemento.toViewModelMemento(new Object[]{});
    }

    @Override
    public void restoreStateFromMemento(IViewModelMemento viewModelMemento){
        // Reads the memento back but applies nothing to the fields.
        ArrayMemento.fromMemento(viewModelMemento);
    }

    @Override
    public void doRefresh(){
        // Raises a change with a null property name rather than one of the constants, so no single
        // part is named.
        propertyChangedEvent.raiseEvent(this, null);
    }

    @Override
    public void dispose(){
        // Disposes the event first, then any command that was actually created.
        propertyChangedEvent.dispose();

        if (cancelCommand != null){
            cancelCommand.dispose();
        }

        if (validateCommand != null){
            validateCommand.dispose();
        }
    }
}
