package sudokusolver;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import sudokusolver.util.Util;

public class Cell {
	private static short size = 0;// one size for all cells

	public byte index;
	public byte value;
	public byte type;// 0 empty, 1 entered, 2 determined, 3 solved, 4 testing
	public short x;
	public short y;
	public int originalBackgroundColor1;
	public int originalBackgroundColor2;
	public int currentBackgroundColor1;
	public int currentBackgroundColor2;
	public int currentForegroundColor;
	public Vector possibleValues = new Vector();

	private MainCanvas parent = null;

	public Cell(byte index, MainCanvas parent, int x, int y) {
		this.index = index;
		this.parent = parent;
		this.x = (short) x;
		this.y = (short) y;
		initialize();
	}
	public static short getSize() {
		return size;
	}
	public static void setSize(short newSize) {
		size = newSize;
	}
	/**
	 * Empties the cell. An empty grid allows every value, so all of 1 to 9 are possible.
	 */
	public void initialize() {
		value = 0;
		type = 0;// empty
		currentBackgroundColor1 = originalBackgroundColor1;
		currentBackgroundColor2 = originalBackgroundColor2;
		possibleValues.removeAllElements();
		for (byte v = 1; v <= 9; v++) {
			possibleValues.addElement(new Byte(v));
		}
	}
	public void setValue(byte value) {
		this.value = value;
	}
	public Vector getPossibleValues() {
		return possibleValues;
	}
	/**
	 * Keeps the values from 1 to 9 that the row, column and 3x3 square of the cell allow.
	 */
	public void calculatePossibleValues() {
		byte rowIndex = parent.getCellRowIndex(index);
		byte columnIndex = parent.getCellColumnIndex(index);
		possibleValues.removeAllElements();
		for (byte v = 1; v <= 9; v++) {
			if (parent.isAValidNumber(rowIndex, columnIndex, v)) {
				possibleValues.addElement(new Byte(v));
			}
		}
	}
	public void paint(Graphics g, boolean showValue) {
		paintBackground(g);
		if (showValue) paintForeground(g);
	}
	/**
	 * The upper half of the cell in colour 1 and the lower half in colour 2. A colour with an
	 * alpha byte is blended over the original colour, unless the selected cell is opaque.
	 */
	public void paintBackground(Graphics g) {
		int half = size / 2;
		paintHalf(g, y, half, originalBackgroundColor1, currentBackgroundColor1);
		paintHalf(g, y + half, size - half, originalBackgroundColor2, currentBackgroundColor2);
	}
	private void paintHalf(Graphics g, int top, int height, int originalColor, int color) {
		boolean blended = ((color >>> 24) != 0) && !MainCanvas.selectedCellIsOpaque;
		g.setColor(blended ? originalColor : color);
		g.fillRect(x, top, size, height);
		if (blended) Util.fillRect(g, x, top, size, height, color, height);
	}
	public void paintForeground(Graphics g) {
		if (value == 0) return;
		g.setFont(MainCanvas.messageFont);
		g.setColor(currentForegroundColor);
		g.drawString(String.valueOf(value), x + size / 2, y + (size - MainCanvas.messageFont.getHeight()) / 2,
			Graphics.HCENTER | Graphics.TOP);
	}
}
