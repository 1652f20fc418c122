/*
 * Holds a row index and a column index as two bytes.
 */
package sudokusolver;

public class CellIndexes {
	public byte rowIndex;
	public byte columnIndex;

	public CellIndexes() {
	}
	public CellIndexes(byte rowIndex, byte columnIndex) {
		this.rowIndex = rowIndex;
		this.columnIndex = columnIndex;
	}
}
