/*
 * Joins two Menu objects to this bar and to its canvas; the constructor sets each menu's menuBar,
 * which Menu reads when it opens, closes and paints. storeMenusText and restoreMenusText save and
 * bring back both soft-key labels around an opened menu. paint fills the bottom strip, centres the
 * labels in it, then draws the opened menu's list last, over the rest.
 */
package sudokusolver.control.menu;

import javax.microedition.lcdui.Graphics;

import sudokusolver.MainCanvas;
import sudokusolver.control.Control;

/**
 * The soft-key bar at the bottom of the screen, with the opened menu's list above it.
 */
public class MenuBar implements Control {
	public Menu leftMenu = null;
	public Menu rightMenu = null;
	public int backgroundColor = MainCanvas.statusBarColor;
	public int height = 0;// set by MainCanvas to heightFactor times the screen height
	public double heightFactor = 0.1;

	MainCanvas parent = null;
	private int gap = 3;

	public MenuBar(MainCanvas parent, Menu leftMenu, Menu rightMenu) {
		this.parent = parent;
		this.leftMenu = leftMenu;
		this.rightMenu = rightMenu;
		leftMenu.menuBar = this;
		rightMenu.menuBar = this;
	}
	public void storeMenusText() {
		leftMenu.lastText = leftMenu.text;
		rightMenu.lastText = rightMenu.text;
	}
	public void restoreMenusText() {
		leftMenu.text = leftMenu.lastText;
		rightMenu.text = rightMenu.lastText;
	}
	public Menu getOpenMenu() {
		// The left menu is checked first, so it wins if both flags were set.
		if (leftMenu.isOpened) return leftMenu;
		if (rightMenu.isOpened) return rightMenu;
		return null;
	}
	public void paint(Graphics g) {
		int y = parent.getHeight() - height;
		g.setColor(backgroundColor);
		g.fillRect(0, y, parent.getWidth(), height);
		g.setFont(MainCanvas.messageFont);
		g.setColor(MainCanvas.cellLightColor1);
		y += (height - MainCanvas.messageFont.getHeight()) / 2;
		g.drawString(leftMenu.text, gap, y, Graphics.LEFT | Graphics.TOP);
		g.drawString(rightMenu.text, parent.getWidth() - gap, y, Graphics.RIGHT | Graphics.TOP);
		Menu openMenu = getOpenMenu();
		if (openMenu != null) openMenu.paint(g);
	}
}
