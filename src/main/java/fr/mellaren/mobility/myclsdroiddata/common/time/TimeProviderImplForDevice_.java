/*
 * Builds TimeProviderImplForDevice objects through getInstance_, which returns a new instance on
 * every call.
 */
package fr.mellaren.mobility.myclsdroiddata.common.time;

import android.content.Context;

public final class TimeProviderImplForDevice_ extends TimeProviderImplForDevice {

    private TimeProviderImplForDevice_(Context context) {
    }

    public static TimeProviderImplForDevice_ getInstance_(Context context) {
        return new TimeProviderImplForDevice_(context);
    }

}
