/*
 * Replaces DefaultPathStyle's paints for the measure tool circle with a faint fill, orange point
 * markers and a dashed red line. Each paint is reset first, so only the settings written here
 * apply.
 */
package fr.mellaren.mobility.myclsdroiddata.view.map;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

/**
 * Path style of the measure tool circle
 */
public class MeasurePathCircleStyle extends DefaultPathStyle {

    @Override
    protected void initPaints() {
        // The base setup runs first; the reset calls below then discard what it set on these four
        // paints.
        super.initPaints();

        // Colored circle
        this.pFill.reset();
        this.pFill.setAntiAlias(true);
        this.pFill.setDither(true);
        // ARGB black with alpha 0x11 (17 of 255), so the filled circle barely tints the map.
        this.pFill.setColor(0x11000000);
        this.pFill.setStyle(Paint.Style.FILL);

        // Points
        this.pPointFill.reset();
        this.pPointFill.setAntiAlias(true);
        this.pPointFill.setDither(true);
        this.pPointFill.setColor(0xFFA77601);
        this.pPointFill.setStyle(Paint.Style.FILL);

        this.pPointStroke.reset();
        this.pPointStroke.setAntiAlias(true);
        this.pPointStroke.setDither(true);
        this.pPointStroke.setColor(0xFFFFB401);
        this.pPointStroke.setStyle(Paint.Style.STROKE);
        this.pPointStroke.setStrokeJoin(Paint.Join.ROUND);
        this.pPointStroke.setStrokeCap(Paint.Cap.ROUND);
        // A 3-pixel round-cornered outline is drawn around each point marker.
        this.pPointStroke.setStrokeWidth(3);

        // Line
        this.pStroke.reset();
        this.pStroke.setAntiAlias(true);
        this.pStroke.setDither(true);
        this.pStroke.setColor(0xFFFF0000);
        this.pStroke.setStyle(Paint.Style.STROKE);
        this.pStroke.setStrokeJoin(Paint.Join.ROUND);
        this.pStroke.setStrokeCap(Paint.Cap.ROUND);
        this.pStroke.setStrokeWidth(2);
        // The line dashes as 10 pixels drawn and 20 pixels skipped, starting at phase 0.
        this.pStroke.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
    }
}
