package sudokusolver.control.menu;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sudokusolver.MainCanvas;
import sudokusolver.control.Control;
import sudokusolver.util.StringResources;

/**
 * A soft-key label that may open a list of items. Item 0 is drawn lowest, next to the soft key,
 * so UP increases the current item index.
 */
public class Menu extends MenuItem implements Control {
	public boolean isOpened = false;
	public String lastText = null;
	MenuBar menuBar = null;// set by the menu bar that holds this menu

	private int position;// 1 left, 2 right
	private int color;
	private Vector menuItems = new Vector();
	private int currentMenuItemIndex = 0;
	private int gap = 3;

	public Menu(int position, String text, int color) {
		super(text);
		this.position = position;
		this.color = color;
	}
	public void addMenuItem(MenuItem menuItem) {
		menuItems.addElement(menuItem);
	}
	public MenuItem getCurrentItem() {
		return (MenuItem) menuItems.elementAt(currentMenuItemIndex);
	}
	public void IncreaseCurrentMenuItemIndex() {
		currentMenuItemIndex = (currentMenuItemIndex + 1) % menuItems.size();
	}
	public void DecreaseCurrentMenuItemIndex() {
		currentMenuItemIndex = (currentMenuItemIndex - 1 + menuItems.size()) % menuItems.size();
	}
	private Menu getOtherMenu() {
		return (position == 1) ? menuBar.rightMenu : menuBar.leftMenu;
	}
	public void openMenu() {
		menuBar.storeMenusText();
		text = StringResources.COMMAND_SELECT_TEXT;
		getOtherMenu().text = StringResources.COMMAND_CANCEL_TEXT;
		menuBar.parent.storeViewMode();
		menuBar.parent.viewMode = MainCanvas.VIEW_MODE_MENU;
		isOpened = true;
		menuBar.parent.repaintCanvas();
	}
	/**
	 * Restores both the menu texts and the view mode, because the items call it before they act.
	 */
	public void closeMenu() {
		isOpened = false;
		menuBar.restoreMenusText();
		menuBar.parent.restoreViewMode();
		menuBar.parent.repaintCanvas();
	}
	public void paint(Graphics g) {
		if (!isOpened) return;
		Font font = MainCanvas.messageFont;
		int itemHeight = font.getHeight() + 2 * gap;
		int width = 0;
		for (int i = 0; i < menuItems.size(); i++) {
			width = Math.max(width, font.stringWidth(((MenuItem) menuItems.elementAt(i)).text) + 4 * gap);
		}
		int x = (position == 1) ? 0 : menuBar.parent.getWidth() - width;
		int y = menuBar.parent.getHeight() - menuBar.height;
		g.setFont(font);
		for (int i = 0; i < menuItems.size(); i++) {
			y -= itemHeight;
			g.setColor((i == currentMenuItemIndex) ? MainCanvas.progressBarColor2 : color);
			g.fillRect(x, y, width, itemHeight);
			g.setColor(MainCanvas.cellLightColor1);
			g.drawString(((MenuItem) menuItems.elementAt(i)).text, x + 2 * gap, y + gap, Graphics.LEFT | Graphics.TOP);
		}
	}
}
