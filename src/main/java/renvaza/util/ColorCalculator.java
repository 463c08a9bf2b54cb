/*
 * Derives two palettes of shades from one base colour, keeping its hue and saturation and varying
 * only lightness. The constructor converts the colour once into 0 to 255 hue, saturation and
 * lightness fields, then fills both arrays by converting computed lightness values back to RGB;
 * the getters just index those arrays. The conversion reads blue into the red slot, and the
 * reverse conversion hands channels to Color in swapped order, so the two swaps cancel.
 */
package renvaza.util;

import java.awt.Color;

public class ColorCalculator {

    // Attribute
    
    private Color[] _darkColors;

    private Color[] _lightColors;

    private int _iColorCount;

    /**
     * Base colour's hue, saturation and lightness, each 0 to 255; written by ColorRGB_2_HSL and
     * read by the constructor's loops.
     */
    int _btH, _btS, _btL;

    // Konstruktor

    public ColorCalculator(int iColorCount, Color cColor) {
        _darkColors = new Color[iColorCount];
        _lightColors = new Color[iColorCount];

        _iColorCount = iColorCount;

        // calulate Dark and Light Colors

        int btHelp;

        ColorRGB_2_HSL(cColor);

        // light Colors

        for (int i = 0; i < iColorCount; i++) {
            // Integer arithmetic, which Real2Byte leaves unchanged; e.g. L=100, n=4 gives 119,
            // 139, 158, 178, stored from the back so index 0 is the lightest.
            btHelp =
                Real2Byte(_btL + ((i + 1) * (128 - (_btL / 2)) / iColorCount));
            _lightColors[iColorCount - i - 1] = GetColorFromHSL(_btH, _btS, btHelp);
        }

        // dark Colors

        for (int i = 0; i < iColorCount; i++) {
            // Starts at L/3 and steps by 2L/(3n), so it stays below L; e.g. L=90, n=3 gives 30,
            // 50, 70, with index 0 the darkest.
            btHelp = Real2Byte(_btL / 3 + 2 * i * _btL / (3 * iColorCount));
            _darkColors[i] = GetColorFromHSL(_btH, _btS, btHelp);
        }

    }

    // Methoden

    public int getColorCount() {
        return _iColorCount;
    }

    /**
     * Both getters take 0 to getColorCount()-1.
     */
    public Color GetDarkColor(int iIndex) {
        return _darkColors[iIndex];
    }

    public Color GetLightColor(int iIndex) {
        return _lightColors[iIndex];
    }

    private Color GetColorFromHSL(int btH, int btS, int btL) {
        return ColorHSL_2_RGB(btH, btS, btL);
    }

    private void ColorRGB_2_HSL(Color cBaseColor) {

        float fH = 0;
        float fR = (float) cBaseColor.getBlue() / 255f;
        float fG = (float) cBaseColor.getGreen() / 255f;
        float fB = (float) cBaseColor.getRed() / 255f;

        float fMin = Math.min(Math.min(fR, fG), fB);
        float fMax = Math.max(Math.max(fR, fG), fB);
        float fDeltaMax = fMax - fMin;
        float fS;
        float fL = (fMin + fMax) / 2;
        // Equal channels mean grey: no hue or saturation, which also keeps the zero delta out of
        // the divisions below.
        if (fDeltaMax == 0) {
            fS = 0;
            fH = 0;
        }

        else {

            if (fL < .5)
                fS = fDeltaMax / (fMax + fMin);
            else
                fS = fDeltaMax / (2 - fMax - fMin);

            float fDeltaR = (((fMax - fR) / 6) + (fDeltaMax / 2)) / fDeltaMax;
            float fDeltaG = (((fMax - fG) / 6) + (fDeltaMax / 2)) / fDeltaMax;
            float fDeltaB = (((fMax - fB) / 6) + (fDeltaMax / 2)) / fDeltaMax;

            // Hue is a fraction of a turn taken from the maximum channel; e.g. Color(255, 0, 0) is
            // read with fB=1, giving H=2/3, hence _btH 170, _btS 255, and _btL 128 rounded from
            // 127.5.
            if (fR == fMax)
                fH = fDeltaB - fDeltaG;
            else if (fG == fMax)
                fH = (1f / 3f) + fDeltaR - fDeltaB;
            else if (fB == fMax)
                fH = (2f / 3f) + fDeltaG - fDeltaR;

            if (fH < 0)
                fH += 1;
            if (fH > 1)
                fH -= 1;

        }

        // Farbwerte einsetzen

        _btH = Real2Byte(fH * 255);
        _btS = Real2Byte(fS * 255);
        _btL = Real2Byte(fL * 255);

    }

    private Color ColorHSL_2_RGB(int btH, int btS, int btL) {

        float fH = btH / 255f;
        float fS = btS / 255f;
        float fL = btL / 255f;
        int btR, btG, btB;

        // Zero saturation: every channel takes the lightness byte directly.
        if (btS == 0) {
            btR = btL;
            btG = btL;
            btB = btL;
        }

        else {

            float fP, fQ;

            if (fL < .5)
                fQ = fL * (1 + fS);
            else
                fQ = (fL + fS) - (fL * fS);
            // P and Q are the low and high channel levels; each channel samples Hue_2_RGB at the
            // hue shifted by a third of a turn.
            fP = 2 * fL - fQ;

            btR = Real2Byte(Hue_2_RGB(fP, fQ, fH + (1f / 3f)) * 255);
            btG = Real2Byte(Hue_2_RGB(fP, fQ, fH) * 255);
            btB = Real2Byte(Hue_2_RGB(fP, fQ, fH - (1f / 3f)) * 255);

        }

        // evtl Bereich einschränken

        if (btB > 255) {
            btB = 255;
        }

        if (btG > 255) {
            btG = 255;
        }

        if (btR > 255) {
            btR = 255;
        }

        return new Color(btB, btG, btR);

    }

    /**
     * Wraps the hue into 0 to 1 once, then ramps from P to Q below 1/6, holds Q up to 1/2, falls
     * back to P by 2/3, and stays at P beyond.
     */
    private float Hue_2_RGB(float fP, float fQ, float fH) {

        if (fH < 0)
            fH += 1;
        if (fH > 1)
            fH -= 1;

        if (6 * fH < 1)
            return fP + ((fQ - fP) * 6 * fH);

        else if (2 * fH < 1)
            return fQ;

        else if (3 * fH < 2)
            return fP + ((fQ - fP) * ((2f / 3f) - fH) * 6);

        else
            return fP;
    }

    /**
     * Rounds half up for non-negative values, e.g. 127.5 becomes 128.
     */
    private int Real2Byte(float fValue) {
        return (int) (fValue + 0.5);
    }

}
