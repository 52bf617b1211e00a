/*
 * Returns a new handler on each call, holding the application context of whatever context it is
 * given.
 */
package fr.mellaren.mobility.myclsdroiddata.view.activity;

import android.content.Context;

public final class NotificationHandlerImpl_ extends NotificationHandlerImpl {

    private NotificationHandlerImpl_(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NotificationHandlerImpl_ getInstance_(Context context) {
        return new NotificationHandlerImpl_(context);
    }

}
