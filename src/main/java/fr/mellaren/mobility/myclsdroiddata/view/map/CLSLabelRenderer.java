/*
 * Keeps map labels from overlapping by remembering every box already taken in the current pass.
 * reserveSpace accepts a box only if it hits none of the stored ones, then stores it along with
 * copies shifted one world width left and right, so labels on wrapped copies of the map also
 * collide. drawLabel paints the stroke then the fill at the point, plus the two shifted copies
 * when worldWidth is below 20000. reset clears the boxes between passes, and setWorldWidth should
 * come before any reservation.
 */
package fr.mellaren.mobility.myclsdroiddata.view.map;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.views.safecanvas.ISafeCanvas;
import org.osmdroid.views.safecanvas.SafePaint;

/**
 * default renderer for map labels, avoiding overlapping labels
 *
 */
public class CLSLabelRenderer implements ILabelRenderer{

    private List<Rect> reservedRects=new ArrayList<Rect>();
    private int worldWidth;
    @Override
    public boolean reserveSpace(Rect rect) {
        if(!intersects(rect) ) {
            // Copies are stored because the label styles write into a caller-supplied Rect that
            // can be reused for the next label.
            reservedRects.add(new Rect(rect.left,
                    rect.top,
                    rect.right,
                    rect.bottom));
            reservedRects.add(new Rect(rect.left+worldWidth,
                    rect.top,
                    rect.right+worldWidth,
                    rect.bottom));
            reservedRects.add(new Rect(rect.left-worldWidth,
                    rect.top,
                    rect.right-worldWidth,
                    rect.bottom));

            return true;
        }
        return false;
    }

    public boolean intersects(Rect rect){
        boolean intersect=false;
        // Linear scan that stops at the first overlap; each accepted label adds three boxes.
        for(Rect avoid:reservedRects){
            if(Rect.intersects(avoid, rect)){
                intersect=true;
                break;
            }

        }
        return intersect;
    }

    @Override
    public void drawLabel(ISafeCanvas canvas, String label, Rect rect, SafePaint fill, SafePaint border, Point point, int i) {
        // Stroke first, so the black fill sits on top of the white outline.
        canvas.drawText(label,point.x,point.y,border);
        canvas.drawText(label,point.x,point.y,fill);
        if(worldWidth < 20000) {
            canvas.drawText(label, point.x + worldWidth, point.y, border);
            canvas.drawText(label, point.x + worldWidth, point.y, fill);
            canvas.drawText(label, point.x - worldWidth, point.y, border);
            canvas.drawText(label, point.x - worldWidth, point.y, fill);
        }


    }

    @Override
    public void reset() {
        reservedRects.clear();

    }

    @Override
    public void setWorldWidth(int width) {
        this.worldWidth=width;
    }
}
