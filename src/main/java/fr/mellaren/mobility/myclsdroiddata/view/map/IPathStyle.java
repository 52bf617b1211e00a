/*
 * Path style contract extending IStyle: supplies fill and stroke paints, an updateStyle hook, and
 * drawing of a path's projected screen points on a canvas.
 */
package fr.mellaren.mobility.myclsdroiddata.view.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.IPathVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.IStyle;

import java.util.List;

public interface IPathStyle extends IStyle {
    
    Paint getFillPaint();
    
    Paint getStrokePaint();
    
    void updateStyle();
    
    void drawPoints(IPathVM pathVM, Canvas canvas, List<Point> mPoints, int size);
}
