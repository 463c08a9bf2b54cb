/*
 * Draws two patterned lines in white on a new 60x60 image, which starts black, and checks single
 * pixels.
 */
package renvaza.util;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Patterned lines as the trend draws them, into an image.
 */
public class UtilFunctionsTest {

    @Test
    public void patternedLinesAreDrawnWhereTheyLieAlsoPartlyOffTheImage() {
        BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.WHITE);
        UtilFunctions.drawLine(g, 10, 20, 30, 40, UtilFunctions.PS_DOT);
        // (12,22) lies two steps along the line from (10,20), where a dot must fall.
        assertEquals(Color.WHITE.getRGB(), img.getRGB(12, 22));
        UtilFunctions.drawLine(g, -10, 50, 20, 50, UtilFunctions.PS_SOLID);
        // The line starts 10 px left of the image, yet its visible part from x 0 on must be drawn.
        assertEquals(Color.WHITE.getRGB(), img.getRGB(5, 50));
    }
}
