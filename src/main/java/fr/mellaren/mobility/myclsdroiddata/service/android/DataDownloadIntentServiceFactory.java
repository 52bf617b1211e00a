/*
 * Builds the intents that start DataDownloadIntentService. Each intent carries the type extra the
 * service dispatches on, plus a result-receiver extra. The refresh and alarm builders wrap an
 * optional callback in a ResultReceiver created with a null Handler. Its onReceiveResult therefore
 * runs on the thread that calls send, which is the service's worker thread.
 */
package fr.mellaren.mobility.myclsdroiddata.service.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.jalrovel.delegates.Action;

public final class DataDownloadIntentServiceFactory {

    // ********************
    //#region Private Constructors
    // ********************
    private DataDownloadIntentServiceFactory() {
    }
    //#endregion
    // ********************

    //#region Public Static Methods
    // ********************
    public static Intent getIntentNetworkStateChanged(Context context, boolean isConnected) {
        Intent result = createIntent(context, null, DataDownloadIntentService.NETWORK_STATE_CHANGED);
        // The connection flag goes under the same key as the type value. The service shown reads
        // connectivity from ConnectivityManager instead.
        result.putExtra(DataDownloadIntentService.NETWORK_STATE_CHANGED, isConnected);
        return result;
    }

    private static Intent createIntent(Context context, ResultReceiver resultReceiver, String dataDownloadServiceType) {
        Intent result = DataDownloadIntentService_.intent(context).get();
        result.putExtra(DataDownloadIntentService.TYPE, dataDownloadServiceType);
        // A null receiver is stored as a null extra, so the service reads null and sends nothing.
        result.putExtra(DataDownloadIntentService.RESULT_RECEIVER, resultReceiver);
        return result;
    }

    public static Intent getIntentAlarmReceived(Context context, final Action<Object> refreshFinishHandler) {
        return createIntent(context, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // A null handler is allowed. The receiver then only consumes the completion
                // signal.
                if (refreshFinishHandler != null) {
                    refreshFinishHandler.execute(null);
                }
            }
        }, DataDownloadIntentService.ALARM_RECEIVED);
    }

    public static Intent getIntentRefresh(Context context, final Action<Object> refreshFinishHandler) {
        return createIntent(context, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (refreshFinishHandler != null) {
                    refreshFinishHandler.execute(null);
                }
            }
        }, DataDownloadIntentService.REFRESH);
    }

    public static Intent getIntentBootCompleteReceived(Context context) {
        return createIntent(context, null, DataDownloadIntentService.BOOT_COMPLETE_RECEIVED);
    }

    public static <T extends ResultReceiver> T getResultReceiverFromIntent(Intent intent, Class<T> resultReceiverClass) {
        Parcelable result = intent.getParcelableExtra(DataDownloadIntentService.RESULT_RECEIVER);
        // isInstance is false for null, so a missing extra and a receiver of another class both
        // give null.
        if (resultReceiverClass.isInstance(result)) {
            return resultReceiverClass.cast(result);
        } else {
            return null;
        }
    }

    //#endregion
}
