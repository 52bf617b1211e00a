/*
 * Describes an editable map path: its origin and points, style, closed and filled flags, selection
 * of the whole path and of one point by index, and a drawing state. Touches arrive as down, move
 * and up calls, each given a hit tester, and return a boolean.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing;

import com.jalrovel.android.framework.mvvm.events.INotifyPropertyChanged;

import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.constant.DrawingStateEnum;

import java.util.List;

public interface IPathVM extends INotifyPropertyChanged {
    DrawingGeoPoint getOrigin();
    List<DrawingGeoPoint> getPoints();
    IStyle getStyle();
    boolean getClosed();
    boolean getFilled();
    boolean getSelected();
    void setSelected(boolean selected);
    int getSelectedPointIndex();
    void setSelectedPointIndex(int value);
    /**
     * DistanceInfoSelectionVM blocks point navigation while this returns Create.
     */
    DrawingStateEnum state();
    void moveTo(DrawingGeoPoint touchPoint);
    boolean handleDown(DrawingGeoPoint touchPoint, IHitTester hitTester);
    boolean handleMove(DrawingGeoPoint touchPoint, IHitTester hitTester);
    boolean handleUp(DrawingGeoPoint touchPoint, IHitTester hitTester);
}
