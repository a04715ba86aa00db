/*
 * Shows a modal dialog of fixed size, centred on the screen, whose whole surface is custom
 * painted. paint fills the dialog's current bounds with a vertical orange gradient. It then draws
 * a bold title and an italic version line, each centred horizontally using bounds measured with
 * the font just set.
 */
package com.norbevia.logcon.ui.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;

import javax.swing.JDialog;

public class AboutDialog extends JDialog {

    private static int WIDTH = 370;

    private static int HEIGHT = 165;

    public AboutDialog(Frame oFrame) {
        // The true argument makes the dialog modal, so showing it blocks input to the owner frame
        // until it closes.
        super(oFrame, "About Norbevia Logging Console", true);

        initialize();
    }

    // Sizes the dialog and centres it on the screen.
    private void initialize() {
        setSize(WIDTH, HEIGHT);
        Dimension oScreenDimension = Toolkit.getDefaultToolkit().getScreenSize();
        // For a 1920x1080 screen this gives (1550/2, 915/2) = (775, 457), with integer division
        // dropping the half pixel.
        setLocation((oScreenDimension.width - WIDTH) / 2, (oScreenDimension.height - HEIGHT) / 2);
    }

    @Override
    public void paint(Graphics oGraphics) {
        Graphics2D oGraphics2D = (Graphics2D) oGraphics;
        oGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The live size is used rather than WIDTH and HEIGHT, so the gradient and centring follow
        // any resize.
        int iWidth = this.getWidth();
        int iHeight = this.getHeight();
        GradientPaint oGradientPaint = new GradientPaint(0.0f, 0.0f, Color.orange.brighter().brighter(), 0.0f, iHeight,
                Color.orange.darker(), false);
        oGraphics2D.setPaint(oGradientPaint);
        oGraphics2D.fillRect(0, 0, iWidth, iHeight);

        Color oTextColor = Color.black;
        oGraphics2D.setColor(oTextColor);

        String oTextString = "Norbevia Logging Console";
        Font oFont = oGraphics2D.getFont().deriveFont(24f).deriveFont(Font.BOLD);
        oGraphics2D.setFont(oFont);
        FontMetrics oFontMetrics = oGraphics2D.getFontMetrics();
        Rectangle2D oRectangle2D = oFontMetrics.getStringBounds(oTextString, oGraphics2D);
        float fX = (float) (iWidth / 2 - oRectangle2D.getWidth() / 2.0);
        // The baseline sits half a text height above the middle, lifted by the descent and then
        // moved 20 pixels down.
        float fY = (float) (iHeight / 2 - oRectangle2D.getHeight() / 2.0 - oFontMetrics.getDescent() + 20);
        oGraphics2D.drawString(oTextString, fX, fY);

        oTextString = "version K.7.6";
        // deriveFont with a style replaces the bold style rather than adding to it, so this line
        // is italic only, at 15 points.
        oFont = oGraphics2D.getFont().deriveFont(15f).deriveFont(Font.ITALIC);
        oGraphics2D.setFont(oFont);
        oFontMetrics = oGraphics2D.getFontMetrics();
        oRectangle2D = oFontMetrics.getStringBounds(oTextString, oGraphics2D);
        fX = (float) (iWidth / 2 - oRectangle2D.getWidth() / 2.0);
        // Adding half the height instead of subtracting it puts this line about one text height
        // below the title.
        fY = (float) (iHeight / 2 + oRectangle2D.getHeight() / 2.0 - oFontMetrics.getDescent() + 20);
        oGraphics2D.drawString(oTextString, fX, fY);
    }

}
