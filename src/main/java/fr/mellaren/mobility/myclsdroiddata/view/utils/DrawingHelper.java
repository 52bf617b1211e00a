package fr.mellaren.mobility.myclsdroiddata.view.utils;

import android.graphics.Point;
import android.graphics.PointF;

import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;

import java.util.List;

/**
 * @description Assist à la gestion de dessin
 * 
 */
public final class DrawingHelper {

	/**
	 * Return distance on 2 point
	 * 
	 * @param pointA
	 * @param pointB
	 * @return
	 */
	public static float dist(PointF pointA, PointF pointB) {
		// Subtracting A from B gives the vector between the points, so its length is the distance.
		final PointF p = new PointF();
		p.set(pointA);
		p.negate();
		p.offset(pointB.x, pointB.y);
		return p.length();
	}

	/**
	 * Return distance to line
	 * 
	 * @param pointA
	 * @param pointB
	 * @param pointCible
	 * @return
	 */
	public static float pointToLineDistance(PointF pointA, PointF pointB, PointF pointCible) {
		// Equal endpoints would make the divisor below zero, so the plain point distance is used
		// instead.
		if (pointA.equals(pointB)) {
			return dist(pointA, pointCible);
		}
		// This is the fraction t of AB at which the target projects onto the line. Example:
		// A(0,0), B(10,0) and target (5,3) give t 0.5, foot (5,0) and distance 3.
		final float angle = ((pointCible.x - pointA.x) * (pointB.x - pointA.x) + (pointCible.y - pointA.y) * (pointB.y - pointA.y))
				/ ((pointB.x - pointA.x) * (pointB.x - pointA.x) + (pointB.y - pointA.y) * (pointB.y - pointA.y));

		PointF pointAngle;
		// Clamping t to the endpoints measures distance to the segment, not the infinite line.
		// Target (15,4) snaps to B, giving distance about 6.4.
		if (angle < 0) {
			pointAngle = new PointF(pointA.x, pointA.y);
		} else if (angle > 1) {
			pointAngle = new PointF(pointB.x, pointB.y);
		} else {
			pointAngle = new PointF(pointA.x + angle * (pointB.x - pointA.x), pointA.y + angle * (pointB.y - pointA.y));
		}
		return dist(pointAngle, new PointF(pointCible.x, pointCible.y));
	}

	/**
	 * Return distance between 2 drawing points
	 */
	public static double dist(final DrawingGeoPoint pt1, final DrawingGeoPoint pt2)
	{
		return Math.sqrt(Math.pow((pt1.x - pt2.x), 2) + Math.pow((pt1.y - pt2.y), 2));
	}

	/**
	 * @param pt1
	 * @param pt2
	 * 
	 * @return the distance between the two points
	 */
	public static double dist(final Point pt1, final Point pt2)
	{
		return Math.sqrt(Math.pow((pt1.x - pt2.x), 2) + Math.pow((pt1.y - pt2.y), 2));
	}

	/**
	 * Is a closed polygon contains a specific point
	 * 
	 * @param polygon
	 * @param point
	 * @return
	 */
	public static boolean closedPolyContainsPoint(final List<Point> polygon, final Point point) {

		int polygonLength = polygon.size();

		// Fewer than three vertices enclose no area.
		if (polygonLength < 3) {
			return false;
		}

		boolean inside = false;
		int i, j;

		// start / end point for the current polygon segment.
		j = polygonLength - 1;

		// j trails i and starts at the last vertex, so the closing edge from last to first is
		// tested as well.
		for (i = 0; i < polygonLength; i++) {

			// Even-odd crossing count along a horizontal ray. The half-open y test counts a vertex
			// on the ray once and skips horizontal edges, so the divisor is never zero. The float
			// cast avoids integer division.
			if (((polygon.get(i).y < point.y && polygon.get(j).y >= point.y) || (polygon.get(j).y < point.y && polygon.get(i).y >= point.y))
					&& (polygon.get(i).x + (float) (point.y - polygon.get(i).y) / (polygon.get(j).y - polygon.get(i).y) * (polygon.get(j).x - polygon.get(i).x) < point.x)) {
				inside = !inside;
			}

			j = i;
		}

		return inside;
	}

	/**
	 * Is an Open poly line contains a specific point
	 * 
	 * @param polyline
	 * @param point
	 * @return
	 */
	public static boolean pointIsOnOpenPolyLine(final List<Point> polyline, final Point point, float tolerance) {

		int polylineLength = polyline.size();

		if (polylineLength > 0) {

			Point p1 = polyline.get(0);
			Point p2 = null;

			// Only consecutive pairs are tested, with no closing segment; a single point gives
			// false.
			for (int i = 1; i < polylineLength; i++) {

				p2 = polyline.get(i);

				if (pointToLineDistance(p1, p2, point) < tolerance) {
					return true;
				}

				p1 = p2;
			}
		}

		return false;
	}

	/**
	 * Return distance to line
	 * 
	 * @param pointA
	 * @param pointB
	 * @param pointCible
	 * @return
	 */
	private static double pointToLineDistance(Point pointA, Point pointB, Point pointCible) {
		if (pointA.equals(pointB)) {
			return dist(pointA, pointCible);
		}
		// The float casts keep the products from int overflow and the division from truncating.
		final float angle = ((pointCible.x - pointA.x) * (float) (pointB.x - pointA.x) + (pointCible.y - pointA.y) * (float) (pointB.y - pointA.y))
				/ ((float) (pointB.x - pointA.x) * (pointB.x - pointA.x) + (float) (pointB.y - pointA.y) * (pointB.y - pointA.y));

		PointF pointAngle;
		if (angle < 0) {
			pointAngle = new PointF(pointA.x, pointA.y);
		} else if (angle > 1) {
			pointAngle = new PointF(pointB.x, pointB.y);
		} else {
			pointAngle = new PointF(pointA.x + angle * (pointB.x - pointA.x), pointA.y + angle * (pointB.y - pointA.y));
		}
		return dist(pointAngle, new PointF(pointCible.x, pointCible.y));
	}

}
