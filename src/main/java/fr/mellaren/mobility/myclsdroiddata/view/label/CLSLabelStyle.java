/*
 * Builds and places outlined text labels for intermediate positions: a black fill paint and a
 * white stroke paint of width 4, both left-aligned and anti-aliased, are drawn one over the other.
 * convertToString builds the text from the settings' intermediate-position label through Helper.
 * preferredSpace measures that text with the fill paint, moves the box to the anchor point shifted
 * right by offsetForPosition, then pads it by margin. mapPosition shifts the draw point by the
 * same offset, so the reserved box and the drawn text line up. setDisplayMobileSettings must be
 * called before convertToString or any subclass offset, because both read mSettings.
 */
package fr.mellaren.mobility.myclsdroiddata.view.label;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.model.constant.ColorEnum;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IconsXmlDao;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettingsReadOnly;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

import org.osmdroid.views.safecanvas.SafePaint;

/**
 * Base label rendering style, used for intermediate positions
 *
 */

public class CLSLabelStyle implements ILabelStyle {

    protected final SafePaint labelPaint = new SafePaint();
    protected final SafePaint labelStrokePaint = new SafePaint();
    protected IDisplayMobileSettingsReadOnly mSettings;
    /**
     * Padding in pixels added to every side of the measured label box; a 40x12 box grows to 44x16.
     */
    protected int margin = 2;

    protected int offset = margin;
    /**
     * Initial text sizes; setScales replaces both with fractions of IconsXmlDao.MAX_SIZE.
     */
    protected int tLastSize = 17;
    protected int tOtherSize = 13;
    /**
     * Divides an icon size into a label offset in the subclasses; setScales picks its value from
     * the screen density.
     */
    protected float divisor = 2;
    protected int MAX_OFFSET_VALUE = 100;
    protected int MIN_OFFSET_VALUE = 50;
    protected int OFFSET_VALUE = 80;
    protected int MID_OFFSET_VALUE = 70;


    /**
     * setScales is not called here, so this constructor applies the initial tLastSize of 17;
     * subclasses recompute and reapply their sizes afterwards.
     */
    public CLSLabelStyle() {

        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setColor(ColorEnum.Black.getColor());
        labelPaint.setAntiAlias(true);

        labelStrokePaint.setTextAlign(Paint.Align.LEFT);
        labelStrokePaint.setColor(ColorEnum.White.getColor());
        labelStrokePaint.setStyle(Paint.Style.STROKE);
        labelStrokePaint.setStrokeWidth(4);
        labelStrokePaint.setAntiAlias(true);

        labelPaint.setTextSize(tLastSize);
        labelStrokePaint.setTextSize(tLastSize);
    }

    @Override
    public void setDisplayMobileSettings(IDisplayMobileSettingsReadOnly settings) {
        this.mSettings = settings;
    }

    /**
     * return the label to be displayed
     * if a middle point
     */
    @Override
    public String convertToString(PositionDB position, int i, int length) {

        // Ignores i and length, so every position gets the same label pattern.
        return Helper.createIconText(mSettings.getIntermediatePositionLabel(), position, mSettings);
    }

    @Override
    public void preferredSpace(PositionDB position, Rect rect, String label, Point point, int i, int length) {

          int offset=offsetForPosition();
        // getTextBounds measures relative to the text origin on the baseline, so top is negative;
        // bounds (0,-12,40,3) at point (100,200) with offset 0 become (100,188,140,203), then
        // (98,186,142,205) after the margin.
        labelPaint.getTextBounds(label, 0, label.length(), rect);
        rect.offset(point.x + offset, point.y);
        rect.set(rect.left-margin, rect.top-margin, rect.right+margin, rect.bottom+margin);
    }

    @Override
    public void possibleSpace(PositionDB position, Rect rect, String label, Point point, int i, int length) {

        // The collision box is the same as the preferred one, so there is no fallback placement.
        preferredSpace(position, rect, label, point, i, length);

    }

    @Override
    public SafePaint getFillPaint() {

        return labelPaint;
    }

    @Override
    public SafePaint getStrokePaint() {

        return labelStrokePaint;
    }

    @Override
    public void mapPosition(Point point, int x, int y, int width, int height) {

        // Uses the same offset as preferredSpace so that the text is drawn inside the box that was
        // reserved for it.
        point.x = x + offsetForPosition();
        point.y = y;
    }

    @Override
    public void setScales() {
        // If MAX_SIZE were 60, tLastSize would become 15 and tOtherSize (int)(30*0.33) = 9.
        // Densities up to 0.75 give a divisor of 1.55, those above 0.75 up to 1.5 give 1.75, and
        // above 1.5 the divisor keeps its current value.
        int widthMax = IconsXmlDao.MAX_SIZE;
        int widthMin = IconsXmlDao.MAX_SIZE / 2;
        float scale = getDensityScale();
        tLastSize = (int) (widthMax * 0.25);
        tOtherSize = (int) (widthMin * 0.33);
        if (scale <= 0.75) {
            divisor = (float) 1.55;
        } else if (scale == 1) {
            divisor = (float) 1.75;
        } else if (scale <= 1.5) {
            divisor = (float) 1.75;
        } else if (scale < 2) {
        } else if (scale == 2) {

        } else {

        }
    }

    /**
     * Reads the density from the application singleton's context, so setScales only works once
     * CLSApplication is running.
     */
    private float getDensityScale() {
        Context context = CLSApplication.getInstance().getApplicationContext();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float scale = displayMetrics.density;
        return scale;

    }

    @Override
    public int offsetForPosition() {
        // The base style places labels directly at the anchor with no shift.
        return 0;
    }


}
