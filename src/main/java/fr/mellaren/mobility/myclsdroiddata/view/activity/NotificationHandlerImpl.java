/*
 * Posts status-bar notifications for two callers: application messages, whose text the given
 * factory formats, and the stale-accounts warning, whose text is a string resource filled with the
 * caller's content. Both end in notify, which builds a notification that is dismissed when tapped,
 * titled with the application's label, with big-text style so long text is not cut to one line.
 */
package fr.mellaren.mobility.myclsdroiddata.view.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.jalrovel.delegates.Action2;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.model.messages.ApplicationMessage;
import fr.mellaren.mobility.myclsdroiddata.model.messages.IApplicationMessageFactory;

/**
 * Shows application messages in the status bar. A message id is its notification id, so a
 * message of the same id replaces the earlier one.
 */
public class NotificationHandlerImpl implements Action2<ApplicationMessage, IApplicationMessageFactory>, INotificationHandler {

    Context context;

    @Override
    public void execute(ApplicationMessage message, IApplicationMessageFactory factory) {
        notify(message.getMessageId(), factory.format(message));
    }

    @Override
    public void createNotifWhenAccountsAreOld(String content) {
        // The resource id serves as the notification id, so a newer warning replaces the earlier
        // one.
        notify(R.string.msg_accounts_to_be_updated, String.format(context.getString(R.string.msg_accounts_to_be_updated), content));
    }

    private void notify(int id, String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
