/*
 * Checks how Curve splits cubic Bézier segments into polygon points. After moveTo, curveTo returns
 * the number of points it added, and getPolygon holds the start point followed by them. The first
 * test finds, for each point, the nearest point of the exact cubic by sampling. It requires every
 * point to lie within 1.5 px of the curve and the points to advance along it. The other tests
 * check that a straight segment adds only its end point and that a large curve still reaches its
 * end.
 */
package renvaza.bezier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Polygon;

import org.junit.Test;

/**
 * ControlSet through Curve, as VisualPolygon uses it for "bezier" shapes.
 */
public class CurveTest {

    /**
     * Bernstein form of one coordinate of a cubic at t in 0..1, applied to x and y separately. For
     * x with 0,0,100,100 at t=0.5 it gives (0+0+300+100)/8 = 50.
     */
    private static double cubic(double p0, double p1, double p2, double p3, double t) {
        double u = 1 - t;
        return u * u * u * p0 + 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t * p3;
    }

    @Test
    public void curveIsSplitIntoPointsOnTheCurveFromStartToEnd() {
        Curve curve = new Curve();
        curve.moveTo(0, 0);
        // The arc from (0,0) over controls (0,100) and (100,100) to (100,0) adds 16 points, so the
        // polygon has 17 with the start.
        assertEquals(16, curve.curveTo(0, 100, 100, 100, 100, 0));

        Polygon polygon = curve.getPolygon();
        assertEquals(17, polygon.npoints);
        assertEquals(100, polygon.xpoints[16]);
        assertEquals(0, polygon.ypoints[16]);

        double lastT = 0;
        for (int i = 1; i < polygon.npoints; i++) {
            // nearest point of the true cubic
            double bestT = 0, bestDist = Double.MAX_VALUE;
            // Samples t in 10001 steps of 0.0001, and the closest sample stands for the point's
            // parameter.
            for (int k = 0; k <= 10000; k++) {
                double t = k / 10000.0;
                double dx = cubic(0, 0, 100, 100, t) - polygon.xpoints[i];
                double dy = cubic(0, 100, 100, 0, t) - polygon.ypoints[i];
                double dist = Math.sqrt(dx * dx + dy * dy);
                if (dist < bestDist) {
                    bestDist = dist;
                    bestT = t;
                }
            }
            // Curve floors each coordinate to a whole pixel, so up to sqrt(2) px off
            assertTrue("point " + i + " is " + bestDist + " px off the curve", bestDist <= 1.5);
            // bestT must rise strictly from one point to the next. lastT starts at 0, so even the
            // first point must lie past the start.
            assertTrue("point " + i + " goes back along the curve", bestT > lastT);
            lastT = bestT;
        }
    }

    @Test
    public void straightSegmentGivesOnlyItsEndPoint() {
        Curve curve = new Curve();
        curve.moveTo(10, 10);
        // All four points lie on y = 10, so the segment adds just its end point (40,10).
        assertEquals(1, curve.curveTo(20, 10, 30, 10, 40, 10));
        assertEquals(40, curve.getPolygon().xpoints[1]);
        assertEquals(10, curve.getPolygon().ypoints[1]);
    }

    @Test
    public void aLargeCurveNeedingMoreThan64SegmentsIsDrawnToItsEnd() {
        Curve curve = new Curve();
        curve.moveTo(0, 0);
        // The curve spans 3000 px and adds 128 points, with index 128 at the end (3000,0).
        assertEquals(128, curve.curveTo(0, 3000, 3000, 3000, 3000, 0));
        assertEquals(3000, curve.getPolygon().xpoints[128]);
        assertEquals(0, curve.getPolygon().ypoints[128]);
    }
}
