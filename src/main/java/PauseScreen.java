/*
 * Runs the Suitcase in three modes. Listing shows one owned kind of item at a time. Select on a
 * usable item opens a confirmation, and yes uses it and shows a message. The owned-kinds count is
 * read fresh on every render and key press, and the selection is clamped after a use. When nothing
 * is owned, only a message and Back are shown.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Suitcase: the items owned, and using one
 */
public class PauseScreen extends AnimatedCanvas
{
	private static final int LISTING = 0;
	private static final int CONFIRMING = 1;
	private static final int MESSAGE = 2;

	private MobilePet midlet = null;
	private Sim sim = null;
	private Image titleImage = null;

	/**
	 * A position among the owned kinds, from 0 to count − 1, not a shop index. `getOwnedIndex`
	 * converts it.
	 */
	int selection = 0;
	int mode = LISTING;
	String messageText = "";

	public PauseScreen(MobilePet midlet, Sim sim)
	{
		super();
		this.midlet = midlet;
		this.sim = sim;
	}

	public void loadResources()
	{
		titleImage = UiUtil.loadImage("/menu_title.png");
	}

	public void releaseResources()
	{
		titleImage = null;
		System.gc();
	}

	// opening the Suitcase starts at the top of the list
	public void setActive(boolean active)
	{
		if (active)
		{
			selection = 0;
			mode = LISTING;
		}
	}

	public void render(Graphics g, int width, int height)
	{
		UiUtil.drawBackground(g, width, height, UiUtil.defaultBackground);

		int count = sim.countOwnedKinds();

		// One message panel serves confirmation, message and an empty list. The labels are picked
		// by mode.
		if (mode != LISTING || count == 0)
		{
			UiUtil.drawMessagePanel(g, width, height, count == 0 && mode == LISTING ? GameStrings.noItemsMessage : messageText);
			// When the list is empty, the left label is blank because there is nothing to use.
			UiUtil.drawLeftLabel(g, this, mode == CONFIRMING ? GameStrings.yesCommand : mode == MESSAGE ? GameStrings.okCommand : "");
			UiUtil.drawRightLabel(g, this, mode == CONFIRMING ? GameStrings.noCommand : GameStrings.backCommand);
			return;
		}

		int panelX = (width - UiUtil.dialogWidth) >> 1;
		int panelY = (height - UiUtil.dialogHeight) >> 1;
		UiUtil.drawPanel(g, panelX, panelY, UiUtil.dialogWidth, UiUtil.dialogHeight, Graphics.TOP | Graphics.LEFT);
		int titleY = panelY - (titleImage.getHeight() >> 1);
		g.drawImage(titleImage, (width - titleImage.getWidth()) >> 1, titleY < 2 ? 2 : titleY, Graphics.TOP | Graphics.LEFT);
		UiUtil.fontAliased.drawString(g, GameStrings.suitcaseName, (width - UiUtil.fontAliased.stringWidth(GameStrings.suitcaseName)) >> 1, panelY + 20);

		Item item = sim.getOwnedItem(selection);
		int y = panelY + 50;
		UiUtil.fontAliased.drawString(g, item.name, (width - UiUtil.fontAliased.stringWidth(item.name)) >> 1, y);
		y += UiUtil.fontAliased.getHeight() + 8;
		y += UiUtil.fontThin.drawString(g, item.description, panelX + 15, y, -1, UiUtil.dialogWidth - 30) * UiUtil.fontThin.getHeight() + 8;
		// The count is looked up by shop index, converted from the list position.
		UiUtil.fontThin.drawString(g, GameStrings.quantityLabel + " " + sim.getOwnedCount(sim.getOwnedIndex(selection)), panelX + 15, y);

		if (item.usable)
			UiUtil.drawLeftLabel(g, this, GameStrings.useCommand);
		UiUtil.drawRightLabel(g, this, GameStrings.backCommand);
	}

	public void update(int time)
	{
	}

	public void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);
		boolean select = UiUtil.isLeftSoftKey(keyCode) || keyCode == KEY_NUM5 || action == FIRE;
		// Read on each press, so the OK after a use sees the count left afterwards.
		int count = sim.countOwnedKinds();

		if (mode == CONFIRMING)
		{
			if (select)
			{
				UiUtil.playWoodblockHigh();
				// The item is fetched before `useItem`, because the message needs the name of the
				// item that was used.
				Item item = sim.getOwnedItem(selection);
				sim.useItem(selection);
				messageText = GameStrings.format(item.multiple ? GameStrings.usedManyMessage : GameStrings.usedOneMessage, item.name);
				mode = MESSAGE;
			}
			else if (UiUtil.isRightSoftKey(keyCode))
			{
				UiUtil.playWoodblockLow();
				mode = LISTING;
			}
		}
		else if (mode == MESSAGE)
		{
			if (select)
			{
				// the list follows what is left
				if (selection >= count)
					selection = count == 0 ? 0 : count - 1;
				mode = LISTING;
			}
		}
		else if (UiUtil.isRightSoftKey(keyCode))
		{
			UiUtil.playWoodblockLow();
			midlet.showMenu(0);
		}
		else if (count == 0)
			return;
		else if (select)
		{
			Item item = sim.getOwnedItem(selection);
			// Items that are not usable cannot be selected for use.
			if (item.usable)
			{
				UiUtil.playWoodblockHigh();
				messageText = GameStrings.format(GameStrings.confirmUseMessage, item.name);
				mode = CONFIRMING;
			}
		}
		else if (keyCode == KEY_NUM2 || action == UP || keyCode == KEY_NUM4 || action == LEFT)
			selection = selection == 0 ? count - 1 : selection - 1;
		else if (keyCode == KEY_NUM8 || action == DOWN || keyCode == KEY_NUM6 || action == RIGHT)
			selection = selection == count - 1 ? 0 : selection + 1;
	}
}
