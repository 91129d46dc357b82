import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * 
 * Various static routines for drawing common UI elements, such as panels and
 * labels, and for playing sounds
 * 
 */
public class UiUtil {

	/**
	 *
	 * Game key definitions
	 */
	public static final int leftSoftKeys[] = { -6 };
	public static final int rightSoftKeys[] = { -7 };
	public static final int menuKeys[] = { -11 };

	public static final int fireKeys[] = { -8 };

	/**
	 * 
	 * Default background and fonts
	 */
	public static Image defaultBackground = null;
	public static BitmapFont fontAliased = null;
	public static BitmapFont fontDisabled = null;
	public static BitmapFont fontThin = null;

	public static Vector shopItems = null;

	public static boolean soundEnabled = true;
	public static int soundVolume = 100;
	public static SoundManager soundPlayer = null;

	public static String midExtension = "mid";
	public static String midMimeType = "audio/midi";

	public static String soundPath = "/sounds/";

	/**
	 * Layout sizes and positions below are in pixels.
	 */
	public static int panelWidth = 180;
	public static int panelHeight = 40;

	public static int dialogWidth = 190;
	public static int dialogHeight = 200;

	public static int listWidth = 180;
	public static int listHeight = 170;

	public static int coinsRowY = 210;
	public static int coinsRowX = 210;

	public static int menuY = 210;
	public static int menuBottom = 230;
	public static int horizonY = 220;

	public static int shadowWidth = 100;
	public static int shadowHeight = 25;
	public static int fillColor = 0x91B6BD;

	private static Random random = new Random();

	/**
	 * 
	 * Return a random number between 0 and {@code bound}-1.
	 * 
	 * @param bound
	 *            The upper bound
	 * 
	 */
	public static int randomInt(final int bound) {

		if (bound == 0) {
			System.out.println("Sanity check " + bound);
			return 0;
		}
		// The remainder takes the sign of nextInt(), so abs gives 0 to |bound|-1, and a negative
		// bound gives the same range as its positive value. Zero is rejected above to avoid
		// division by zero.
		return Math.abs(random.nextInt() % bound);

	}

	/**
	 * 
	 * Check if this key is a left soft key
	 * 
	 */
	public static boolean isLeftSoftKey(final int code) {

		boolean isLSK = false;
		// A key matches only by exact value, and each role may list several codes.
		for (int j = 0; j < leftSoftKeys.length; j++) {
			if (code == leftSoftKeys[j]) {
				isLSK = true;
				break;
			}
		}

		return isLSK;

	}

	/**
	 * 
	 * Check if this key is a right soft key
	 * 
	 */
	public static boolean isRightSoftKey(final int code) {

		boolean isRSK = false;
		for (int j = 0; j < rightSoftKeys.length; j++) {
			if (code == rightSoftKeys[j]) {
				isRSK = true;
				break;
			}
		}

		return isRSK;

	}

	/**
	 * 
	 * Check if this key is a fire key
	 * 
	 */
	public static boolean isFireKey(final int code) {

		boolean isFireKey = false;
		if (fireKeys != null) {
			for (int j = 0; j < fireKeys.length; j++) {
				if (code == fireKeys[j]) {
					isFireKey = true;
					break;
				}
			}
		}

		return isFireKey;

	}

	/**
	 * 
	 * Toggle sound
	 * 
	 */

	public static void toggleSound() {
		// The cycle is off, 33, 66, 100, off. Any enabled volume other than 33 or 66 switches
		// sound off.
		if (soundEnabled) {
			if (soundVolume == 33) {
				soundVolume = 66;
			} else if (soundVolume == 66) {
				soundVolume = 100;
			} else {
				soundEnabled = false;
			}
		} else {
			soundEnabled = true;
			soundVolume = 33;
		}

		// Label mapping is index 0 for 100 (or any other volume), 1 for 66, 2 for 33 and 3 for
		// off. The system and pause menus always get the same label.
		if (soundEnabled) {
			if (soundVolume == 33) {
				GameStrings.systemMenuItems[0] = GameStrings.soundLevelItems[2];
				GameStrings.pauseMenuItems[GameStrings.soundPauseItem] = GameStrings.soundLevelItems[2];
			} else {
				if (soundVolume == 66) {
					GameStrings.systemMenuItems[0] = GameStrings.soundLevelItems[1];
					GameStrings.pauseMenuItems[GameStrings.soundPauseItem] = GameStrings.soundLevelItems[1];
				} else {
					GameStrings.systemMenuItems[0] = GameStrings.soundLevelItems[0];
					GameStrings.pauseMenuItems[GameStrings.soundPauseItem] = GameStrings.soundLevelItems[0];
				}
			}

		} else {
			GameStrings.systemMenuItems[0] = GameStrings.soundLevelItems[3];
			GameStrings.pauseMenuItems[GameStrings.soundPauseItem] = GameStrings.soundLevelItems[3];
		}

		// soundPlayer must already exist, so loadResources has to run before the first toggle.
		soundPlayer.setVolumeEnabled(soundEnabled);
		soundPlayer.setVolume(soundVolume);

	}

	/**
	 * Rewrites the sound labels from the current state with the same mapping as toggleSound,
	 * without changing the volume or touching the player.
	 */
	public static void refreshSoundItems() {

		if (soundEnabled) {
			if (soundVolume == 33) {
				GameStrings.systemMenuItems[0] = GameStrings.soundLevelItems[2];
				GameStrings.pauseMenuItems[GameStrings.soundPauseItem] = GameStrings.soundLevelItems[2];
			} else {
				if (soundVolume == 66) {
					GameStrings.systemMenuItems[0] = GameStrings.soundLevelItems[1];
					GameStrings.pauseMenuItems[GameStrings.soundPauseItem] = GameStrings.soundLevelItems[1];
				} else {
					GameStrings.systemMenuItems[0] = GameStrings.soundLevelItems[0];
					GameStrings.pauseMenuItems[GameStrings.soundPauseItem] = GameStrings.soundLevelItems[0];
				}
			}

			System.out.println("# updateCurrentSoundSetting: found vol "
					+ soundVolume + " updated OPTIONS_MENU_ITEMS[0]: "
					+ GameStrings.systemMenuItems[0]
					+ "  -- PAUSE_OPTIONS[Strings.SOUND_INDEX]: "
					+ GameStrings.pauseMenuItems[GameStrings.soundPauseItem]);

		} else {
			GameStrings.systemMenuItems[0] = GameStrings.soundLevelItems[3];
			GameStrings.pauseMenuItems[GameStrings.soundPauseItem] = GameStrings.soundLevelItems[3];
		}

	}

	/**
	 * 
	 * Load the shared resources: sound player, background, fonts and shop
	 * items
	 * 
	 */
	public static void loadResources() {

		// Each resource is created only while null, so repeat calls keep the loaded objects and
		// cost nothing.
		if (soundPlayer == null) {
			soundPlayer = new SoundManager();
		}

		if (defaultBackground == null) {
			defaultBackground = loadImage("/default_bg.png");
		}

		if (fontAliased == null) {
			fontAliased = new BitmapFont("/fonts/komik_aliased");
		}

		if (fontDisabled == null) {
			fontDisabled = new BitmapFont("/fonts/komik_disabled_aliased");
		}

		if (fontThin == null) {
			fontThin = new BitmapFont("/fonts/komik_thin");
		}

		if (shopItems == null) {

			shopItems = new Vector();

			final String[] items = readLines("/shop/items.txt");
			int j = 0;
			while (j < items.length) {

				// Lines are trimmed before comparing because readLines splits on "\n" only, so a
				// file with "\r\n" endings leaves a trailing "\r" on each line. The "#" test uses
				// the untrimmed line, so an indented "#" line starts a record.
				if (((items[j].trim()).length() != 0)
						&& !items[j].startsWith("#")) {

					Item i = null;

					if (items[j + 3].trim().equals("multiple")) {
						i = new Item((items[j].trim()), (items[j + 1].trim()),
								(Integer.parseInt(items[j + 2].trim())), true,
								true);
					} else if (items[j + 3].trim()
							.equals("multiple_unusable")) {
						i = new Item((items[j].trim()), (items[j + 1].trim()),
								(Integer.parseInt(items[j + 2].trim())), true,
								false);
					} else {
						i = new Item((items[j].trim()), (items[j + 1].trim()),
								(Integer.parseInt(items[j + 2].trim())), false,
								false);
					}

					final String[] costs = BitmapFont.splitToArray(",",
							items[j + 4].trim());
					// Holds up to five cost values, and missing ones stay 0. Only the first four
					// reach setCosts, and a sixth entry would index past the array.
					final int[] c = new int[5];
					int k = 0;
					while (k < costs.length) {
						c[k] = Integer.parseInt(costs[k].trim());
						k++;
					}

					i.setCosts(c[0], c[1], c[2], c[3]);
					shopItems.addElement(i);
					// A record spans five lines, and together with the ++j below the loop moves
					// six lines on, so the line right after each record is skipped unread. Blank
					// and "#" lines are recognised only where a record could start.
					j = j + 5;

				}
				++j;

			}

		}

	}

	/**
	 * 
	 * Load an image by filename
	 * 
	 */
	public static Image loadImage(final String filename) {

		// Load the image
		Image img = null;
		try {
			img = Image.createImage(filename);
		} catch (Exception e) {
			System.out.println("Unable to load image: " + filename);
		}
		// Returns null on failure; the drawing routines here treat a null background as none.
		return img;

	}

	/**
	 * 
	 * Read text from a file
	 * 
	 */
	public static String[] readLines(final String filename) {

		final StringBuffer s = new StringBuffer();
		try {
			InputStream inputStream = null;
			// A missing resource or a read error leaves the buffer empty or partial, and it is
			// still split and returned rather than failing.
			if ((inputStream = UiUtil.class.getResourceAsStream(
					filename)) != null) {
				int ch;
				while ((ch = inputStream.read()) != -1) {
					// Each byte becomes one char with no decoding, so only single-byte text reads
					// correctly; a multi-byte character turns into several chars.
					s.append((char) ch);
				}
				inputStream.close();
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		// Convert the stringbuffer to a string and break it up
		return BitmapFont.splitToArray("\n", s.toString());

	}

	/**
	 * 
	 * Draw a label in the bottom left corner
	 * 
	 */
	public static void drawLeftLabel(final Graphics g, final Canvas canvas,
			final String text) {

		// 3 pixels from the left edge, with the text's bottom 1 pixel above the screen edge.
		fontAliased.drawString(g, text, 3, canvas.getHeight()
				- fontAliased.getHeight() - 1);

	}

	/**
	 * 
	 * Draw a label in the bottom right corner
	 * 
	 */
	public static void drawRightLabel(final Graphics g, final Canvas canvas,
			final String text) {

		fontAliased.drawString(g, text, canvas.getWidth() - 3
				- fontAliased.stringWidth(text), canvas.getHeight()
				- fontAliased.getHeight() - 1);

	}

	/**
	 * 
	 * Draw an aligned panel with the specified size and location. The alignment
	 * parameter can combine any of the {@code Graphics}' constants for
	 * horizontal and vertical positioning.<br>
	 * <br>
	 * This routine will be used most often to display menus.
	 * 
	 * 
	 * @param g
	 *            Graphics context to draw on
	 * @param x0
	 *            x coordinate of dialog origin
	 * @param y0
	 *            y coordinate of dialog origin
	 * @param dialogWidth
	 *            Width of dialog
	 * @param dialogHeight
	 *            Height of dialog
	 * @param alignment
	 *            Options are any combination of the {@code Graphics} alignment
	 *            constants
	 * @param background
	 *            Image to tile the panel with, or null for a plain fill
	 */
	public static void drawAlignedPanel(final Graphics g, int x0, int y0,
			final int dialogWidth, final int dialogHeight,
			final int alignment, final Image background) {

		// Converts the anchor to the top-left corner. VCENTER wins over BOTTOM and HCENTER over
		// RIGHT; TOP, LEFT, BASELINE or no flag leave the origin as given. Halving rounds down, so
		// a height of 41 moves up 20.
		if ((alignment & Graphics.VCENTER) == Graphics.VCENTER) {
			y0 -= (dialogHeight >> 1);
		} else if ((alignment & Graphics.BOTTOM) == Graphics.BOTTOM) {
			y0 -= dialogHeight;
		}
		if ((alignment & Graphics.HCENTER) == Graphics.HCENTER) {
			x0 -= (dialogWidth >> 1);
		} else if ((alignment & Graphics.RIGHT) == Graphics.RIGHT) {
			x0 -= dialogWidth;
		}

		drawPanelFrame(g, x0, y0, dialogWidth, dialogHeight, background);

	}

	/**
	 * 
	 * Draw an aligned panel with the specified size and location. The alignment
	 * parameter can combine any of the {@code Graphics}' constants for
	 * horizontal and vertical positioning.<br>
	 * <br>
	 * This routine will be used most often to display menus.
	 * 
	 * 
	 * @param g
	 *            Graphics context to draw on
	 * @param x0
	 *            x coordinate of dialog origin
	 * @param y0
	 *            y coordinate of dialog origin
	 * @param dialogWidth
	 *            Width of dialog
	 * @param dialogHeight
	 *            Height of dialog
	 * @param alignment
	 *            Options are any combination of the {@code Graphics} alignment
	 *            constants
	 */
	public static void drawPanel(final Graphics g, final int x0, final int y0,
			final int dialogWidth, final int dialogHeight, final int alignment) {

		drawAlignedPanel(g, x0, y0, dialogWidth, dialogHeight, alignment, null);

	}

	/**
	 * 
	 * Draw anti-aliased dialog frame. This method looks rather complicated. In
	 * fact it is just the redrawn corners and borders. :)
	 * 
	 */
	private static void drawPanelFrame(final Graphics g, final int x0,
			final int y0, final int dialogWidth, final int dialogHeight,
			final Image background) {

		if (background != null) {

			// Get the current clip
			final int cx = g.getClipX();
			final int cy = g.getClipY();
			final int cw = g.getClipWidth();
			final int ch = g.getClipHeight();

			// Set the clip
			g.setClip(x0 + 2, y0 + 2, dialogWidth - 4, dialogHeight - 4);

			// Just tile the dialog with the background
			final int backgroundWidth = background.getWidth();
			final int backgroundHeight = background.getHeight();

			// Tile the screen with the dialog background
			for (int y = y0 + 2; y < (y0 + dialogHeight - 4); y += backgroundHeight) {
				for (int x = x0 + 2; x < (x0 + dialogWidth - 4); x += backgroundWidth) {
					g.drawImage(background, x, y, Graphics.TOP | Graphics.LEFT);
				}
			}

			g.setClip(cx, cy, cw, ch);

		} else {

			g.setColor(fillColor);
			g.fillRect(x0 + 2, y0 + 2, dialogWidth - 4, dialogHeight - 4);

		}

		// Edges go in black first, then the white bevels over them, then the corners, which redraw
		// the ends of both. The corner squares overlap when the width or height is 10 or less.
		g.setColor(0x000000);
		g.drawLine(x0 + 2, y0, x0 + dialogWidth - 4, y0);
		g.drawLine(x0, y0 + 2, x0, y0 + dialogHeight - 4);
		g.drawLine(x0 + dialogWidth - 1, y0 + 3, x0 + dialogWidth - 1, y0
				+ dialogHeight - 3);
		g.drawLine(x0 + dialogWidth - 2, y0 + 3, x0 + dialogWidth - 2, y0
				+ dialogHeight - 3);
		g.drawLine(x0 + 3, y0 + dialogHeight - 2, x0 + dialogWidth - 3, y0
				+ dialogHeight - 2);
		g.drawLine(x0 + 3, y0 + dialogHeight - 1, x0 + dialogWidth - 3, y0
				+ dialogHeight - 1);

		g.setColor(0xFFFFFF);
		for (int i = 1; i <= 3; ++i) {
			g.drawLine(x0 + 2, y0 + i, x0 + dialogWidth - 4, y0 + i);
			g.drawLine(x0 + i, y0 + 2, x0 + i, y0 + dialogHeight - 4);
		}

		g.setColor(0xFFFFFF);
		for (int i = 3; i <= 5; ++i) {
			g.drawLine(x0 + dialogWidth - i, y0 + 2, x0 + dialogWidth - i, y0
					+ dialogHeight - 4);
			g.drawLine(x0 + 3, y0 + dialogHeight - i, x0 + dialogWidth - 4, y0
					+ dialogHeight - i);
		}

		// Top left corner
		g.setColor(0x000000);
		g.drawLine(x0 + 1, y0 + 1, x0 + 2, y0 + 1);
		g.drawLine(x0 + 1, y0 + 1, x0 + 1, y0 + 2);
		g.setColor(0xFFFFFF);
		g.fillRect(x0 + 2, y0 + 2, 3, 3);

		// Top right corner
		g.setColor(0x000000);
		g.drawLine(x0 + dialogWidth - 4, y0 + 1, x0 + dialogWidth - 3, y0 + 1);
		g.drawLine(x0 + dialogWidth - 3, y0 + 2, x0 + dialogWidth - 2, y0 + 2);
		g.setColor(0xFFFFFF);
		g.fillRect(x0 + dialogWidth - 6, y0 + 2, 3, 3);

		// Bottom right corner
		g.setColor(0x000000);
		g.fillRect(x0 + dialogWidth - 4, y0 + dialogHeight - 4, 3, 3);
		g.setColor(0xFFFFFF);
		g.fillRect(x0 + dialogWidth - 6, y0 + dialogHeight - 6, 3, 3);

		// Bottom left corner
		g.setColor(0x000000);
		g.drawLine(x0 + 1, y0 + dialogHeight - 4, x0 + 1, y0 + dialogHeight - 3);
		g.drawLine(x0 + 2, y0 + dialogHeight - 3, x0 + 2, y0 + dialogHeight - 2);
		g.setColor(0xFFFFFF);
		g.fillRect(x0 + 2, y0 + dialogHeight - 6, 3, 3);

	}

	/**
	 * 
	 * Draw a vertical gradient from {@code color1} to {@code color2}
	 * 
	 */
	public static void drawGradient(final int color1, final int color2, final Graphics g, final int x0,
			final int y0, final int x1, final int height) {

		final int length = height;
		if (length == 0) {
			// nothing to draw, and no step to divide by
			return;
		}
		final int scale = 100;
		final int r1 = (color1 >> 16) & 0xff;
		final int g1 = (color1 >> 8) & 0xff;
		final int b1 = (color1) & 0xff;
		final int r2 = (color2 >> 16) & 0xff;
		final int g2 = (color2 >> 8) & 0xff;
		final int b2 = (color2) & 0xff;
		// Steps are fixed-point, scaled by 100 and truncated. For example, red 151 to 187 over 220
		// rows gives rs = 3600/220 = 16, so row 219 is 151 + 219*16/100 = 186, one short of the
		// end colour.
		final int rs = (r2 - r1) * scale / length;
		final int gs = (g2 - g1) * scale / length;
		final int bs = (b2 - b1) * scale / length;

		int j = 0;
		final int endY = y0 + length;
		// A negative height draws nothing. x1 is an end coordinate, not a width.
		for (int y = y0; y < endY; ++y) {
			g.setColor(r1 + (j * rs) / scale, g1 + (j * gs) / scale,
					b1 + (j * bs) / scale);
			g.drawLine(x0, y, x1, y);
			++j;
		}

	}

	/**
	 * 
	 * Draw the sky, the ground and the background image of the menu screens
	 * 
	 */
	public static void drawBackground(final Graphics g, final int width, final int height, final Image background) {

		// Sky covers rows 0 to horizonY and ground the rest, so a height below horizonY leaves no
		// ground. The black horizon line is drawn after both so neither gradient covers it.
		drawGradient(0x979083, 0xbbb19f, g, 0, 0, width, horizonY);
		drawGradient(0x737373, 0xcccccc, g, 0, horizonY, width, height - horizonY);
		g.setColor(0);
		g.drawLine(0, horizonY, width, horizonY);
		if (background != null) {
			// The image is right-aligned, with its bottom 27 pixels below the horizon.
			g.drawImage(background, width - background.getWidth(), horizonY + 27, Graphics.BOTTOM | Graphics.LEFT);
		}

	}

	/**
	 * 
	 * Draw a panel in the middle of the screen with the text wrapped and
	 * centred in it
	 * 
	 */
	public static void drawMessagePanel(final Graphics g, final int width, final int height, final String text) {

		drawPanel(g, (width - listWidth) >> 1, (height - listHeight) >> 1, listWidth, listHeight, Graphics.TOP | Graphics.LEFT);
		final String[] lines = BitmapFont.splitToArray("\n", fontThin.wrapText(text, listWidth - 20));
		// Centres the text block vertically, each line taking the font height plus 3 pixels.
		// Wrapping at listWidth - 20 keeps 10 pixels on each side.
		int y = (height - lines.length * (fontThin.getHeight() + 3)) >> 1;
		for (int i = 0; i < lines.length; i++) {
			fontThin.drawString(g, lines[i], (width - fontThin.stringWidth(lines[i])) >> 1, y);
			y += fontThin.getHeight() + 3;
		}

	}

	/**
	 * Plays a woodblock high sound
	 **/
	public static void playWoodblockHigh() {
		playSound("woodblock_high.mid", "audio/midi");
	}

	/**
	 * Plays a woodblock low sound
	 **/
	public static void playWoodblockLow() {
		playSound("woodblock_low.mid", "audio/midi");
	}

	/**
	 * Plays a woodblock high sound
	 **/
	public static void playWoodblockHighAgain() {
		playSound("woodblock_high.mid", "audio/midi");
	}

	/**
	 * 
	 * Plays a MIDI filename
	 * 
	 */
	public static void playMidi(final String filename) {
		// For example, "theme" plays "/sounds/theme.mid".
		playSound(filename + "." + midExtension, midMimeType, 1);

	}

	/**
	 * 
	 * Plays a sound file once
	 * 
	 */
	public static void playSound(final String filename, final String mimeType) {
		playSound(filename, mimeType, 1);
	}

	/**
	 * 
	 * Plays a sound file from the sound folder
	 * 
	 */
	public static void playSound(final String filename, final String mimeType,
			final int loops) {

		// With sound off nothing is played, and playback errors are logged and dropped so they
		// never reach the caller.
		if (!soundEnabled) {
			return;
		}
		try {
			System.out.println("Playing " + soundPath + filename + " ("
					+ mimeType + ")");
			soundPlayer.play(soundPath + filename, mimeType, loops);
		} catch (Exception e) {
			System.out.println("Unable to play " + filename);
		}

	}

	/**
	 * 
	 * Caches a MIDI filename
	 * 
	 */
	public static void cacheMidi(final String filename) {
		cacheSound(filename + "." + midExtension, midMimeType, 1);
	}

	/**
	 * 
	 * Caches a sound file from the sound folder
	 * 
	 */
	public static void cacheSound(final String filename,
			final String mimeType, final int loops) {

		// With sound off nothing is cached.
		if (!soundEnabled) {
			return;
		}
		try {
			soundPlayer.playImmediately(soundPath + filename, mimeType, loops);
		} catch (Exception e) {
			System.out.println("Unable to cache " + filename);
		}

	}

	/**
	 * Stops the sound player.
	 */
	public static void releaseSounds() {
		// Requires loadResources to have created soundPlayer.
		soundPlayer.stop();
	}

}
