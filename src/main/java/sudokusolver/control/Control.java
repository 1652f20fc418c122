/*
 * Anything the canvas draws supplies paint for a Graphics context.
 */
package sudokusolver.control;

import javax.microedition.lcdui.Graphics;

public interface Control {
	public void paint(Graphics g);
}
