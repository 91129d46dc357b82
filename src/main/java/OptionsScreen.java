/*
 * Runs the shop in three modes. In browsing, left and right step through `UiUtil.shopItems`.
 * Select, when `canBuy` allows it, opens a confirmation. Yes calls `buy` and shows a message, and
 * OK returns to browsing. The selection index is also the key passed to the Sim for owned counts
 * and purchases. The right soft key cancels a confirmation, or leaves for the menu while browsing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * RockZone, the shop: browse the items and buy them with RockCredz
 */
public class OptionsScreen extends AnimatedCanvas
{
	private static final int BROWSING = 0;
	private static final int CONFIRMING = 1;
	private static final int MESSAGE = 2;

	private MobilePet midlet = null;
	private Sim sim = null;
	private Image moneyIcon = null;
	private Image arrowLeftImage = null;
	private Image arrowRightImage = null;

	/**
	 * Index into `UiUtil.shopItems`, passed unchanged to `getOwnedCount` and `buyItem`.
	 */
	int selection = 0;
	int mode = BROWSING;
	String messageText = "";

	public OptionsScreen(MobilePet midlet, Sim sim)
	{
		super();
		this.midlet = midlet;
		this.sim = sim;
	}

	public void loadResources()
	{
		moneyIcon = UiUtil.loadImage("/money.png");
		arrowLeftImage = UiUtil.loadImage("/arrow_left.png");
		arrowRightImage = UiUtil.loadImage("/arrow_right.png");
		// Every load starts in browsing mode, while the selected item is kept.
		mode = BROWSING;
	}

	public void releaseResources()
	{
		moneyIcon = null;
		arrowLeftImage = null;
		arrowRightImage = null;
		System.gc();
	}

	private Item selectedItem()
	{
		return (Item) UiUtil.shopItems.elementAt(selection);
	}

	// enough RockCredz, and an item that is not "multiple" is bought once
	private boolean canBuy()
	{
		Item item = selectedItem();
		// With a price of 50 and 40 RockCredz the check fails. A non-multiple item already owned
		// once also fails, whatever the money.
		return sim.getMoney() >= item.price && (item.multiple || sim.getOwnedCount(selection) == 0);
	}

	private void buy()
	{
		Item item = selectedItem();
		// The Sim gets the shop index and the price.
		sim.buyItem(selection, item.price);

		// Usable items only get a message here. Their boosts are not applied at purchase.
		if (item.usable)
			messageText = GameStrings.format(item.multiple ? GameStrings.addedManyMessage : GameStrings.addedOneMessage, item.name);
		else
		{
			// takes effect at once
			sim.addStardom(item.stardomBoost);
			sim.addEgo(item.egoBoost);
			sim.addHappiness(item.happinessBoost);
			sim.addFitness(item.fitnessBoost);
			messageText = GameStrings.format(item.multiple ? GameStrings.usedManyMessage : GameStrings.usedOneMessage, item.name);
		}

		mode = MESSAGE;
	}

	public void render(Graphics g, int width, int height)
	{
		UiUtil.drawBackground(g, width, height, UiUtil.defaultBackground);

		// Confirmation and message modes draw only a message panel over the background.
		if (mode == CONFIRMING)
		{
			UiUtil.drawMessagePanel(g, width, height, messageText);
			UiUtil.drawLeftLabel(g, this, GameStrings.yesCommand);
			UiUtil.drawRightLabel(g, this, GameStrings.noCommand);
			return;
		}
		else if (mode == MESSAGE)
		{
			UiUtil.drawMessagePanel(g, width, height, messageText);
			UiUtil.drawLeftLabel(g, this, GameStrings.okCommand);
			return;
		}

		Item item = selectedItem();
		int panelX = (width - UiUtil.dialogWidth) >> 1;
		int panelY = (height - UiUtil.dialogHeight) >> 1;
		UiUtil.drawPanel(g, panelX, panelY, UiUtil.dialogWidth, UiUtil.dialogHeight, Graphics.TOP | Graphics.LEFT);
		// A second, smaller panel at y = 6 holds the shop name above the dialog.
		UiUtil.drawPanel(g, (width - UiUtil.panelWidth) >> 1, 6, UiUtil.panelWidth, UiUtil.panelHeight, Graphics.TOP | Graphics.LEFT);
		UiUtil.fontAliased.drawString(g, GameStrings.shopName, (width - UiUtil.fontAliased.stringWidth(GameStrings.shopName)) >> 1, 16);

		int y = panelY + 12;
		UiUtil.fontAliased.drawString(g, item.name, (width - UiUtil.fontAliased.stringWidth(item.name)) >> 1, y);
		g.drawImage(arrowLeftImage, panelX + 8, y, Graphics.TOP | Graphics.LEFT);
		g.drawImage(arrowRightImage, panelX + UiUtil.dialogWidth - arrowRightImage.getWidth() - 8, y, Graphics.TOP | Graphics.LEFT);
		y += UiUtil.fontAliased.getHeight() + 8;

		y += UiUtil.fontThin.drawString(g, item.description, panelX + 15, y, -1, UiUtil.dialogWidth - 30) * UiUtil.fontThin.getHeight() + 8;

		String cost = GameStrings.costLabel + " " + item.price + " " + GameStrings.currencyName;
		UiUtil.fontThin.drawString(g, cost, panelX + 15, y);
		g.drawImage(moneyIcon, panelX + 20 + UiUtil.fontThin.stringWidth(cost), y, Graphics.TOP | Graphics.LEFT);
		y += UiUtil.fontThin.getHeight() + 3;
		UiUtil.fontThin.drawString(g, GameStrings.format(GameStrings.ownedCountLabel, Integer.toString(sim.getOwnedCount(selection))), panelX + 15, y);

		// The balance line is pinned near the bottom of the dialog, whatever the description's
		// length.
		y = panelY + UiUtil.dialogHeight - UiUtil.fontThin.getHeight() - 12;
		String money = GameStrings.youHaveLabel + " " + sim.getMoney() + " " + GameStrings.currencyName;
		UiUtil.fontThin.drawString(g, money, panelX + 15, y);

		// The Buy label appears under the same check `keyPressed` uses, so a press with no label
		// does nothing.
		if (canBuy())
			UiUtil.drawLeftLabel(g, this, GameStrings.buyCommand);
		UiUtil.drawRightLabel(g, this, GameStrings.backCommand);
	}

	public void update(int time)
	{
	}

	public void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);
		// The left soft key, 5 and fire all count as select in every mode.
		boolean select = UiUtil.isLeftSoftKey(keyCode) || keyCode == KEY_NUM5 || action == FIRE;

		if (mode == CONFIRMING)
		{
			if (select)
			{
				UiUtil.playWoodblockHigh();
				buy();
			}
			else if (UiUtil.isRightSoftKey(keyCode))
			{
				UiUtil.playWoodblockLow();
				mode = BROWSING;
			}
		}
		else if (mode == MESSAGE)
		{
			// A message is dismissed only by select; other keys are ignored.
			if (select)
				mode = BROWSING;
		}
		else if (UiUtil.isRightSoftKey(keyCode))
		{
			UiUtil.playWoodblockLow();
			midlet.showMenu(0);
		}
		else if (select)
		{
			// `canBuy` is checked again here, since the balance or owned count may differ from
			// when the frame was drawn.
			if (canBuy())
			{
				UiUtil.playWoodblockHigh();
				messageText = GameStrings.formatTwo(GameStrings.confirmBuyMessage, selectedItem().name,
						selectedItem().price + " " + GameStrings.currencyName);
				mode = CONFIRMING;
			}
		}
		else if (keyCode == KEY_NUM4 || action == LEFT)
		{
			UiUtil.playSound("click.mid", "audio/midi");
			// Wraps left. With 5 items, selection 0 becomes 4.
			selection = selection == 0 ? UiUtil.shopItems.size() - 1 : selection - 1;
		}
		else if (keyCode == KEY_NUM6 || action == RIGHT)
		{
			UiUtil.playSound("click.mid", "audio/midi");
			// Wraps right. With 5 items, selection 4 becomes 0.
			selection = selection == UiUtil.shopItems.size() - 1 ? 0 : selection + 1;
		}
	}
}
