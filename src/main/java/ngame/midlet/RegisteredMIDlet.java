package ngame.midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class RegisteredMIDlet
extends MIDlet
implements CommandListener {
	public static RegisteredMIDlet instance;
	protected boolean running=true;
	public String title;
	public Display display=Display.getDisplay(this);


	static final int STATE_ONE=1;
	static final int STATE_TWO=2;
	static final int STATE_THREE=3;

	private String label;

	public static final Command exitCommand=new Command("Exit",Command.EXIT,1);
	public static final Command quitCommand=new Command("Exit",Command.EXIT,1);
	public static final Command errorCommand=new Command("Exit",Command.EXIT,1);


	/**
	 * Called by the app manager to tell the MIDlet it may start up.
	 */
	protected final void startApp()
	throws javax.microedition.midlet.MIDletStateChangeException {
		// The manager calls startApp again when resuming from pause, so initApp runs on every
		// start, not once. startApp is final, so subclasses put start logic in initApp.
		initApp();
	}

	protected abstract void initApp()
	throws javax.microedition.midlet.MIDletStateChangeException;

	/**
	 * Called by the app manager to tell the MIDlet to pause.
	 */
	public void pauseApp() {}

	/**
	 * Called by the app manager to kill the MIDlet.
	 */
	public void destroyApp(boolean unconditional) {}

	public void exit() {
		terminate();
	}

	private void terminate() {
		// notifyDestroyed does not call destroyApp, so the cleanup call has to come first here.
		destroyApp(true);
		notifyDestroyed();
	}

	private void cleanup() {
		// Release any appropriate resources here.
	}

	private void release() {

	}
	
	private void prepare(){
		
	}

	private void reload(String label)
	throws MIDletStateChangeException {
		initApp();
	}

	public void onMessage(String message) {}

	public void showError(String message) {
		Form formError=new Form("Fatal Error!",
			new Item[]{new StringItem(null,message)});
		formError.addCommand(errorCommand);
		formError.setCommandListener(this);
		display.setCurrent(formError);
	}

	public void handleEvent(String event,String message) {}

	public void logMessage(String level,String message) {}

	public void commandAction(Command c,Displayable s) {
		// Commands are matched by reference, so the three Exit commands are distinct objects
		// despite equal label, type and priority; the error form's Exit ends the MIDlet too.
		if (c==exitCommand || c==errorCommand) {
			exit();
		}
	}
}
