/*
 * Shows a splash image centred on black, then after five seconds of wall-clock time asks the
 * midlet for the exit screen, once. startTime is set by onStart, and update measures time from it.
 * The left soft key opens more games, but only when showMoreGamesOutro is set. The right soft key
 * goes to the exit screen early.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen2 extends AnimatedCanvas
{
	private MobilePet midlet = null;

	private Image splashImage;

	private long splashDuration = 5000;
	/**
	 * Stays -1 until onStart runs, so an update before onStart sees a huge elapsed time and
	 * finishes at once.
	 */
	private long startTime = -1;

	/**
	 * Latches after the timeout so showExitScreen is requested only once by update, and key
	 * presses are ignored from then on.
	 */
	private boolean finished = false;

	public SplashScreen2(MobilePet midlet)
	{
		this.midlet = midlet;
	}

	public void loadImages()
	{
		splashImage = UiUtil.loadImage("/splash.png");
	}

	public void render(Graphics g, int width, int height)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);

		if (splashImage != null)
			g.drawImage(splashImage, (width - splashImage.getWidth()) >> 1, (height - splashImage.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);

		g.setColor(0xffffff);

		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		if (midlet.showMoreGamesOutro)
			g.drawString(GameStrings.optionsMenuItems[GameStrings.moreGamesIndex], 5, height - 5, Graphics.BOTTOM | Graphics.LEFT);

		g.setFont(f);
		// Right-aligned by hand: the string's width plus a 5-pixel margin is subtracted from the
		// screen width.
		g.drawString(GameStrings.exitCommand, width - f.stringWidth(GameStrings.exitCommand) - 5, height - 5, Graphics.BOTTOM | Graphics.LEFT);
	}

	public void update(int elapsedMillis)
	{
		// Uses System.currentTimeMillis rather than elapsedMillis, so the five seconds count real
		// time even if frames are delayed.
		if (!finished && (System.currentTimeMillis() - startTime) > splashDuration)
		{
			finished = true;
			midlet.showExitScreen(false);
		}
	}

	public void onStart()
	{
		startTime = System.currentTimeMillis();
	}

	public void onStop()
	{
	}

	public void keyPressed(int keyCode)
	{
		if (finished)
		{
			return;
		}

		if (UiUtil.isLeftSoftKey(keyCode))
		{
			if (midlet.showMoreGamesOutro)
				midlet.showMoreGames();
		}
		else if (UiUtil.isRightSoftKey(keyCode))
			midlet.showExitScreen(false);
	}
}
