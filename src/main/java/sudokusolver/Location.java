/*
 * Names one row, column or 3x3 square by its type and index.
 */
package sudokusolver;

public class Location {
	public byte type;// 1 = row, 2 = column, 3 = 3x3 square
	public byte index;

	public Location() {
	}
	public Location(byte type, byte index) {
		this.type = type;
		this.index = index;
	}
}
