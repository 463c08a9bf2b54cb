/*
 * Holds a coordinate pair as doubles, read directly by ScaledPoint.
 */
package renvaza.bezier;

public class RealPoint {

    double x, y;

    RealPoint(double valueX, double valueY) {
        x = valueX;
        y = valueY;
    }
}
