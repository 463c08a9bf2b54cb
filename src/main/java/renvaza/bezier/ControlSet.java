package renvaza.bezier;

/**
 * The four control points of one cubic Bézier segment, in fixed point (see ScaledInt).
 * Curve splits segments with bisect until breadth() is small enough.
 */
public class ControlSet {

    ScaledPoint point0;

    ScaledPoint point1;

    ScaledPoint point2;

    ScaledPoint point3;

    ControlSet(ScaledPoint p0, ScaledPoint p1, ScaledPoint p2, ScaledPoint p3) {
        point0 = p0;
        point1 = p1;
        point2 = p2;
        point3 = p3;
    }

    /**
     * How far the segment is from a straight line, in pixels: the larger distance of point1 and
     * point2 from the chord point0 to point3 (from point0 when the chord has no length).
     *
     * @return the distance in pixels, 0 for a straight segment
     */
    double breadth() {
        double x0 = ScaledInt.toDouble(point0.x), y0 = ScaledInt.toDouble(point0.y);
        double dx = ScaledInt.toDouble(point3.x) - x0, dy = ScaledInt.toDouble(point3.y) - y0;
        double length = Math.sqrt(dx * dx + dy * dy);
        return Math.max(distance(point1, x0, y0, dx, dy, length),
                        distance(point2, x0, y0, dx, dy, length));
    }

    /**
     * Splits the segment in the middle (t = 1/2, de Casteljau). This set becomes the first half
     * and the returned set is the second half. Curve pushes this set and then the returned
     * one and emits its finished sets in reverse, so the points come out from start to end.
     * The points are new objects; the two halves share the middle point.
     *
     * @return the second half
     */
    ControlSet bisect() {
        ScaledPoint
            p01 = ScaledPoint.average(point0, point1),
            p12 = ScaledPoint.average(point1, point2),
            p23 = ScaledPoint.average(point2, point3),
            p012 = ScaledPoint.average(p01, p12),
            p123 = ScaledPoint.average(p12, p23),
            middle = ScaledPoint.average(p012, p123);

        ControlSet second = new ControlSet(middle, p123, p23, point3);

        point1 = p01;
        point2 = p012;
        point3 = middle;

        return second;
    }

    /**
     * Distance in pixels of p from the line through (x0,y0) with direction (dx,dy).
     */
    private static double distance(ScaledPoint p, double x0, double y0, double dx, double dy,
                                   double length) {
        double px = ScaledInt.toDouble(p.x) - x0, py = ScaledInt.toDouble(p.y) - y0;
        if (length < 1e-9)
            return Math.sqrt(px * px + py * py);
        return Math.abs(px * dy - py * dx) / length;
    }
}
