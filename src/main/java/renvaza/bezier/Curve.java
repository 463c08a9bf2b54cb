/*
 * Turns a cubic Bezier curve into straight polygon edges. curveTo starts at the polygon's last
 * point and converts it and the three control points to fixed-point ScaledPoints. It then splits
 * the control set with a stack until each piece's breadth is at most resolution. Each finished
 * piece's end point is shifted back to whole pixels and appended, and the number of appended
 * points is returned. moveTo must add a point first, since the curve begins at the last one.
 */
package renvaza.bezier;

import java.awt.Polygon;
import java.util.Arrays;

public class Curve {
    Polygon polygon = new Polygon();
    
    int length;

    static double resolution = 0.5;

    RealPoint control0;

    RealPoint control1;

    RealPoint control2;

    RealPoint control3;

    
    public void moveTo(int pointx, int pointy) { polygon.addPoint(pointx, pointy); }
    
    /**
     * Wraps the integer coordinates as RealPoints and draws into this curve's own polygon.
     */
    public int curveTo(int x1, int y1, int x2, int y2, int x3, int y3) {
        RealPoint
                controlPoint0 = new RealPoint(x1, y1),
                controlPoint1 = new RealPoint(x2, y2),
                controlPoint2 = new RealPoint(x3, y3);

        return curveTo(polygon, controlPoint0, controlPoint1, controlPoint2);
    }

    public int curveTo(Polygon target, RealPoint control0, RealPoint control1, RealPoint control2) {
        int finishedCount = 0, pendingCount = 0;
        // The pending stack holds at most one set per bisection level, far fewer than 64. The
        // finished sets grow as a large or strongly bent curve needs them.
        ControlSet[] finishedSets = new ControlSet[64], pendingSets = new ControlSet[64];
        ControlSet segment;


            // Needs at least one point in target: with none, npoints - 1 is -1 and the array read
            // throws. The start is shifted into fixed point, e.g. x 10 becomes 10 << 6 = 640.
            int
                    lastX = target.xpoints[target.npoints - 1],
                    startX = lastX << ScaledInt.scale,
                    lastY = target.ypoints[target.npoints - 1],
                    startY = lastY << ScaledInt.scale;

            ScaledPoint
                    start = new ScaledPoint(startX, startY),
                    scaledControl0 = new ScaledPoint(control0),
                    scaledControl1 = new ScaledPoint(control1),
                    scaledControl2 = new ScaledPoint(control2);

            segment = new ControlSet(start, scaledControl0, scaledControl1, scaledControl2);


            segment = new ControlSet(segment.point0, segment.point1, segment.point2, segment.point3);
            pendingSets[pendingCount++] = segment;

            // subdivide until every segment is flat enough
            while(pendingCount > 0) {
                pendingCount--;
                ControlSet current = pendingSets[pendingCount];

                // A piece still too broad goes back on the stack together with the set bisect
                // returns; that set is pushed last, so it is examined next.
                if(current.breadth() > resolution) {
                    ControlSet
                            bisected = current.bisect();

                    pendingSets[pendingCount++] = current;
                    pendingSets[pendingCount++] = bisected;
                }
                else {
                    // Grows by doubling, e.g. from 64 to 128 slots.
                    if(finishedCount == finishedSets.length)
                        finishedSets = Arrays.copyOf(finishedSets, finishedCount * 2);
                    finishedSets[finishedCount++] = current;
                }
            }
        
        int pointCount = 0;
        // Points are appended starting from the last finished set and ending with the first.
        while(finishedCount > 0) {
            finishedCount--;
            ControlSet finished = finishedSets[finishedCount];

            int px = finished.point3.x;
            // The shift drops the six fraction bits and rounds toward minus infinity, e.g. 650 >>
            // 6 = 10 and -65 >> 6 = -2.
            px >>= ScaledInt.scale;

            int py = finished.point3.y;
            py >>= ScaledInt.scale;

            target.addPoint(px, py);
            pointCount++;
        }
            
        return pointCount;
    }

    public Polygon getPolygon() { return polygon; }
    
    public int length() { return length; }
}
