/*
 * Stand-in for the Vserv ad SDK's VservManager, which can't be had here.
 * It shows no ads: it only starts the game and ends it, as the SDK does
 * around its ad screens.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {
	public static boolean startMainApp = false;

	private MIDlet midlet;

	public VservManager(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		startMainApp = true;
		((MobilePet) midlet).constructorMainApp();
		((MobilePet) midlet).startMainApp();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
