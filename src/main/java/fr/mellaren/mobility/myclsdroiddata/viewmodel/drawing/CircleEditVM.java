package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing;

import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing.states.CircleOpenState;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.constants.GeoConstants;

/**
 * Représentation d'un cercle pour l'édition de tracés
 */
public class CircleEditVM extends PathEditVM implements GeoConstants {

    private static final String CENTER_PROPERTY = "center";
    private static final String RADIUS_PROPERTY = "radius";
    /**
     * Both limits are in metres; setRadius accepts only values strictly between them.
     */
    public static final int MIN_RADIUS = 1000;
    public static final int MAX_RADIUS = 10018754;
    public static final int CENTER_POINT_INDEX = 4;

    /**
     * Number of points used to approximate the circle; the angle between points is 360/segments.
     */
    private int segments = 10;
    private DrawingGeoPoint center;
    private double radius;
    private List<DrawingGeoPoint> points;
    private final GeoPoint centerGeoPoint = new GeoPoint(0,0);

    public CircleEditVM() {
        // The starting radius is assigned directly, without the range check in setRadius.
        radius = MIN_RADIUS;
        state = new CircleOpenState(this);
        // The list is filled now so updatePoints can overwrite indices 0 to segments-1 without
        // growing it.
        points = new ArrayList<>();
        for (int i = 0; i < segments; i++) {
            points.add(new DrawingGeoPoint());
        }
    }

    /**
     * Récupère les coordonnées du centre
     * @return coordonnées du centre
     */
    public DrawingGeoPoint getCenter() {
        return center;
    }

    /**
     * Définit les coordonnées du centre
     * @param center coordonnées du centre
     */
    public void setCenter(DrawingGeoPoint center) {
        this.center = center;
        updatePoints();
        propertyChanged(CENTER_PROPERTY);
    }

    /**
     * Récupère le rayon du cercle en mètres
     * @return rayon du cercle en mètres
     */
    public double getRadius() {
        return radius;
    }

    /**
     * Définit le rayon du cercle en mètres
     * @param radius rayon du cercle en mètres
     */
    public void setRadius(double radius) {
        if (this.radius != radius) {
            // A value outside the range is dropped silently and keeps the previous radius.
            if (radius > MIN_RADIUS && radius < MAX_RADIUS) {
                this.radius = radius;
                updatePoints();
                propertyChanged(RADIUS_PROPERTY);
            }
        }
    }

    private void updatePoints() {
        // Until a center is set there is nothing to compute, and getPoints returns an empty list.
        if (center == null) return;

        centerGeoPoint.setLatitudeE6(center.getLatitudeE6());
        centerGeoPoint.setLongitudeE6(center.getLongitudeE6());

        // Integer division: with 10 segments the step is 36 degrees, giving bearings 0, 36, ...
        // 324.
        float angle = 360/segments;
        // Scratch objects reused for every point, so one call allocates only these two.
        GeoPoint currentPoint = new GeoPoint(0,0);
        DrawingGeoPoint circlePoint = new DrawingGeoPoint();
        for (int i = 0; i < segments; i++) {
            circlePoint.setGeoPoint(destinationPoint(currentPoint, centerGeoPoint, radius, angle*i));
            points.get(i).set(circlePoint);
        }
    }

    /**
     * Calcule le point atteint depuis un point de référence après une distance donnée selon un cap initial.
     *
     * @param destination destination si !=null (évite des allocations mémoires)
     * @param reference point de départ
     * @param distance distance parcourue en mètres
     * @param bearing cap initial en degrés depuis le nord
     * @return point de destination
     */
    private IGeoPoint destinationPoint(GeoPoint destination, GeoPoint reference, double distance, float bearing) {
        // sinφ2 = sinφ1·cos(δ) + cosφ1·sin(δ)·cos(θ)
        // tanΔλ = sin(θ)·sin(δ)·cos(φ1) / cos(δ)−sin φ1·sin φ2

        double re = 6378137;

        // Dividing by re turns metres into an angle on a sphere of radius re: 1000 m gives about
        // 1.568e-4 rad.
        double δ = distance / re; // angular distance in radians
        // E6 integers to degrees, then degrees to radians.
        double φ1 = reference.getLatitudeE6() * 0.017453292F / 1E6;
        double λ1 = reference.getLongitudeE6() * 0.017453292F / 1E6;
        double θ = bearing * 0.017453292F;

        double sinφ2 = Math.sin(φ1) * Math.cos(δ) + Math.cos(φ1) * Math.sin(δ) * Math.cos(θ);
        double φ2 = Math.asin(sinφ2);
        double y = Math.sin(θ) * Math.sin(δ) * Math.cos(φ1);
        double x = Math.cos(δ) - Math.sin(φ1) * Math.sin(φ2);
        double λ2 = λ1 + Math.atan2(y, x);

        // Back from radians to degrees: at the equator, bearing 0 and 1000 m give a latitude of
        // about 0.008983 degrees.
        double lat2 = φ2 / 0.01745329238474369;
        double lon2 = λ2 / 0.01745329238474369;

        if (destination != null) {
            // The cast truncates toward zero, so E6 values lose any fraction of a millionth of a
            // degree.
            destination.setLatitudeE6((int) (lat2 * 1E6));
            destination.setLongitudeE6((int) (lon2 * 1E6));
        } else {
            destination = new GeoPoint(lat2, lon2);
        }
        return destination;
    }

    @Override
    public List<DrawingGeoPoint> getPoints() {
        if (center==null)
            return new ArrayList<>();
        // This is the internal list that updatePoints overwrites, not a copy.
        return points;
    }

    @Override
    public void movePoint(int index, DrawingGeoPoint location) {
        // Only the sign of index is checked; any point that is moved resizes the circle.
        if (index>=0) {
            // le rayon devient la distance entre le point déplacé et le centre
            centerGeoPoint.setLatitudeE6(location.getLatitudeE6());
            centerGeoPoint.setLongitudeE6(location.getLongitudeE6());
            setRadius(centerGeoPoint.distanceTo(center));
        }
    }

    @Override
    public void moveTo(DrawingGeoPoint location) {
        if (center != null) {
            center.set(location);
            updatePoints();
            propertyChanged(CENTER_PROPERTY);
        }
    }

    @Override
    public DrawingGeoPoint getOrigin() {
        return center;
    }

    @Override
    public boolean getClosed() {
        return true;
    }

    @Override
    public boolean getFilled() {
        return true;
    }
}
