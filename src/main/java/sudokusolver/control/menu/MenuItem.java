/*
 * Labels one menu choice and keeps one listener; a later AddActionListener replaces the earlier
 * one, and performAction calls it.
 */
package sudokusolver.control.menu;

import sudokusolver.control.event.ActionListener;

public class MenuItem {
	public String text;
	private ActionListener actionListener = null;

	public MenuItem(String text) {
		this.text = text;
	}
	public void AddActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}
	public void performAction() {
		actionListener.doAction();
	}
}
