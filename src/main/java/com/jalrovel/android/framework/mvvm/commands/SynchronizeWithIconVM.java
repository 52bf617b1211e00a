/*
 * Icon command option that also tracks an active flag and an integer synchronization status, with
 * named status constants 0, 50 and 100.
 */
package com.jalrovel.android.framework.mvvm.commands;

public class SynchronizeWithIconVM<I> extends CommandWithIconVM<I>  {

    // Constants
    public static final int SYNCHRO_NOT_STARTED_STATUS = 0;
    public static final int SYNCHRO_STARTED_STATUS = 50;
    public static final int SYNCHRO_OVER_STATUS = 100;
    public static final String ACTIVE_PROPERTY = "active";

    // Private attributes
    private boolean active;
    private int synchroStatus;

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        // Unlike the base setters, this raises the active event on every call, even when the value
        // is unchanged. setSynchroStatus raises nothing.
        this.active = active;
        propertyChangedEvent.raiseEvent(this, ACTIVE_PROPERTY);
    }

    public int getSynchroStatus() {
        return synchroStatus;
    }

    public void setSynchroStatus(int synchroStatus) {
        this.synchroStatus = synchroStatus;
    }
}
