/*
 * Implements the connection by starting DataDownloadIntentService with intents from
 * DataDownloadIntentServiceFactory. The handler runs when the service reports completion.
 */
package fr.mellaren.mobility.myclsdroiddata.service;

import android.content.Context;

import com.jalrovel.delegates.Action;

import fr.mellaren.mobility.myclsdroiddata.service.android.DataDownloadIntentServiceFactory;

public class WSRestServiceConnectionImpl implements IWSServiceConnection {
    // ********************
    //#region Public Methods
    // ********************
    @Override
    public void refresh(Context context, Action<Object> refreshFinishHandler) {
        context.startService(DataDownloadIntentServiceFactory.getIntentRefresh(context, refreshFinishHandler));
    }

    @Override
    public void accountSettingsChanged(Context context, Action<Object> refreshFinishHandler) {
        // A settings change sends the same ALARM_RECEIVED intent an alarm does, so it also runs
        // the overdue-account check.
        context.startService(DataDownloadIntentServiceFactory.getIntentAlarmReceived(context, refreshFinishHandler));
    }

    //#endregion
}
