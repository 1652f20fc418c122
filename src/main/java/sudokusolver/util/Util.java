package sudokusolver.util;

import javax.microedition.lcdui.Graphics;

public class Util {
	/**
	 * Fills the rectangle with a 0xAARRGGBB colour, blended by its alpha byte. The pixel buffer
	 * holds only rows lines, and is drawn again down the rectangle.
	 */
	public static void fillRect(Graphics g, int x, int y, int width, int height, int argbColor, int rows) {
		int[] pixels = new int[width * rows];
		for (int i = 0; i < pixels.length; i++) pixels[i] = argbColor;
		for (int top = y; top < y + height; top += rows) {
			g.drawRGB(pixels, 0, width, x, top, width, Math.min(rows, y + height - top), true);
		}
	}
}
