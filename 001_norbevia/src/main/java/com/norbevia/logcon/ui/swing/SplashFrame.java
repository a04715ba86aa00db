/*
 * Shows a small borderless window in the middle of the screen that looks see-through. It first
 * captures the screen pixels under the spot where it will appear. It then paints a rounded orange
 * gradient panel, a border, two gloss lines and two centred lines of text onto that captured
 * image. The outer frame serves only as the window's owner. Because the window is built in a field
 * initializer, constructing a SplashFrame is enough to put the window on screen. The window paints
 * nothing but the prepared image, so the corners outside the rounded shape keep whatever was on
 * screen when it was created.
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
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

public class SplashFrame extends Frame {
	/**
	 * Runs after the Frame superclass constructor, so the frame already exists and can be passed
	 * in as the owner.
	 */
	private SplashWindow oSplashWindow = new SplashWindow(this, this);

	//--------------------------------------------------------
	private static class SplashWindow extends Window {
		/**
		 * These are set once in the constructor: a 300 by 105 window with a 16 pixel corner arc.
		 */
		private int WIDTH, HEIGHT, ARC;
		/**
		 * Stays null if the screen capture fails; paint then draws nothing.
		 */
		private BufferedImage oTransparentBufferedImage;
		private final SplashFrame oSplashFrame;

		//----------------------------------------
		public SplashWindow(SplashFrame oSplashFrame, Frame oParentFrame) {
			super(oParentFrame);
			this.oSplashFrame = oSplashFrame;

			WIDTH = 300;
			HEIGHT = 105;
			ARC = 16;

			oTransparentBufferedImage = null;

			setSize(WIDTH, HEIGHT);

			Dimension oScreenDimension = Toolkit.getDefaultToolkit().getScreenSize();
			// Centres the window with integer division; on a 1920x1080 screen it lands at (810,
			// 487). The capture rectangle must use the same origin so the captured background
			// lines up with what is behind the window.
			setLocation((oScreenDimension.width - WIDTH) / 2, (oScreenDimension.height - HEIGHT) / 2);
			Rectangle oShotRectangle = new Rectangle((oScreenDimension.width - WIDTH) / 2,
					(oScreenDimension.height - HEIGHT) / 2, WIDTH, HEIGHT);

			try {
				// The capture runs before the window is made visible, so it grabs the desktop
				// behind the window and not the window itself. An AWTException leaves the image
				// null.
				oTransparentBufferedImage = new Robot().createScreenCapture(oShotRectangle);
			} catch (java.awt.AWTException oAWTException) {
			}
			if (oTransparentBufferedImage != null) {
				Graphics2D oGraphics2D = oTransparentBufferedImage.createGraphics();

				// set some rendering hints
				oGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

				// set the clip
				Shape oRoundedClipShape = new RoundRectangle2D.Double(0, 0, WIDTH, HEIGHT, ARC, ARC);
				// The clip is saved so the border can later be drawn outside the rounded fill
				// area.
				Shape oOldClipShape = oGraphics2D.getClip();
				// Clipping to the rounded rectangle keeps the gradient out of the four corners, so
				// the captured desktop shows there.
				oGraphics2D.setClip(oRoundedClipShape);

				// draw the background gradient
				GradientPaint oGradientPaint = new GradientPaint(0, 0, Color.orange.brighter().brighter(), 0, HEIGHT,
						 Color.orange.darker(), false);
				oGraphics2D.setPaint(oGradientPaint);
				oGraphics2D.fillRect(0, 0, WIDTH, HEIGHT);

				Color oBorderColor = new Color(86, 88, 72);
				Color oBorderHighlight = new Color(225, 224, 224);
				Color oBorderColorAlpha1 = new Color(86, 88, 72, 100);
				Color oBorderColorAlpha2 = new Color(86, 88, 72, 50);

				// re-set the original clip
				oGraphics2D.setClip(oOldClipShape);

				// draw the border
				GradientPaint oBorderGradient = new GradientPaint(0, 0, oBorderColor, 0, HEIGHT, oBorderHighlight);
				oGraphics2D.setPaint(oBorderGradient);
				oGraphics2D.drawRoundRect(0, 0, WIDTH, HEIGHT, ARC, ARC);

				// clipRect intersects with the current clip and trims the bottom ARC/4 = 4 pixels,
				// so the first gloss line stops above the lower corners.
				oGraphics2D.clipRect(0, 0, WIDTH + 1, HEIGHT - (ARC / 4));

				// draw gloss
				oGraphics2D.setColor(oBorderColorAlpha1);
				// The gloss line is shifted one pixel down with a slightly flatter arc, giving an
				// inner highlight under the border.
				oGraphics2D.drawRoundRect(0, 1, WIDTH, HEIGHT - 1, ARC, ARC - 1);

				//re-set original clip
				oGraphics2D.setClip(oOldClipShape);
				oGraphics2D.setColor(oBorderColorAlpha2);
				// The second gloss line is inset one more pixel on each side and drawn without the
				// trimmed clip.
				oGraphics2D.drawRoundRect(1, 2, WIDTH - 2, HEIGHT - 3, ARC, ARC - 2);

				// draw text
				oGraphics2D.setColor(Color.black);
				String oTextString = "Norbevia Logging Console";
				Font oFont = oGraphics2D.getFont().deriveFont(24f);
				oGraphics2D.setFont(oFont);
				FontMetrics oFontMetrics = oGraphics2D.getFontMetrics();
				Rectangle2D oRectangle2D = oFontMetrics.getStringBounds(oTextString, oGraphics2D);
				// Centres the text horizontally: 150 minus half the measured text width.
				float fX = (float) (WIDTH / 2 - oRectangle2D.getWidth() / 2);
				// Baseline example: with a text height of 28 and a descent of 6, y = 52 - 14 - 6 +
				// 20 = 52. This puts the title in the upper part of the window.
				float fY = (float) (HEIGHT / 2 - oRectangle2D.getHeight() / 2 - oFontMetrics.getDescent() + 20);
				oGraphics2D.drawString(oTextString, fX, fY);

				// draw text
				oTextString = "version K.7.6";
				// Derives from the current 24 point font, then resizes it to 15 and makes it
				// italic.
				oFont = oGraphics2D.getFont().deriveFont(15f).deriveFont(Font.ITALIC);
				oGraphics2D.setFont(oFont);
				oFontMetrics = oGraphics2D.getFontMetrics();
				oRectangle2D = oFontMetrics.getStringBounds(oTextString, oGraphics2D);
				fX = (float) (WIDTH / 2 - oRectangle2D.getWidth() / 2);
				// Uses + height/2 instead of - height/2, so this line falls below the title. With
				// a height of 18 and a descent of 4, y = 52 + 9 - 4 + 20 = 77.
				fY = (float) (HEIGHT / 2 + oRectangle2D.getHeight() / 2
						- oFontMetrics.getDescent() + 20);
				oGraphics2D.drawString(oTextString, fX, fY);
			}
			setBackground(Color.green);
			setVisible(true);
			show();
		}

		//----------------------------------------
		public void update(Graphics oGraphics) {
			// Calls paint directly and skips the default step that clears to the background colour
			// first, so the image is not overdrawn with a plain fill on each repaint.
			paint(oGraphics);
		}

		//----------------------------------------
		public void paint(Graphics oGraphics) {
			if (oTransparentBufferedImage != null)
				oGraphics.drawImage(oTransparentBufferedImage, 0, 0, this);
		}
	}

	//----------------------------------------
	public SplashFrame() {
		super("SplashWindowFrame");
	}

	//----------------------------------------
	public void destroy() {
	}
}
