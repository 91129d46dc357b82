/*
 * Runs help as a topic list and a topic reader. `topicCount` drops the last title when the midlet
 * has no More Games URL. Select opens the chosen topic's text, wrapped to the panel. Up and down
 * scroll it one line at a time. Each render sets `overflow`, and `keyPressed` reads it to allow
 * scrolling down. The right soft key closes a topic, or leaves the list for the menu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Help: the list of help topics, and the text of the one chosen,
 * scrolled with up and down
 */
public class ShopScreen extends AnimatedCanvas
{
	private MobilePet midlet = null;
	private Image titleImage = null;
	private Image arrowsImage = null;

	int selection = 0;
	boolean showingTopic = false;
	int scroll = 0;
	/**
	 * Set only by `render`, so it reflects the frame last drawn.
	 */
	private boolean overflow = false;

	public ShopScreen(MobilePet midlet, Sim sim)
	{
		super();
		this.midlet = midlet;
	}

	public void loadResources()
	{
		titleImage = UiUtil.loadImage("/menu_title.png");
		arrowsImage = UiUtil.loadImage("/arrows_vert.png");
	}

	public void releaseResources()
	{
		titleImage = null;
		arrowsImage = null;
		System.gc();
	}

	/**
	 * Returning to the list also resets scrolling, so a topic always opens at its first line.
	 */
	public void setSelection(int selection)
	{
		this.selection = selection;
		showingTopic = false;
		scroll = 0;
	}

	// the More Games topic is there only when a More Games URL is set
	private int topicCount()
	{
		return midlet.moreGamesUrl != null ? GameStrings.helpTitles.length : GameStrings.helpTitles.length - 1;
	}

	public void render(Graphics g, int width, int height)
	{
		UiUtil.drawBackground(g, width, height, UiUtil.defaultBackground);

		int boxX = (width - UiUtil.listWidth) >> 1;
		int boxY = (height - UiUtil.listHeight) >> 1;

		if (showingTopic)
		{
			UiUtil.drawPanel(g, boxX, boxY, UiUtil.listWidth, UiUtil.listHeight, Graphics.TOP | Graphics.LEFT);
			String[] lines = BitmapFont.splitToArray("\n", UiUtil.fontThin.wrapText(GameStrings.helpTexts[selection], UiUtil.listWidth - 30));
			int y = boxY + 10;
			overflow = false;

			// Lines are drawn from the scroll offset. Drawing stops once y passes a bottom margin
			// of two line heights.
			for (int i = scroll; i < lines.length; i++)
			{
				UiUtil.fontThin.drawString(g, lines[i], boxX + 15, y);
				y += UiUtil.fontThin.getHeight();
				if (y > boxY + UiUtil.listHeight - (UiUtil.fontThin.getHeight() << 1))
				{
					// True only if lines remain after the one just drawn. For example, 20 lines
					// that stop at i = 9 leave more below.
					overflow = i < lines.length - 1;
					break;
				}
			}

			// The arrows appear whenever scrolling is possible in either direction.
			if (scroll > 0 || overflow)
				g.drawImage(arrowsImage, boxX + UiUtil.listWidth - arrowsImage.getWidth() + 3, boxY + (UiUtil.listHeight >> 1) - (arrowsImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			int panelX = (width - UiUtil.dialogWidth) >> 1;
			int panelY = (height - UiUtil.dialogHeight) >> 1;
			UiUtil.drawPanel(g, panelX, panelY, UiUtil.dialogWidth, UiUtil.dialogHeight, Graphics.TOP | Graphics.LEFT);
			int titleY = panelY - (titleImage.getHeight() >> 1);
			g.drawImage(titleImage, (width - titleImage.getWidth()) >> 1, titleY < 2 ? 2 : titleY, Graphics.TOP | Graphics.LEFT);

			int count = topicCount();
			// The start y centres `count * 15` pixels, while entries are drawn 17 apart.
			int y = (height - count * 15) >> 1;
			for (int i = 0; i < count; i++)
			{
				// The selected topic is drawn in the aliased font and the others in the disabled
				// font.
				BitmapFont font = i == selection ? UiUtil.fontAliased : UiUtil.fontDisabled;
				font.drawString(g, GameStrings.helpTitles[i], (width - font.stringWidth(GameStrings.helpTitles[i])) >> 1, y - 2);
				y += 17;
			}

			UiUtil.drawLeftLabel(g, this, GameStrings.selectCommand);
		}

		UiUtil.drawRightLabel(g, this, GameStrings.backCommand);
	}

	public void update(int time)
	{
	}

	public void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);

		if (UiUtil.isRightSoftKey(keyCode))
		{
			UiUtil.playWoodblockLow();
			if (showingTopic)
				setSelection(selection);
			else
				midlet.showMenu(10);
		}
		else if (showingTopic)
		{
			// Scrolling is bounded at the top and allowed downward only while the last frame had
			// more lines.
			if ((keyCode == KEY_NUM2 || action == UP) && scroll > 0)
				scroll--;
			else if ((keyCode == KEY_NUM8 || action == DOWN) && overflow)
				scroll++;
		}
		else if (UiUtil.isLeftSoftKey(keyCode) || keyCode == KEY_NUM5 || action == FIRE)
		{
			UiUtil.playWoodblockHigh();
			showingTopic = true;
		}
		else if (keyCode == KEY_NUM2 || action == UP)
			selection = selection == 0 ? topicCount() - 1 : selection - 1;
		else if (keyCode == KEY_NUM8 || action == DOWN)
			selection = selection == topicCount() - 1 ? 0 : selection + 1;
	}
}
