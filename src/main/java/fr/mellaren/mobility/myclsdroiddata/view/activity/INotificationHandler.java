/*
 * Declares one callback that takes a notification content string.
 */
package fr.mellaren.mobility.myclsdroiddata.view.activity;

public interface INotificationHandler {

    public void createNotifWhenAccountsAreOld(String content);

}
