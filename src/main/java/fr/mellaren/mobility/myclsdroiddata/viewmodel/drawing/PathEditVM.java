/*
 * Base of the editable path view models. Touch events go straight to the current AbsPathState,
 * which also supplies the selected point index. Subclasses must assign state before any handle,
 * selection or point-index call, because each of these dereferences it. Changes to selection,
 * state and selected point index are announced to listeners through one
 * NotifyPropertyChangedEvent, with this object as sender.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing;

import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.framework.mvvm.events.NotifyPropertyChangedEvent;

import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.constant.DrawingStateEnum;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.states.AbsPathState;

public abstract class PathEditVM implements IPathVM
{
	public static final String SELECTED_PROPERTY = "selected";
	public static final String STATE_PROPERTY = "state";
	public static final String SELECTED_POINT_INDEX_PROPERTY = "selectedPointIndex";
	
	private boolean selected;
	protected AbsPathState state;
	private IStyle style;
	private NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();
	
	/**
	 * The event fires only on a real change, but the edit toggle below runs on every call, so
	 * calling setSelected(true) again re-enables editing of a closed path.
	 */
	public void setSelected(boolean selected)
	{
		if(selected != this.selected)
		{
			this.selected = selected;
			propertyChanged(SELECTED_PROPERTY);
		}
		
		//ensures that ClosedState handle edition if it is selected
		if(this.selected && this.state() == DrawingStateEnum.Closed)
		{
			this.state.enableEdit();
		}
		//ensures that other than ClosedState can't edit pathes
		else if(!this.selected && this.state() != DrawingStateEnum.Closed)
		{
			this.state.disableEdit();
		}
	}
	
	public boolean getSelected()
	{
		return selected;
	}

	public boolean handleDown(DrawingGeoPoint point, IHitTester hitTester)
	{
		return state.handleDown(point, hitTester);
	}
	
	public boolean handleMove(DrawingGeoPoint point, IHitTester hitTester)
	{
		return state.handleMove(point, hitTester);
	}

	public boolean handleUp(DrawingGeoPoint point, IHitTester hitTester)
	{
		return state.handleUp(point, hitTester);		
	}
	
	public AbsPathState getState()
	{
		return state;
	}
	
	/**
	 * Listeners get STATE_PROPERTY; after this, the selected point index is read from the new
	 * state.
	 */
	public void setState(AbsPathState state)
	{
		this.state = state;
		
		this.propertyChanged(STATE_PROPERTY);
	}
	
	protected void propertyChanged(String propertyName)
	{
		this.propertyChangedEvent.raiseEvent(this, propertyName);
	}
	
	public DrawingStateEnum state()
	{
		return state.getState();
	}
	
	public abstract DrawingGeoPoint getOrigin();
		
	public IStyle getStyle()
	{
		return style;
	}
	
	public void setStyle(IStyle style)
	{
		this.style = style;
	}
	
	public int getSelectedPointIndex()
	{
		return this.state.getSelectedPointIndex();
	}
	
	/**
	 * Raises SELECTED_POINT_INDEX_PROPERTY on request; setSelectedPointIndex only forwards to the
	 * state and raises nothing itself.
	 */
	public void selectedPointIndexChanged()
	{
		this.propertyChanged(SELECTED_POINT_INDEX_PROPERTY);
	}
	
	public void setSelectedPointIndex(int value)
	{
		this.state.setSelectedPointIndex(value);
	}
	
	public abstract void movePoint(int index, DrawingGeoPoint geoPoint);
	
	public void dispose() 
	{ 
		this.propertyChangedEvent.dispose();
	}
	
	public void addPropertyChangedEventHandler(IPropertyChangedEventHandler value)
	{
		propertyChangedEvent.addListener(value);
	}

	public void removePropertyChangedEventHandler(IPropertyChangedEventHandler value)
	{
		propertyChangedEvent.removeListener(value);
	}
}
