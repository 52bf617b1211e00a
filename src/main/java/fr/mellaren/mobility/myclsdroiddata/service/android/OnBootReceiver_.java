/*
 * Subclass of OnBootReceiver declaring no members, inheriting its boot handling.
 */
package fr.mellaren.mobility.myclsdroiddata.service.android;

public final class OnBootReceiver_ extends OnBootReceiver {


}
