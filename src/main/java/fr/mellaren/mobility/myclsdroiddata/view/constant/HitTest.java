/*
 * Negative int sentinels for hit-test results; the private constructor blocks instantiation.
 */
package fr.mellaren.mobility.myclsdroiddata.view.constant;

public class HitTest {
    public final static int NO_HIT = -1;
    public final static int WITHIN_FILLED_PATH = -2;
    private HitTest(){

    }
}
