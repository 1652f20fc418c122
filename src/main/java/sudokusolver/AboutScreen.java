/*
 * Paints the about view: paint fills the whole canvas, draws the title at the gap offset, then
 * passes the description to paintText two title-font lines lower. paintText moves y down one
 * message-font line for each line it draws. The visible flag is only stored and returned; paint
 * does not read it.
 */
package sudokusolver;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sudokusolver.control.Control;
import sudokusolver.util.StringResources;

/**
 * Fills the screen with the program's title and description. The description breaks lines only
 * at its "\n" characters, so each paragraph is wrapped at word boundaries to the screen width.
 */
public class AboutScreen implements Control {
	private MainCanvas parent = null;
	private boolean visible = false;
	private int gap = 4;

	public AboutScreen(MainCanvas parent) {
		this.parent = parent;
	}
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public void paint(Graphics g) {
		g.setColor(MainCanvas.progressBarColor1);
		g.fillRect(0, 0, parent.getWidth(), parent.getHeight());
		g.setColor(MainCanvas.cellLightColor1);
		g.setFont(MainCanvas.titleBarFont);
		g.drawString(StringResources.ABOUT_SCREEN_DESCRIPTION_TITLE, gap, gap, Graphics.LEFT | Graphics.TOP);
		paintText(g, StringResources.ABOUT_SCREEN_DESCRIPTION_TEXT, gap + 2 * MainCanvas.titleBarFont.getHeight());
	}
	private void paintText(Graphics g, String text, int y) {
		Font font = MainCanvas.messageFont;
		int width = parent.getWidth() - 2 * gap;
		g.setFont(font);
		int start = 0;
		// Uses <= so that a text ending in "\n" gets one more, empty paragraph: for "a\n" the
		// second pass finds no newline, draws an empty line, and start becomes 3, past the length.
		while (start <= text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) end = text.length();
			String line = "";
			int wordStart = start;
			while (wordStart < end) {
				int wordEnd = text.indexOf(' ', wordStart);
				if ((wordEnd < 0) || (wordEnd > end)) wordEnd = end;
				String word = text.substring(wordStart, wordEnd);
				String longerLine = (line.length() == 0) ? word : line + " " + word;
				// A line always keeps at least one word, so a single word wider than width is
				// drawn alone on its line instead of looping.
				if ((line.length() > 0) && (font.stringWidth(longerLine) > width)) {
					g.drawString(line, gap, y, Graphics.LEFT | Graphics.TOP);
					y += font.getHeight();
					line = word;
				} else line = longerLine;
				wordStart = wordEnd + 1;
			}
			g.drawString(line, gap, y, Graphics.LEFT | Graphics.TOP);
			y += font.getHeight();
			start = end + 1;
		}
	}
}
