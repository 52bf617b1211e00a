/*
 * Panel view model contract: close request, change events, state snapshot and restore, refresh and
 * disposal.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel;

import com.jalrovel.android.framework.mvvm.events.INotifyPropertyChanged;

public interface IPanelViewModel extends ICanRequestClose, INotifyPropertyChanged
{
    IViewModelMemento getMemento();
    void restoreStateFromMemento(IViewModelMemento memento);
    void doRefresh();
    void dispose();
}
