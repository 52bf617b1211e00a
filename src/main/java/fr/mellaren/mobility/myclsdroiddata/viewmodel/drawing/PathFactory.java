/*
 * Creates an edit view model for a shape type and gives it the style that defaultStyleFactory
 * returns for that type; a type with no branch yields null and no style lookup.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing;

import com.jalrovel.delegates.Func;

import fr.mellaren.mobility.myclsdroiddata.viewmodel.constant.ShapeTypeEnum;

public class PathFactory 
{
	/**
	 * Must be assigned before createPath is called with any handled shape type.
	 */
	public static Func<ShapeTypeEnum, IStyle> defaultStyleFactory;
	
	public static PathEditVM createPath(ShapeTypeEnum shapeType)
	{	
		PathEditVM result = null;
		
		if(shapeType == ShapeTypeEnum.Circle)
		{
			result = new CircleEditVM();
		}
		else if(shapeType == ShapeTypeEnum.Rectangle)
		{
			result = new RectangleEditVM();
		}
		else if(shapeType == ShapeTypeEnum.Polygon)
		{
			result = new PolygonEditVM();
		}
		else if(shapeType == ShapeTypeEnum.Line)
		{
			result = new LineEditVM();
		}
		else if(shapeType == ShapeTypeEnum.MeasureTool)
		{
			result = new MeasureToolVM();
		}
		if(result != null)
		{
			result.setStyle(defaultStyleFactory.execute(shapeType));
		}
		
		return result;
	}
}
