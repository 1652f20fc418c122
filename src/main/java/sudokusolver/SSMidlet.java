package sudokusolver;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class SSMidlet extends MIDlet {
	private MainCanvas mainCanvas = null;

	protected void startApp() {
		if (mainCanvas == null) {
			mainCanvas = new MainCanvas(false, this);
			// The canvas is full screen before it is shown, so the host may never call
			// sizeChanged; the layout is made here once before the first paint.
			mainCanvas.sizeChanged(mainCanvas.getWidth(), mainCanvas.getHeight());
		}
		Display.getDisplay(this).setCurrent(mainCanvas);
	}
	protected void pauseApp() {
	}
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		notifyDestroyed();
	}
}
