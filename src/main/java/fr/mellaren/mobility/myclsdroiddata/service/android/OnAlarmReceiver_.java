/*
 * Subclass of OnAlarmReceiver adding nothing; PlanifyAlarmHandler targets it.
 */
package fr.mellaren.mobility.myclsdroiddata.service.android;

public final class OnAlarmReceiver_ extends OnAlarmReceiver {



}
