package fr.mellaren.mobility.myclsdroiddata.view.label;

import android.graphics.Point;
import android.graphics.Rect;

import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettingsReadOnly;

import org.osmdroid.views.safecanvas.SafePaint;

/**
 * Interface for Label rendering purpose
 *
 */
public interface ILabelStyle {

    /**
     * Initialize settings regarding MyCLSMobilityOSMDroid to retrieve Icon to be displayed
     */
    void setDisplayMobileSettings(IDisplayMobileSettingsReadOnly settings);

    /**
     *
     * @return a string built from wantend parts
     */
    String convertToString(PositionDB position, int i, int length);

    /**
     *
     * @param position a position record
     * @param rect a rect to center on a given coordinate
     * @param label the label to be printed
     * @param point the center of the resulting rect
     * @param i the index of the point
     * @param length the number of position
     */
    public void preferredSpace(PositionDB position, Rect rect, String label, Point point, int i, int length) ;

    /**
     * when the renderer want to perform collision detection
     * @param position a position record
     * @param rect a rect to center on a given coordinate
     * @param label the label to be printed
     * @param point the center of the output rect
     * @param i the index of the point
     * @param length the number of position
     */
    public void possibleSpace(PositionDB position, Rect rect, String label, Point point, int i, int length) ;

    /**
     * Paint used for the label text itself.
     */
    public abstract SafePaint getFillPaint();

    /**
     * Paint used for the label outline.
     */
    public abstract SafePaint getStrokePaint();

    /**
     * map projected position to screen coordinate
     *
     * @param point  output
     * @param x      projected in
     * @param y
     * @param zoom
     * @param length length of the polyline
     */
    public abstract void mapPosition(Point point, int x, int y, int zoom, int length);

    /**
     * Recomputes text sizes and the icon-to-offset divisor. Implementations call it before
     * applying their text size to the paints.
     */
    public void setScales();

    /**
     * Horizontal pixel shift between a position's screen point and its label. preferredSpace and
     * mapPosition both use it, so the reserved area matches the drawn text.
     */
    public int offsetForPosition();
}
