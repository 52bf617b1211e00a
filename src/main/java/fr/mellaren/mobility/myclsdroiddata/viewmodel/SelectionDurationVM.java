/*
 * Holds a duration split into days, hours and minutes, seeded from the display settings when
 * constructed, and exposes it to a view as bindable properties plus a formatted string. Each
 * setter checks its range and raises both its own property and the combined duration property, so
 * text bound to the formatted duration follows any part change. The validate command writes the
 * three parts back as a TimeSpan, saves and signals the settings, then asks the owner to close;
 * cancel only closes. Both commands are built lazily on first access and disposed only if they
 * were created.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.jalrovel.android.framework.mvvm.commands.CommandWithIconVM;
import com.jalrovel.android.framework.mvvm.commands.VMFactory;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.framework.mvvm.events.NotifyPropertyChangedEvent;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.ICommand;
import com.jalrovel.delegates.IValueConverter;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Converters;
import fr.mellaren.mobility.myclsdroiddata.common.utils.ObjectHelper;
import fr.mellaren.mobility.myclsdroiddata.model.TimeSpan;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;

public class SelectionDurationVM
        implements IPanelViewModel{

    /**
     * Property names sent with change events; DURATION_PROPERTY accompanies every accepted change
     * of days, hours or minutes.
     */
    public static final String DURATION_PROPERTY = "duration";
    public static final String DAYS_PROPERTY = "days";
    public static final String HOUR_PROPERTY = "hours";
    public static final String MINUTES_PROPERTY = "minutes";

    private int days;
    private int hours;
    private int minutes;
    private Context context;
    private IValueConverter converter;
    private NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();
    private IDisplayMobileSettings settings;
    private CommandWithIconVM<Drawable> validateCommand;
    private CommandWithIconVM<Drawable> cancelCommand;
    /**
     * Set by the owner through either setCloseRequest or setCloseRequestCallback, which assign the
     * same field; both commands call it with null, and nothing happens while it is unset.
     */
    protected Action<Object> closeRequest;

    public SelectionDurationVM(Context context, IDisplayMobileSettings settings) {
        this.context = context;
        this.converter = Converters.getTimeSpanToStringConverter(context);
        this.settings = settings;
        // Settings are loaded before the duration is read, so the three fields start from the
        // stored value.
        this.settings.load();
        days = settings.getDisplayDuration().getDays();
        hours = settings.getDisplayDuration().getTruncatedHours();
        minutes = settings.getDisplayDuration().getTruncatedMinutes();
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        // Days have no upper bound; negative values and values equal to the current one are
        // dropped without raising any event.
        if ((ObjectHelper.areEqual(days, this.days))||(days<0))return;
        this.days = days;
        propertyChangedEvent.raiseEvent(this,DAYS_PROPERTY);
        propertyChangedEvent.raiseEvent(this,DURATION_PROPERTY);
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        // Hours are kept within 0..23, so setHours(24) returns early and leaves both the field and
        // the listeners untouched.
        if ((ObjectHelper.areEqual(hours, this.hours))||(hours<0)||(hours>=24))return;
        this.hours = hours;
        propertyChangedEvent.raiseEvent(this,HOUR_PROPERTY);
        propertyChangedEvent.raiseEvent(this,DURATION_PROPERTY);
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        // Minutes follow the same rule within 0..59; setMinutes(60) is ignored.
        if ((ObjectHelper.areEqual(minutes,this.minutes))||(minutes<0)||(minutes>=60))return;
        this.minutes = minutes;
        propertyChangedEvent.raiseEvent(this,MINUTES_PROPERTY);
        propertyChangedEvent.raiseEvent(this,DURATION_PROPERTY);
    }

    public CommandWithIconVM<Drawable> getCancelCommand(){
        if (this.cancelCommand==null){
            cancelCommand  = new VMFactory().
                    createCommandWithIconFromResource(R.string.cancel, R.string.empty, 0,context);
            cancelCommand.setCommand(new ICommand() {
                @Override
                public void execute(Object parameter) {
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
            validateCommand  = new VMFactory().
                    createCommandWithIconFromResource(R.string.ok, R.string.empty, 0,context);
            validateCommand.setCommand(new ICommand() {
                @Override
                public void execute(Object parameter) {
                    if (settings != null) {
                        // Seconds are always 0, so the stored duration has minute resolution;
                        // save() runs before changed(), so anything reacting to changed() runs
                        // after the new duration was persisted.
                        settings.setDisplayDuration(TimeSpan.from(days,hours,minutes,0));
                        settings.save();
                        settings.changed();
                    }
                    if (closeRequest!=null) closeRequest.execute(null);
                }

                @Override
                public Boolean canExecute(Object parameter) {
                    return true;
                }
            });
        }
        return validateCommand;
    }


    public void setCloseRequestCallback(Action<Object> action){
        this.closeRequest = action;
    }

    public String getDuration(){
        // The text is rebuilt from the current fields on each call, not cached, which is why every
        // setter also raises DURATION_PROPERTY.
        return (String)converter.convertTo(TimeSpan.from(days,hours,minutes,0));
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
        // Raises a single event with a null property name instead of naming each property.
        this.propertyChangedEvent.raiseEvent(this,null);
    }

    @Override
    public void dispose() {
        // Listeners are released first; commands are disposed only if a getter ever created them.
        propertyChangedEvent.dispose();
        if (this.validateCommand!=null)
            validateCommand.dispose();
        if (this.cancelCommand!=null)
            cancelCommand.dispose();
    }
}
