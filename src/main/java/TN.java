/*
 * MIDlet entry point: startApp builds and starts one ScreenManager, then makes it the current
 * display. Pause and destroy clear the display and request garbage collection.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class TN extends MIDlet implements CommandListener {
	private ScreenManager manager = null;

	public final void startApp() {
	    // Created only on the first start, so a resume after a pause shows the same manager.
	    if(this.manager == null) {
		this.manager = new ScreenManager();
		
		this.manager.start(this);
	    }
	    
	    Display.getDisplay(this).setCurrent(this.manager);
	}

	public final void pauseApp() {
		Display.getDisplay(this).setCurrent(null);
		System.gc();
	}

	public final void destroyApp(boolean unconditional) {
		Display.getDisplay(this).setCurrent(null);
		System.gc();
	}

	public final void commandAction(Command command, Displayable displayable) {
	    
	}
}
