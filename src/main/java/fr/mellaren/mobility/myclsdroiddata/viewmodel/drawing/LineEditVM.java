/*
 * Edit view model for an open line that never reports itself as filled and keeps its OpenPolygon
 * type when point edits rebuild it.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing;

import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.model.drawing.OpenPolygon;

import java.util.List;

public class LineEditVM extends PolygonEditVM
{
	public LineEditVM(OpenPolygon line)
	{
		super(line);
	}
	
	public LineEditVM()
	{
		this(new OpenPolygon(null));
	}
	
	@Override
	public boolean getFilled()
	{
		return false;
	}
		
	@Override
	protected void updatePolygon(List<DrawingGeoPoint> points)
	{
		boolean closed = polygon.getClosed();
		// Rebuild as OpenPolygon, carrying over the closed flag; the inherited version would
		// produce a plain Polygon.
		polygon = new OpenPolygon(points);
		if (closed)
		{
			polygon.close();
		}
		propertyChanged(POLYGON_PROPERTY);
	}
}
