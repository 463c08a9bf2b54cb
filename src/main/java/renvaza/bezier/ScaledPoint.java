/*
 * A point in ScaledInt fixed point, built from ints already scaled or from doubles multiplied by
 * 2^scale; average gives the midpoint, or the point at fraction t from a toward b.
 */
package renvaza.bezier;

public class ScaledPoint {

    int x;

    int y;
    
    public ScaledPoint(int px, int py) { x = px; y = py; }

    /**
     * The cast truncates toward zero, e.g. x 2.51 gives 160.64 and so 160, and -0.01 gives 0.
     */
    public ScaledPoint(RealPoint point) {
        double value = point.x;
        x = (int) (value *= (1 << ScaledInt.scale));
        value = point.y;
        y = (int) (value *= (1 << ScaledInt.scale));
    }
    
    public ScaledPoint(double dx, double dy) {
        x = (int) (dx *= (1 << ScaledInt.scale));
        y = (int) (dy *= (1 << ScaledInt.scale));
    }

    public String toString() {
        return "(" + Double.toString(ScaledInt.toDouble(x)) + ", " + Double.toString(ScaledInt.toDouble(y)) + ")";
    }

    static public ScaledPoint average(ScaledPoint a, ScaledPoint b) {
        int
            sx = ScaledInt.average(a.x, b.x),
            sy = ScaledInt.average(a.y, b.y);
        return new ScaledPoint(sx, sy);
    }

    static public ScaledPoint average(ScaledPoint a, ScaledPoint b, double t) {
        int
            sx = ScaledInt.average(a.x, b.x, t),
            sy = ScaledInt.average(a.y, b.y, t);

        return new ScaledPoint(sx, sy);
    }
}
