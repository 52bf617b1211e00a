/*
 * Lets a view model receive the callback that closes it.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel;

import com.jalrovel.delegates.Action;

public interface ICanRequestClose
{
    void setCloseRequest(Action<Object> conclusionCallback);
}
