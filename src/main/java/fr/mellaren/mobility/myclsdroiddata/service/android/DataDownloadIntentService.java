/*
 * Handles queued intents one at a time on the IntentService worker thread. It first records
 * network availability on the download controller. Then, by the intent's type extra, it calls the
 * matching controller method. Alarm, boot and network-change types first run an overdue-account
 * check, which posts one notification and tracks it with a flag in the display settings. A refresh
 * skips that check. Any result receiver in the intent is then sent code 0.
 */
package fr.mellaren.mobility.myclsdroiddata.service.android;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.common.utils.MessageValueFactory;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;
import fr.mellaren.mobility.myclsdroiddata.service.datadownload.IDataDownloadController;
import fr.mellaren.mobility.myclsdroiddata.view.activity.INotificationHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataDownloadIntentService extends IntentService {
    private static final String PACKAGE_PREFIX = "fr.mellaren.mobility.myclsdroiddata.service.android.";

    // ********************
    //#region Public final Fields
    // ********************

    public static final String REFRESH = PACKAGE_PREFIX + "Refresh";
    public static final String ALARM_RECEIVED = PACKAGE_PREFIX + "AlarmReceived";
    public static final String BOOT_COMPLETE_RECEIVED = PACKAGE_PREFIX + "BootCompleteReceived";
    public static final String NETWORK_STATE_CHANGED = PACKAGE_PREFIX + "NetworkStateChanged";
    public static final String TYPE = PACKAGE_PREFIX + "Type";
    public static final String RESULT_RECEIVER = PACKAGE_PREFIX + "ResultReceiver";
    //#endregion

    // ********************
    //#region Private final Fields
    // ********************

    private static final String ON_HANDLE_INTENT_TYPE = "onHandleIntent type";
    //#endregion
    private final IBinder binder = new DataDownloadIntentServiceBinder();
    /**
     * Nothing in this class assigns these four fields. They must be set before onHandleIntent
     * runs, or the first dereference throws NullPointerException.
     */
    ConnectivityManager connectivityManager;
    IDaoFactory daoFactory;
    IDataDownloadController dataDownloadController;
    INotificationHandler notificationHandler;

    // ********************
    //#region Public Constructors
    // ********************

    public DataDownloadIntentService() {
        super(DataDownloadIntentService.class.getSimpleName());
    }

    //#endregion
    // ********************
    //#region Protected Methods
    // ********************

    @Override
    protected void onHandleIntent(Intent intent) {

        // Null for boot and network intents, whose factory methods put no receiver.
        ResultReceiver resultReceiver = intent.getParcelableExtra(RESULT_RECEIVER);
        String type = intent.getStringExtra(TYPE);
        Log.d(DataDownloadIntentService.class.getSimpleName(), ON_HANDLE_INTENT_TYPE + type);
        int maxMobilesNumber = MessageValueFactory.createIntFromResourceEnum(SettingsAppAllEnums.ClsConfigAppEnum.MAX_MOBILES_NUMBER);
        // Set before dispatch, so the controller acts on the connectivity at the moment this
        // intent is handled.
        dataDownloadController.setNetworkAvailable(isNetworkAvailable());
        // A null or unknown type calls no controller method, but the receiver is still notified
        // below.
        if (ALARM_RECEIVED.equals(type)) {
            showAccountsAlert();
            dataDownloadController.alarmReceived(maxMobilesNumber);
        } else if (BOOT_COMPLETE_RECEIVED.equals(type)) {
            showAccountsAlert();
            dataDownloadController.bootCompleteReceived(maxMobilesNumber);
        } else if (NETWORK_STATE_CHANGED.equals(type)) {
            showAccountsAlert();
            dataDownloadController.networkStateChanged(maxMobilesNumber);
        } else if (REFRESH.equals(type)) {
            dataDownloadController.refresh(maxMobilesNumber);
        }
        // Code 0 with no data only signals completion. The receiver's onReceiveResult runs the
        // caller's handler.
        if (resultReceiver != null) {
            resultReceiver.send(0, null);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Returning the binder, unlike the IntentService default of null, lets clients that bind
        // in the same process reach the service instance through getService.
        return binder;
    }

    private boolean isNetworkAvailable() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network counts as unavailable, as does a network that exists but is not
        // connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }


    //#endregion

    // ********************
    //#region Private Methods
    // ********************

    private void showAccountsAlert() {
        // retrieve all accounts
        List<Account> all = this.daoFactory.getDaoAccounts().getAccounts();
        // load must run before the popup flag is read.
        IDisplayMobileSettings displayMobileSettings = daoFactory.getDisplayMobileSettings();
        displayMobileSettings.load();
        // check accounts for which lastSynchronizationPosition is overdue
        List<String> overdueAccount = new ArrayList<>();
        if (all != null) {
            for (Account account : all) {
                // An account is overdue when its last position timestamp is set (non-zero) and at
                // least 10 days old. For example, a timestamp from 12 days ago gives 12, so its
                // label is added.
                if (account.getLastGetPositionServerTimestamp() != 0 && getDayNumberBetweenTwoDates(account.getLastGetPositionServerTimestamp(), new Date().getTime()) >= 10) {
                    overdueAccount.add(account.getLabel());
                }
            }
            if (overdueAccount.size() > 0) {
                // display message
                String message = "";
                // Joins labels with bare commas. For example, A, B and C become "A,B,C".
                for (int i = 0; i < overdueAccount.size(); i++) {
                    if (i == overdueAccount.size() - 1) {
                        message += overdueAccount.get(i);
                    } else {
                        message += overdueAccount.get(i) + ",";
                    }
                }
                // The flag makes the notification fire once per overdue period. It is set after
                // notifying and cleared once no account is overdue, so the next overdue account
                // notifies again.
                if (!displayMobileSettings.getLastShowAccountPopup()) {
                    notificationHandler.createNotifWhenAccountsAreOld(message);
                    displayMobileSettings.setLastShowAccountPopup(true);
                    displayMobileSettings.save();
                }
            } else {
                if (displayMobileSettings != null && displayMobileSettings.getLastShowAccountPopup()) {
                    displayMobileSettings.setLastShowAccountPopup(false);
                    displayMobileSettings.save();
                }
            }
        }
    }

    private int getDayNumberBetweenTwoDates(long from, long to) {
        // Both values are milliseconds since the epoch. A negative difference means from is after
        // to.
        long diff = to - from;
        // One day is 86,400,000 ms, which fits in an int before widening to double. For example, a
        // difference of 1,296,000,000 ms gives 15.0, which rounds to 15.
        double d = 1000 * 60 * 60 * 24;
        double result = diff / d;
        return Integer.valueOf(Helper.round(result, 0));
    }

    //#endregion
    public class DataDownloadIntentServiceBinder extends Binder {
        DataDownloadIntentService getService() {
            // Return this instance so clients can call public methods
            return DataDownloadIntentService.this;
        }
    }
}
