/*
 * Contract for map info selection view models that notify property changes.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo;

import com.jalrovel.android.framework.mvvm.events.INotifyPropertyChanged;

public interface IMapInfoSelectionVM extends INotifyPropertyChanged
{

    void dispose();
}
