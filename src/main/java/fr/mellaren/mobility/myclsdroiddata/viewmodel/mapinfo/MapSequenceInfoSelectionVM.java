/*
 * Abstract view model behind a map info panel that steps through a sequence of positions.
 * Subclasses supply the id, current index, size and position data. The first, previous, next and
 * last actions each compute a target index, clamp it where needed, and pass it with the id to the
 * externally assigned selectRequest callback. The subclass then updates its index. Property change
 * listeners share one event object, raised through onPropertyChanged. Coordinate helpers join a
 * localized label to a value formatted in the user's chosen position format.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo;

import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.framework.mvvm.events.NotifyPropertyChangedEvent;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.Action3;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.DataFormaterHelper;
import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

import java.util.List;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

// use with mapsequence which enables to move in pointsList
public abstract class MapSequenceInfoSelectionVM implements IMapInfoSelectionVM
{
    /**
     * Single event source shared by the add, remove and raise methods below, so all listeners
     * receive every onPropertyChanged call.
     */
    NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();
    public static final String DISPLAY_PROPERTY = "display";
    public static final String SELECTED_PROPERTY = "selected";
    private static final String SPACE = " ";
    protected Action<Void> closeRequest;
    protected Action<GeoPoint> centerRequest;
    /**
     * Receives the sender, its id and the requested index. Public and unset by default, so
     * navigation does nothing until a consumer assigns it.
     */
    public Action3<MapSequenceInfoSelectionVM, Integer, Integer> selectRequest;

    public Action<Void> getCloseRequest()
    {
        return closeRequest;
    }

    /**
     * Each call builds a new action. It reads index and size when executed, not when created, so
     * it always steps from the current position.
     */
    public Action<Void> getNextRequest()
    {
        return new Action<Void>()
        {
            @Override
            public void execute(Void obj)
            {
                if (selectRequest != null)
                {
                    // Clamped at the end: with size 5, index 3 requests 4, and index 4 requests 4
                    // again rather than 5.
                    selectRequest.execute(MapSequenceInfoSelectionVM.this,
                                          getId(),
                                          getIndex() < getSize() - 1 ? getIndex() + 1 : getSize() - 1);
                }
            }
        };
    }

    /**
     * Like getNextRequest, this reads the index only at execution time.
     */
    public Action<Void> getPreviousRequest()
    {
        return new Action<Void>()
        {
            @Override
            public void execute(Void obj)
            {
                if (selectRequest != null)
                {
                    // Clamped at the start: index 2 requests 1, and index 0 requests 0 again.
                    selectRequest.execute(MapSequenceInfoSelectionVM.this,
                                          getId(),
                                          getIndex() > 0 ? getIndex() - 1 : 0);
                }
            }
        };
    }

    public Action<Void> getFirstRequest()
    {
        return new Action<Void>()
        {
            @Override
            public void execute(Void obj)
            {
                if (selectRequest != null)
                {
                    selectRequest.execute(MapSequenceInfoSelectionVM.this, getId(), 0);
                }
            }
        };
    }

    /**
     * Always targets size minus one, whatever the current index.
     */
    public Action<Void> getLastRequest()
    {
        return new Action<Void>()
        {
            @Override
            public void execute(Void obj)
            {
                if (selectRequest != null)
                {
                    selectRequest.execute(MapSequenceInfoSelectionVM.this, getId(), getSize() - 1);
                }
            }
        };
    }

    public Action<GeoPoint> getCenterRequest()
    {
        return centerRequest;
    }

    /**
     * Lets a view disable backward navigation; with index 0 this is false.
     */
    public boolean getIsNotFirst()
    {
        return getIndex() > 0;
    }

    /**
     * With size 5 this is false only at index 4, matching the index at which next stops advancing.
     */
    public boolean getIsNotLast()
    {
        return getIndex() < getSize() - 1;
    }

    public abstract String getTitle();

    public abstract Double getLon();

    public abstract Double getLat();

    public abstract String[] getAdditionnalInfos();

    public abstract int getId();

    public abstract List<DrawingGeoPoint> getPoints();

    public abstract boolean userCanNavigate();

    public abstract void setPositionIndex(Integer value);

    public abstract int getIndex();

    public abstract int getSize();

    public abstract void setIndex(int value);

    public abstract void setSize(int value);

    public abstract void setCurrentPosition(PositionDB pos);

    public abstract void setPositionsList(List<PositionDB> list);


    public void setCloseRequest(Action<Void> value)
    {
        closeRequest = value;
    }

    public void setCenterRequest(Action<GeoPoint> value)
    {
        centerRequest = value;
    }

    @Override
    public void addPropertyChangedEventHandler(IPropertyChangedEventHandler handler)
    {
        propertyChangedEvent.addListener(handler);
    }

    @Override
    public void removePropertyChangedEventHandler(IPropertyChangedEventHandler handler)
    {
        propertyChangedEvent.removeListener(handler);
    }

    /**
     * Subclasses call this with a property name such as DISPLAY_PROPERTY or SELECTED_PROPERTY, and
     * every registered handler receives this instance and that name.
     */
    protected void onPropertyChanged(String name)
    {
        propertyChangedEvent.raiseEvent(this, name);
    }

    /**
     * Produces the localized latitude label, a space, then the latitude in the format from
     * displaySettings and the default locale. It reaches resources through the application
     * singleton, so it needs the application instance to exist.
     */
    public String convertLatToString(double latitude, IDisplayMobileSettings displaySettings)
    {
        return CLSApplication.getInstance().getApplicationContext().getResources().getString(R.string.bubble_view_lat)
                + SPACE
                + DataFormaterHelper.convertPositionLatToSelectedFormat(displaySettings.getPositionFormat(),
                                                                        Locale.getDefault(),
                                                                        latitude);
    }

    /**
     * Longitude counterpart of convertLatToString, using the longitude label and formatter.
     */
    public String convertLonToString(double longitude, IDisplayMobileSettings displaySettings)
    {
        return CLSApplication.getInstance().getApplicationContext().getResources().getString(R.string.bubble_view_lon)
                + SPACE
                + DataFormaterHelper.convertPositionLonToSelectedFormat(displaySettings.getPositionFormat(),
                                                                        Locale.getDefault(),
                                                                        longitude);
    }
}
