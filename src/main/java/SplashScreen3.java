/*
 * Shows a splash image centred on black for 3000 ms, counted from when its loop starts, then calls
 * the game's showSplash. Any key press calls showSplash at once. loadSplash must run before the
 * canvas is shown, and releaseSplash drops the image afterwards.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen3 extends AnimatedCanvas {

	/**
	 * the application
	 */
	private MobilePet game = null;
	/**
	 * for loading splash in
	 */
	private Image splashImage = null;

	/**
	 * the delay in ms
	 */
	private long delayMillis = 3000;
	/**
	 * when the splash was started
	 */
	private long startTime = -1;

	public SplashScreen3(MobilePet game) {
		super();
		this.game = game;
	}

	public void loadSplash() {
		this.splashImage = UiUtil.loadImage("/splash.png");
	}

	public void releaseSplash() {
		this.splashImage = null;
		System.gc();
	}

	public void render(Graphics g, int width, int height) {
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();

		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		// Dereferences splashImage, so loadSplash must have run first. ">> 1" halves the spare
		// space to centre the image.
		g.drawImage(this.splashImage, (width - this.splashImage.getWidth()) >> 1, (height - this.splashImage.getHeight()) >> 1, Graphics.TOP
				| Graphics.LEFT);
	}

	public void update(int gameTick) {
		// Once the delay has passed, this calls showSplash on every tick until the loop stops;
		// nothing here stops it.
		if ((System.currentTimeMillis() - this.startTime) > this.delayMillis) {
			this.game.showSplash();
		}
	}

	public void onStart() {
		this.startTime = System.currentTimeMillis();
	}

	public void onStop() {
	}

	public void keyPressed(int keyCode) {
		this.game.showSplash();
	}

}
