/*
 * The single callback that MenuItem.performAction calls.
 */
package sudokusolver.control.event;

public interface ActionListener {
	public void doAction();
}
