/*
 * Tracks whether a position refresh is running and notifies listeners, by property name, when
 * positions, the refresh flag or per-account mobile counts change. refresh and onAccountChanged
 * ask the service connection to do the work. They pass a callback that calls
 * onPositionUpdate(false) on completion, which raises the positions change and clears the flag.
 * PositionProvider_ fills in the connection and context fields.
 */
package fr.mellaren.mobility.myclsdroiddata.view.application;

import android.content.Context;

import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.framework.mvvm.events.NotifyPropertyChangedEvent;
import com.jalrovel.delegates.Action;

import fr.mellaren.mobility.myclsdroiddata.service.IWSServiceConnection;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.IPositionProvider;

import java.util.HashMap;

public class PositionProvider implements IPositionProvider{

    public static final String REFRESHING_PROPERTY = "refreshing";
    public static final String POSITIONS_PROPERTY = "positions";
    public static final String UPDATE_COUNT_PROPERTY = "updateCount";

    protected IWSServiceConnection connection;

    protected Context context;

    private NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();

    @Override
    public void addPropertyChangedEventHandler(IPropertyChangedEventHandler handler) {
        this.propertyChangedEvent.addListener(handler);
    }

    @Override
    public void removePropertyChangedEventHandler(IPropertyChangedEventHandler handler) {
        this.propertyChangedEvent.removeListener(handler);
    }

    protected void onPropertyChanged(String propertyName){
        this.propertyChangedEvent.raiseEvent(this, propertyName);
    }

    @Override
    public void refresh(){
        // Ignored while a refresh is running, so repeated calls don't stack requests. Without a
        // connection, the flag is set and then cleared at once, so listeners see two refreshing
        // changes.
        if(!this.refreshing){
            this.setRefreshing(true);
            if(null != this.connection) {
                Action<Object> action = new Action<Object>() {
                    @Override
                    public void execute(Object o) {
                        onPositionUpdate(false);
                    }
                };
                this.connection.refresh(context, action);
            }else{
                this.setRefreshing(false);
            }}
    }

    private boolean refreshing;
    public void setRefreshing(boolean refreshing){
        // Raises the event only on a real change, so setting the same value twice notifies once.
        if(this.refreshing != refreshing) {
            this.refreshing = refreshing;
            onPropertyChanged(REFRESHING_PROPERTY);
        }
    }
    public  boolean getRefreshing(){
        return this.refreshing;
    }

    @Override
    public void onMobilesChanged(){
        onPropertyChanged(POSITIONS_PROPERTY);
    }
    @Override
    public void onPeriodeChanged(){
        onPropertyChanged(POSITIONS_PROPERTY);
    }
    @Override
    public void onAccountChanged(){
        onPropertyChanged(POSITIONS_PROPERTY);
        // Unlike refresh, this has no guard: the flag is set and the account-settings request is
        // sent even while a refresh is already running.
        this.setRefreshing(true);
        if(null != this.connection){
            Action<Object> action = new Action<Object>() {
                @Override
                public void execute(Object o) {
                    onPositionUpdate(false);
                }
            };
            this.connection.accountSettingsChanged(context,action);
        }
    }
    /**
     * The connection callbacks call this with false, which ends a refresh; passing true keeps or
     * starts the refreshing state.
     */
    public void onPositionUpdate(boolean refreshing){
        onPropertyChanged(POSITIONS_PROPERTY);
        this.setRefreshing(refreshing);
    }

    @Override
    public void dispose(){
        this.propertyChangedEvent.dispose();
    }

    /**
     * Maps an account id to its mobile count; putting an existing id replaces its count.
     */
    private HashMap<Integer,Integer> mapAccounts = new HashMap<Integer, Integer>();

    public HashMap<Integer,Integer> getMapAccounts(){
        // Returns the live map, not a copy, so callers see and can change its contents.
        return  mapAccounts;
    }

    public void addAccountToMap(int accountId, int nbrMobiles){
        // Unlike updateMapAccounts, this raises no event.
        mapAccounts.put(accountId, nbrMobiles);
    }

    public void updateMapAccounts(int accountId, int nbrMobiles){
        mapAccounts.put(accountId, nbrMobiles);
        this.onPropertyChanged(UPDATE_COUNT_PROPERTY);
    }

    public void disposeUpdate(){
        mapAccounts.clear();
    }
}
