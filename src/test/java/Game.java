import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Rock Idol in-process on MicroEmulator's headless large device and
 * plays it through its keys.
 */
public class Game {
	/**
	 * MicroEmulator's key codes for the soft keys, fire and the arrows.
	 */
	public static final int LEFT_SOFT = -6;
	public static final int RIGHT_SOFT = -7;
	public static final int FIRE = -5;
	public static final int UP = -1;
	public static final int DOWN = -2;

	public static MobilePet start() {
		// The game runs on the system class loader, so tests can reach its classes and fields
		// directly.
		Headless.main(new String[] { "--appclassloader", "system", "--device", "org/microemu/device/large/device.xml",
				"--propertiesjad", "target/rockidol.jad", "MobilePet" });
		waitFor(SplashScreen3.class);
		return midlet();
	}

	/** Starts the game and plays it to the idol screen, answering the sound prompt with No. */
	public static MobilePet startToIdol() {
		start();
		key(LEFT_SOFT);
		waitFor(SplashScreen.class);
		key(LEFT_SOFT);
		waitFor(StartScreen.class);
		key(LEFT_SOFT);
		waitFor(SoundPromptScreen.class);
		key(RIGHT_SOFT);
		waitFor(PetNameScreen.class);
		return midlet();
	}

	/** Starts the game in day time and creates the idol. */
	public static void startWithIdol() {
		setDaytime(true);
		startToIdol();
		createIdol();
	}

	/** Creates a boy called "Rocker" and dresses him in the Wardrobe's create mode. */
	public static void createIdol() {
		key(LEFT_SOFT);
		WardrobeScreen wardrobe = waitFor(WardrobeScreen.class);
		waitUntil(() -> wardrobe.isShown());
		key(LEFT_SOFT);
		key(LEFT_SOFT);
		waitFor(PetNameScreen.class);
	}

	/** Moves the local clock to noon or midnight through the time zone, so that the idol is awake or asleep. */
	public static void setDaytime(boolean day) {
		int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
		// Adding 36 keeps the value positive before %, giving -12 to 11. For example, 15:00 GMT
		// for noon gives (12 - 15 + 36) % 24 - 12 = -3, so GMT-3.
		int offset = ((day ? 12 : 0) - hour + 36) % 24 - 12;
		TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset < 0 ? "-" : "+") + Math.abs(offset)));
	}

	public static MobilePet midlet() {
		return (MobilePet) MIDletBridge.getCurrentMIDlet();
	}

	public static Sim sim() {
		return (Sim) get(midlet(), "sim");
	}

	public static Displayable current() {
		return midlet().display.getCurrent();
	}

	public static void key(int code) {
		press(code);
		// The 60 ms pause gives the MIDlet time to handle the key before the next one.
		pause(60);
	}

	public static void press(int code) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
	}

	public static void keys(String digits) {
		for (int i = 0; i < digits.length(); i++)
			key(digits.charAt(i));
	}

	/** Opens main menu item n from the idol screen. */
	public static <T> T openMenuItem(int n, Class<T> screen) {
		MenuScreen menu = menu();
		// Both loops start from the current cursor, so the item is reached from above or below.
		for (int i = (Integer) get(menu, "titleCursor"); i < n; i++)
			key(DOWN);
		for (int i = (Integer) get(menu, "titleCursor"); i > n; i--)
			key(UP);
		key(FIRE);
		return waitFor(screen);
	}

	/** Goes from the idol screen to the main menu, unless it is there. */
	public static MenuScreen menu() {
		waitUntil(() -> current() instanceof MenuScreen || current() instanceof PetNameScreen);
		// The idol screen is PetNameScreen, and its right soft key opens the menu.
		if (current() instanceof PetNameScreen) {
			waitFor(PetNameScreen.class);
			key(RIGHT_SOFT);
		}
		return waitFor(MenuScreen.class);
	}

	public static <T> T waitFor(Class<T> screen) {
		// The screen must be shown, not just current. The 100 ms pause lets the first paint
		// finish.
		waitUntil(() -> screen.isInstance(current()) && current().isShown());
		pause(100);
		return screen.cast(current());
	}

	public static void waitUntil(java.util.function.BooleanSupplier condition) {
		// A condition must become true within 10 s or the test fails, naming the screen shown.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out; showing " + (midlet() == null ? null : current()));
			pause(20);
		}
	}

	/** The colour of an image's pixel. */
	public static int colour(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	public static Object get(Object object, String name) {
		try {
			return field(object, name).get(object);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Object object, String name, Object value) {
		try {
			field(object, name).set(object, value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object object, String name) throws NoSuchFieldException {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
