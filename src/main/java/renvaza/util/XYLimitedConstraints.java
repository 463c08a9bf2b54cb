package renvaza.util;

import java.awt.Dimension;

/**
 * Constraints for the XYLayout that are scaled down uniformly when the available size is smaller than the
 * preferred size. They are never scaled up.
 */
public class XYLimitedConstraints
{
    private int _x;
    private int _y;
    private int _width;
    private int _height;
    private double _dXScale;
    private double _dYScale;

    public XYLimitedConstraints(int x, int y, int width, int height, Dimension dimPreferred, Dimension dimAvailable)
    {
        _x = x;
        _y = y;
        _width = width;
        _height = height;
        double dX = (double) dimAvailable.width / dimPreferred.width;
        double dY = (double) dimAvailable.height / dimPreferred.height;
        // The smaller ratio is used for both axes so the proportions stay the same. For example,
        // preferred 800x600 in 400x450 gives 0.5 and 0.75, so 0.5 is used.
        double dScale = Math.min(dX, dY);
        // A ratio of 1 or more means there is enough room, so the scale stays at 1.
        if (dScale >= 1.0)
        {
            _dXScale = 1.0;
            _dYScale = 1.0;
        }
        else
        {
            _dXScale = dScale;
            _dYScale = dScale;
        }
    }

    public int getX()
    {
        // Adding 0.5 before the cast rounds to the nearest value for non-negative results. For
        // example, x 101 at 0.5 gives 51. Negative results truncate toward zero instead.
        return (int) (_x * _dXScale + 0.5);
    }

    public int getY()
    {
        return (int) (_y * _dYScale + 0.5);
    }

    public int getWidth()
    {
        return (int) (_width * _dXScale + 0.5);
    }

    public int getHeight()
    {
        return (int) (_height * _dYScale + 0.5);
    }
}
