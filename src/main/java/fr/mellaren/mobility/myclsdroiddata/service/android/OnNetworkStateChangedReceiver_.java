/*
 * Final subclass of OnNetworkStateChangedReceiver declaring no members of its own.
 */
package fr.mellaren.mobility.myclsdroiddata.service.android;

public final class OnNetworkStateChangedReceiver_ extends OnNetworkStateChangedReceiver {



}
