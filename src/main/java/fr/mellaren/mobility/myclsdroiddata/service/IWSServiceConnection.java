/*
 * Contract for triggering a data refresh, or reacting to changed account settings, given a context
 * and an optional completion callback.
 */
package fr.mellaren.mobility.myclsdroiddata.service;

import android.content.Context;

import com.jalrovel.delegates.Action;

public interface IWSServiceConnection {
    // ********************
    //#region Public Methods
    // ********************

    void refresh(Context context, Action<Object> refreshFinishHandler);

    void accountSettingsChanged(Context context, Action<Object> refreshFinishHandler);
    //#endregion
}
