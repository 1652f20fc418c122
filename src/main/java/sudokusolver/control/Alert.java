/*
 * Draws a box centred on the canvas while visible is set: it is four gaps narrower than the canvas
 * and tall enough for one title-font line, one message-font line and three gaps. The title is
 * drawn at the left and the text centred under it; show and hide only flip the flag.
 */
package sudokusolver.control;

import javax.microedition.lcdui.Graphics;

import sudokusolver.MainCanvas;

/**
 * A box over the grid with a title and a text. Its two answers are the soft-key labels, which
 * MainCanvas writes into the menus.
 */
public class Alert implements Control {
	public String title = null;
	public String text = null;
	public boolean visible = false;

	private MainCanvas parent = null;
	private int gap = 4;

	public Alert(MainCanvas parent) {
		this.parent = parent;
	}
	public void show() {
		visible = true;
	}
	public void hide() {
		visible = false;
	}
	public void paint(Graphics g) {
		if (!visible) return;
		int titleHeight = MainCanvas.titleBarFont.getHeight();
		int textHeight = MainCanvas.messageFont.getHeight();
		int width = parent.getWidth() - 4 * gap;
		int height = titleHeight + textHeight + 3 * gap;
		int x = 2 * gap;
		int y = (parent.getHeight() - height) / 2;
		g.setColor(MainCanvas.progressBarColor1);
		g.fillRect(x, y, width, height);
		g.setColor(MainCanvas.enteredNumbersColor);
		// The outline is one pixel smaller than the fill so that it lies inside the filled box.
		g.drawRect(x, y, width - 1, height - 1);
		g.setColor(MainCanvas.cellLightColor1);
		g.setFont(MainCanvas.titleBarFont);
		g.drawString(title, x + gap, y + gap, Graphics.LEFT | Graphics.TOP);
		g.setFont(MainCanvas.messageFont);
		g.drawString(text, x + width / 2, y + 2 * gap + titleHeight, Graphics.HCENTER | Graphics.TOP);
	}
}
