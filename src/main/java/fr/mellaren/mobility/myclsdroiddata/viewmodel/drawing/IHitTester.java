/*
 * Tests a touch point against a path and returns an integer result.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing;

import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;

public interface IHitTester {
    int hitTest(IPathVM path, DrawingGeoPoint touchPoint);
}
