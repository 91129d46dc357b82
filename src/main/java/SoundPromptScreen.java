/*
 * Full-screen canvas that asks whether to turn sound on. It draws a two-tone background, a centred
 * panel and the wrapped question, and labels the soft keys Yes and No. A key press sets
 * UiUtil.soundEnabled and hands control back to the game through startGameplay.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SoundPromptScreen extends Canvas {
	/**
	 * reference to the main game
	 */
	private MobilePet game = null;

	/**
	 * sound prompt constructor
	 * 
	 * @param gs
	 *               the main core
	 */
	public SoundPromptScreen(MobilePet gs) {
		super();
		
		setFullScreenMode(true);

		this.game = gs;
	}

	public void reset() {

	}

	public void releaseMemory() {
		System.gc();
	}

	/**
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public void paint(Graphics g) {
		setFullScreenMode(true);
		final int width = getWidth();
		final int height = getHeight();

		// clear the screen
		final int horizonY = UiUtil.horizonY;
		// The top band ends at horizonY and the lower band fills the rest of the height, with a
		// dividing line drawn on the horizon.
		UiUtil.drawGradient(0x979083, 0xbbb19f, g, 0, 0, width, horizonY);
		
		UiUtil.drawGradient(0x737373, 0xcccccc, g, 0, horizonY, width, height - horizonY);

		g.setColor(0);
		g.drawLine(0, horizonY, width, horizonY);
		
		// Anchored at BOTTOM|LEFT, so the image's bottom edge sits 27 pixels below the horizon and
		// its right edge touches the screen's right edge.
		if (UiUtil.defaultBackground != null) {
			// draw background image
			g.drawImage(UiUtil.defaultBackground,
					width - UiUtil.defaultBackground.getWidth(),
					horizonY + 27,
					Graphics.BOTTOM | Graphics.LEFT);
		}

		// draw panel to hold main select from
		UiUtil.drawPanel(g, (getWidth() - UiUtil.listWidth) / 2, (getHeight() - UiUtil.listHeight) / 2,
				UiUtil.listWidth,
				UiUtil.listHeight, Graphics.TOP | Graphics.LEFT);

		// draw soft command buttons
		UiUtil.drawRightLabel(g, this, GameStrings.noCommand);
		UiUtil.drawLeftLabel(g, this, GameStrings.yesCommand);

		// Wraps the prompt to 130 pixels, then splits it into lines on "\n".
		final String[] promptLines = BitmapFont.splitToArray("\n", UiUtil.fontThin.wrapText(GameStrings.soundPromptMessage,
				130));
		// Centres the text block using a line step of font height + 3; with 3 lines, font height
		// 12 and screen height 320, the block is 45 tall and yPos starts at 137.
		int yPos = (getHeight() - (promptLines.length * (UiUtil.fontThin.getHeight() + 3))) / 2;
		for (int i = 0; i < promptLines.length; i++) {
			UiUtil.fontThin.drawString(g, promptLines[i], (getWidth() - UiUtil.fontThin.stringWidth(promptLines[i])) / 2, yPos);
			yPos += (UiUtil.fontThin.getHeight() + 3);
		}
	}

	public void keyPressed(int keyCode) {
		if (UiUtil.isRightSoftKey(keyCode)) {
			// sound off
			UiUtil.soundEnabled = false;
			this.game.startGameplay();
		} else if (UiUtil.isLeftSoftKey(keyCode)) {
			// sound on
			UiUtil.soundEnabled = true;
			this.game.startGameplay();
		}
		// This check is separate from the soft-key check above, so FIRE or 5 also turns sound on,
		// and any other key, soft keys included, ends in a repaint.
		if (getGameAction(keyCode) == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
			// sound on
			UiUtil.soundEnabled = true;
			this.game.startGameplay();
		} else {
			repaint();
		}
	}
}
