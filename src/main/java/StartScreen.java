/*
 * Shows the title image centred over a background set by the caller. Any key plays a sound and
 * moves on to the sound prompt.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The start screen shown after the first load: the game's title over the
 * background; any key goes on to the sound prompt
 */
public class StartScreen extends AnimatedCanvas
{
	private MobilePet midlet = null;
	private Image background = null;
	private Image titleImage = null;

	public StartScreen(MobilePet midlet, Sim sim, WardrobeScreen wardrobe, int width, int height)
	{
		super(width, height);
		this.midlet = midlet;
	}

	/**
	 * Set from outside and cleared by `releaseResources`.
	 */
	public void setBackground(Image background)
	{
		this.background = background;
	}

	public void loadResources()
	{
		titleImage = UiUtil.loadImage("/menu_title.png");
	}

	public void releaseResources()
	{
		titleImage = null;
		background = null;
		System.gc();
	}

	public void render(Graphics g, int width, int height)
	{
		UiUtil.drawBackground(g, width, height, background);

		// The title is skipped until `loadResources` has run.
		if (titleImage != null)
			g.drawImage(titleImage, (width - titleImage.getWidth()) >> 1, (height - titleImage.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);

		UiUtil.drawLeftLabel(g, this, GameStrings.continueCommand);
	}

	public void update(int time)
	{
	}

	public void keyPressed(int keyCode)
	{
		UiUtil.playWoodblockHigh();
		midlet.showSoundPrompt();
	}
}
