/*
 * Edit view model for a polygon that reports itself as filled; its starting state follows the
 * closed flag, so closed polygons begin in PolygonClosedState and others in PolygonOpenState.
 * Moving or deleting a point changes the point list, then rebuilds the polygon through
 * updatePolygon, which keeps the closed flag and lets subclasses pick the polygon type. Adding a
 * point or translating the whole shape changes the polygon in place. Each of these changes raises
 * POLYGON_PROPERTY.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing;

import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.model.drawing.Polygon;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.states.PolygonClosedState;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.states.PolygonOpenState;

import java.util.List;

public class PolygonEditVM extends PathEditVM 
{
	public static final String POLYGON_PROPERTY = "polygon";
	public static final float CLICKDISTANCE = 30.0f;
	
	protected Polygon polygon;
		
	public PolygonEditVM()
	{
		this(new Polygon(null));
	}
	
	public PolygonEditVM(Polygon polygon)
	{
		this.polygon = polygon;
		if(polygon.getClosed())
		{
			state = new PolygonClosedState(this);
		}
		else
		{
			state = new PolygonOpenState(this);
		}
	}
	
	public void addPoint(DrawingGeoPoint geoPoint)
	{
		this.polygon.addPoint(geoPoint);
		this.propertyChanged(POLYGON_PROPERTY);
	}
	
	/**
	 * Indexes outside 0 to size-1 are ignored; otherwise the stored point is overwritten in place
	 * with set before the rebuild.
	 */
	public void movePoint(int index, DrawingGeoPoint geoPoint)
	{
		List<DrawingGeoPoint> points = this.polygon.getPoints();
		
		if(index >= 0 && index < points.size())
		{
			points.get(index).set(geoPoint);
			updatePolygon(points);
		}
	}
	
	protected void updatePolygon(List<DrawingGeoPoint> points)
	{
		boolean closed = polygon.getClosed();
		polygon = new Polygon(points);
		if(closed)
		{
			polygon.close();
		}
		propertyChanged(POLYGON_PROPERTY);
	}
	
	public void deletePoint(int index)
	{
		List<DrawingGeoPoint> points = this.polygon.getPoints();
		
		// Out-of-range indexes are ignored, as in movePoint.
		if(index >= 0 && index < points.size())
		{
			points.remove(index);
			updatePolygon(points);
		}
	}
	
	public List<DrawingGeoPoint> getPoints()
	{
		return this.polygon.getPoints();
	}
	
	public Polygon getPolygon()
	{
		return polygon;
	}
	
	public boolean getClosed()
	{
		return this.polygon.getClosed();
	}
	
	/**
	 * Translates every point by the offset that brings the first point onto geoPoint; for example,
	 * first point (2, 3) and target (5, 1) give an offset of (+3, -2). Needs at least one point,
	 * since points.get(0) throws on an empty list.
	 */
	public void moveTo(DrawingGeoPoint geoPoint)
	{
		List<DrawingGeoPoint> points = this.polygon.getPoints();
		
		double firstDeltaX = geoPoint.x - points.get(0).x;
		double firstDeltaY = geoPoint.y - points.get(0).y;
		
		for(int i = 0; i < points.size(); ++i)
		{
			points.get(i).x += firstDeltaX;
			points.get(i).y += firstDeltaY;	
		}
		
		this.propertyChanged(POLYGON_PROPERTY);
	}
	
	public DrawingGeoPoint getOrigin()
	{
		List<DrawingGeoPoint> points = this.polygon.getPoints();
		
		if(points != null && points.size() > 0)
		{
			return points.get(0);
		}
		
		return null;		
	}
	@Override
	public boolean getFilled()
	{
		return true;
	}
}
