/*
 * Fixed-point helpers: a value v is stored as the int v * 2^scale, with scale 6, so 1.5 becomes
 * 96. Conversions from double truncate toward zero, while toInteger rounds toward minus infinity.
 */
package renvaza.bezier;

public class ScaledInt {

    public static int toScaledInt(int n) { return n << scale; }

    public static int toScaledInt(double n) {
        n *= 1 << scale;
        return (int) n;
    }

    public static int average(int a, int b) {
        return (a + b) >> 1;
    }

    public static int average(int a, int b, double t) {
        double
            start = toDouble(a),
            end = toDouble(b),
            mixed = (1.0 - t) * start + t * end,
            scaled = mixed;
        
        scaled *= 1 << scale;
        return (int) scaled;
    }

    public static int toInteger(int fixed) { return fixed >> scale; }

    public static double toDouble(int fixed) {
        return (double) fixed / (1 << scale);
    }

    public static float toFloat(int fixed) {
        return (float) fixed / (1 << scale);
    }

    public static String toString(int n) { return Double.toString(toDouble(n)); }

    ScaledInt() { }

    static int scale = 6;

    /**
     * Must stay declared below scale to see its value; mask and resolution are computed once, so
     * later assignments to scale leave them at 63 and 1/64.
     */
    static int mask = (1 << scale) - 1;

    static double resolution = 1.0 / (1 << scale);
}
