/*
 * Map label renderer contract: reset, reserve rectangles of space, and draw text callouts with
 * fill and stroke paints anchored at a point.
 */
package fr.mellaren.mobility.myclsdroiddata.view.map;

import android.graphics.Point;
import android.graphics.Rect;

import org.osmdroid.views.safecanvas.ISafeCanvas;
import org.osmdroid.views.safecanvas.SafePaint;

public interface ILabelRenderer {

    void setWorldWidth(int worldWidth);

    void reset();

    boolean reserveSpace(Rect rect);

    void drawLabel(ISafeCanvas canvas, String text, Rect myRect, SafePaint calloutFillPaint, SafePaint calloutStrokePaint, Point point, int anchorPositionDeltaX);

}
