/*
 * Position source told of account, mobile or period changes; refreshable and raising change
 * events.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel;

import com.jalrovel.android.framework.mvvm.events.INotifyPropertyChanged;

public interface IPositionProvider  extends INotifyPropertyChanged
{
    void onAccountChanged();

    void onMobilesChanged();

    void onPeriodeChanged();

    public void refresh();
}
