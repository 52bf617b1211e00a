/*
 * Holds a mutable point whose public x (longitude) and y (latitude) doubles callers can move
 * directly, and exposes it as an osmdroid IGeoPoint through a lazily built GeoPoint. getLatitudeE6
 * and getLongitudeE6 rebuild that cached GeoPoint only when x or y has changed since the last
 * build. Before building, longitude is wrapped into -180..180 and latitude is clamped to -90..90.
 * An IGeoPoint is read in by dividing its E6 integers by 1E6.
 */
package fr.mellaren.mobility.myclsdroiddata.model.drawing;

import android.graphics.PointF;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;

/**
 * Point speed optimized. Allow direct positionning.
 * 
 *
 */
public class DrawingGeoPoint implements IGeoPoint {

    public double x;
    public double y;
    private IGeoPoint mGeoPoint;
    private double mLastX, mLastY;

    public DrawingGeoPoint(final DrawingGeoPoint gp) {
        this(gp.y, gp.x);
    }

    public DrawingGeoPoint() {
        this(0.0, 0.0);
    }

    /**
     * Latitude comes first and longitude second, so the copy constructor passes y before x to keep
     * the order.
     */
    public DrawingGeoPoint(final double pY, final double pX) {
        x = pX;
        y = pY;
        mLastX = x;
        mLastY = y;
    }

    /**
     * mGeoPoint stays null here, so the first E6 getter call builds it from the converted values.
     */
    public DrawingGeoPoint(final IGeoPoint pCopy) {
        setGeoPoint(pCopy);
    }

    @Override
    public int getLatitudeE6() {
        if (mGeoPoint == null || x != mLastX || y != mLastY) {
            updateGeoPoint();
        }
        return mGeoPoint.getLatitudeE6();
    }

    /**
     * mLastX and mLastY serve only as scratch space while normalizing, then are reset to the raw x
     * and y so the change check compares raw values; otherwise an x of 190, stored as -170, would
     * force a rebuild on every call.
     */
    private void updateGeoPoint() {
        mLastX = x;
        mLastY = y;
        // Wraps by whole turns, for example x = 370 gives 10 and x = -190 gives 170.
        while (mLastX > 180.0) {
            mLastX -= 360.0;
        }
        while (mLastX < -180.0) {
            mLastX += 360.0;
        }
        if (mLastY > 90.0) {
            mLastY = 90.0;
        }
        if (mLastY < -90.0) {
            mLastY = -90.0;
        }
        mGeoPoint = new GeoPoint(mLastY, mLastX);
        mLastX = x;
        mLastY = y;
    }

    @Override
    public int getLongitudeE6() {
        if (mGeoPoint == null || x != mLastX || y != mLastY) {
            updateGeoPoint();
        }
        return mGeoPoint.getLongitudeE6();
    }

    public static DrawingGeoPoint fromGeoPoint(final IGeoPoint gp) {
        return new DrawingGeoPoint(gp);
    }

    public void negate() {
        x = -x;
        y = -y;
    }

    public void offset(final double pDeltaX, final double pDeltaY) {
        x += pDeltaX;
        y += pDeltaY;
    }

    public double length() {
        return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }

    public void set(DrawingGeoPoint pPoint) {
        x = pPoint.x;
        y = pPoint.y;
    }

    public void setGeoPoint(final IGeoPoint pPoint) {
        x = (double) (pPoint.getLongitudeE6()) / 1E6;
        y = (double) (pPoint.getLatitudeE6()) / 1E6;
    }

    public PointF getSinglePrecision() {
        return new PointF((float) x, (float) y);
    }
}
