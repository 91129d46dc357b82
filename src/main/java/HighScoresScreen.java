/*
 * Runs the Vote as a chain of key presses through the `next` method. The speaking judge starts at
 * -1 and steps through 0, 1 and 2, and each judge shows a comment chosen from one Sim stat. The
 * press after the last judge shows the idol's status page with four stat bars, and the press after
 * that goes back to judge 0. Nothing moves between key presses. The `render` method dereferences
 * `titleImage` and `judgeImages`, so `loadResources` must run before any frame is drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Vote: the idol in front of the three Rock Idol judges, their
 * comments on its stats, and More Info with the idol's status
 */
public class HighScoresScreen extends AnimatedCanvas
{
	private MobilePet midlet = null;
	private Sim sim = null;
	private Image judgeImages[] = new Image[3];
	private Image titleImage = null;

	// the judge speaking, -1 before the first one
	int judge = -1;
	/**
	 * When true, the status page takes the place of the judges.
	 */
	boolean showingInfo = false;

	// the comment or status shown
	String messageText = "";

	/**
	 * The width and height go to `AnimatedCanvas`; only the midlet and the Sim are kept.
	 */
	public HighScoresScreen(MobilePet midlet, Sim sim, WardrobeScreen wardrobe, int width, int height)
	{
		super(width, height);
		this.midlet = midlet;
		this.sim = sim;
	}

	public void loadResources()
	{
		for (int i = 0; i < judgeImages.length; i++)
			judgeImages[i] = UiUtil.loadImage("/games/results_judges/judge" + i + ".png");
		titleImage = UiUtil.loadImage("/games/results_title.png");
	}

	public void releaseResources()
	{
		for (int i = 0; i < judgeImages.length; i++)
			judgeImages[i] = null;
		titleImage = null;
		System.gc();
	}

	/**
	 * Returns to the state before the first judge speaks, so the next press starts at judge 0.
	 */
	public void reset()
	{
		judge = -1;
		showingInfo = false;
		messageText = "";
	}

	// the judge's comment on the stat it looks at, chosen in four bands
	private String comment(int judge)
	{
		// Judge 0 rates fitness, judge 1 stardom, and any other judge ego. Each stat is scaled to
		// 4 and passed through `band`, so it indexes one of four feedback strings.
		if (judge == 0)
			return GameStrings.rhythmFeedback[band(sim.fractionOfFitness(4))];
		else if (judge == 1)
			return GameStrings.starFeedback[band(sim.fractionOfStardom(4))];

		return GameStrings.egoFeedback[band(sim.fractionOfEgo(4))];
	}

	// a full stat counts in the top band
	private int band(int fraction)
	{
		// A fraction of 4 is clamped to 3, the last index of a four-entry feedback array.
		return fraction > 3 ? 3 : fraction;
	}

	private String info()
	{
		return GameStrings.nameLabel + " " + sim.getName() + "\n"
				+ GameStrings.ageLabel + " " + (sim.isBorn() ? sim.getElapsedText() : GameStrings.notAvailable) + "\n"
				+ GameStrings.genderLabel + " " + (sim.getGender() == 1 ? GameStrings.genderGirl : GameStrings.genderBoy);
	}

	/**
	 * Traces -1→0→1→2 with a comment each time. At 2 it switches to the info page and returns
	 * early, so the comment step is skipped. From the info page it goes back to 0.
	 */
	private void next()
	{
		UiUtil.playWoodblockHigh();
		if (showingInfo)
		{
			showingInfo = false;
			judge = 0;
		}
		else if (judge == judgeImages.length - 1)
		{
			showingInfo = true;
			messageText = info();
			return;
		}
		else
			judge++;

		messageText = comment(judge);
	}

	public void render(Graphics g, int width, int height)
	{
		UiUtil.drawBackground(g, width, height, UiUtil.defaultBackground);

		int panelX = (width - UiUtil.dialogWidth) >> 1;
		int panelY = (height - UiUtil.dialogHeight) >> 1;
		UiUtil.drawPanel(g, panelX, panelY, UiUtil.dialogWidth, UiUtil.dialogHeight, Graphics.TOP | Graphics.LEFT);
		// The title straddles the panel's top edge and is clamped to y ≥ 2. For example, panelY 40
		// and title height 30 give 40 − 15 + 7 = 32.
		int y = panelY - (titleImage.getHeight() >> 1) + 7;
		g.drawImage(titleImage, (width - titleImage.getWidth()) >> 1, y < 2 ? 2 : y, Graphics.TOP | Graphics.LEFT);
		y = panelY + (titleImage.getHeight() >> 1) + 15;

		if (showingInfo)
		{
			// The value `drawString` returns, multiplied by the line height, moves y below the
			// wrapped status text.
			y += UiUtil.fontThin.drawString(g, messageText, panelX + 15, y, -1, UiUtil.dialogWidth - 30) * UiUtil.fontThin.getHeight() + 10;

			String[] stats = { GameStrings.egoStat, GameStrings.rhythmStat, GameStrings.stardomStat, GameStrings.happinessStat };
			int barWidth = 70;
			// Each stat is scaled to the 70-pixel bar width, so its value is the fill width in
			// pixels.
			int[] levels = { sim.fractionOfEgo(barWidth), sim.fractionOfFitness(barWidth), sim.fractionOfStardom(barWidth), sim.fractionOfHappiness(barWidth) };
			for (int i = 0; i < stats.length; i++)
			{
				UiUtil.fontThin.drawString(g, stats[i], panelX + 15, y);
				g.setColor(0x000000);
				g.drawRect(panelX + 95, y + 2, barWidth, 8);
				g.setColor(0x576E72);
				g.fillRect(panelX + 96, y + 3, levels[i], 7);
				y += UiUtil.fontThin.getHeight() + 8;
			}

			UiUtil.drawLeftLabel(g, this, GameStrings.judgeCommand);
		}
		else
		{
			// the judges in a row, the one speaking raised
			int gap = (UiUtil.dialogWidth - 30) / judgeImages.length;
			for (int i = 0; i < judgeImages.length; i++)
				g.drawImage(judgeImages[i], panelX + 15 + i * gap, judge == i ? y - 5 : y, Graphics.TOP | Graphics.LEFT);

			// The height of the first judge image sets the row height for all three judges.
			y += judgeImages[0].getHeight() + 10;
			UiUtil.fontThin.drawString(g, messageText, panelX + 15, y, -1, UiUtil.dialogWidth - 30);

			// The left label reads Judge before anyone has spoken, More Info on the last judge,
			// and Next otherwise.
			UiUtil.drawLeftLabel(g, this, judge < 0 ? GameStrings.judgeCommand
					: judge == judgeImages.length - 1 ? GameStrings.moreInfoCommand : GameStrings.nextCommand);
		}

		UiUtil.drawRightLabel(g, this, GameStrings.backCommand);
	}

	public void update(int time)
	{
	}

	/**
	 * The left soft key, 5 and fire all advance. The right soft key leaves for the menu.
	 */
	public void keyPressed(int keyCode)
	{
		if (UiUtil.isLeftSoftKey(keyCode))
			next();
		else if (UiUtil.isRightSoftKey(keyCode))
		{
			UiUtil.playWoodblockLow();
			midlet.showMenu(0);
		}
		else if (keyCode == KEY_NUM5 || getGameAction(keyCode) == FIRE)
			next();
	}
}
