package fr.mellaren.mobility.myclsdroiddata.view.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.IPathVM;

import java.util.List;

/**
 * Default Style for maps polygon. It can be filled with a color and surrounded by a stroke of
 * different width, color and style
 *
 */
public class DefaultPathStyle implements IPathStyle {

    /**
     * Fill Paint
     */
    protected final Paint pFill = new Paint();

    /**
     * Fill Paint for the points
     */
    protected final Paint pPointFill = new Paint();

    /**
     * Border Paint
     */
    protected final Paint pStroke = new Paint();

    /**
     * Border Paint for the points
     */
    protected final Paint pPointStroke = new Paint();

    /**
     * Radius of the circle drawn at every point of the path
     */
    public static final int CIRCLE_WIDTH = 10;

    /**
     * Create a defaultStyle object and init Paint
     */
    public DefaultPathStyle() {
        // Subclass overrides of initPaints run here, before the subclass's own field initializers.
        initPaints();
    }


    @Override
    public Paint getFillPaint() {
        return pFill;
    }

    @Override
    public Paint getStrokePaint() {
        return pStroke;
    }

    @Override
    public void drawPoints(IPathVM vm, Canvas canvas, List<Point> points, int offset) {
        // Vertex handles are drawn only for a selected path.
        if (!vm.getSelected())
            return;
        for (Point p : points) {
            drawPoint(p, canvas, offset);
        }
    }

    @Override
    public void updateStyle() {

    }

    /**
     * Initialize defaultStyle for fill, points outline and border
     */
    protected void initPaints() {
        // Resetting first means initPaints can be called again to restore these defaults.
        pFill.reset();
        pFill.setAntiAlias(true);
        pFill.setDither(true);
        // Alpha 0x66 is 102 of 255, about 40 % opaque black.
        pFill.setColor(0x66000000); // 0xAARRGGBB
        pFill.setStyle(Paint.Style.FILL);

        pPointFill.reset();
        pPointFill.setAntiAlias(true);
        pPointFill.setDither(true);
        pPointFill.setColor(0xffa77601); // 0xAARRGGBB
        pPointFill.setStyle(Paint.Style.FILL);

        pPointStroke.setAntiAlias(true);
        pPointStroke.setDither(true);
        pPointStroke.setColor(0xffffb401); // orange
        pPointStroke.setStyle(Paint.Style.STROKE);
        pPointStroke.setStrokeJoin(Paint.Join.ROUND);
        pPointStroke.setStrokeCap(Paint.Cap.ROUND);
        pPointStroke.setStrokeWidth(3);

        pStroke.reset();
        pStroke.setAntiAlias(true);
        pStroke.setDither(true);
        pStroke.setColor(0xffd49601); // 0xAARRGGBB
        pStroke.setStyle(Paint.Style.STROKE);
        pStroke.setStrokeJoin(Paint.Join.ROUND);
        pStroke.setStrokeCap(Paint.Cap.ROUND);
        // A 6 px border with round joins and caps.
        pStroke.setStrokeWidth(6);
    }

    /**
     * Draws a point on the given location with the points outline color.
     */
    protected void drawPoint(Point pushpin, Canvas canvas, int offset) {
        // Projection is not taken into account for drawing the circles
        canvas.drawCircle(pushpin.x, pushpin.y, CIRCLE_WIDTH, pPointFill);
        // offset is the world width, so each handle also appears on the wrapped copies. All fills
        // are drawn before any stroke, so the outlines stay on top.
        canvas.drawCircle(pushpin.x + offset, pushpin.y, CIRCLE_WIDTH, pPointFill);
        canvas.drawCircle(pushpin.x - offset, pushpin.y, CIRCLE_WIDTH, pPointFill);
        canvas.drawCircle(pushpin.x, pushpin.y, CIRCLE_WIDTH, pPointStroke);
        canvas.drawCircle(pushpin.x + offset, pushpin.y, CIRCLE_WIDTH, pPointStroke);
        canvas.drawCircle(pushpin.x - offset, pushpin.y, CIRCLE_WIDTH, pPointStroke);

    }

}
