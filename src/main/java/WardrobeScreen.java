/*
 * Runs a dress-up mini-game where the player picks a hat, hair, top, bottoms and shoes for an
 * avatar. The screen moves from an intro message to dressing, where swaying hands mark the
 * selected slot, and then to a results panel. currentLook holds one item index per slot;
 * changeItem steps an index and reloads that slot's image, and drawAvatar layers the images using
 * per-item offset tables. The look is saved to the "clobber" record and read back in the
 * constructor. submitLook compares the look against the snapshot taken in loadImages to decide
 * whether the player earns money and party points.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WardrobeScreen extends AnimatedCanvas
{
	private MobilePet midlet = null;

	private Sim playerData = null;

	private boolean exitPending = false;

	/**
	 * State codes for the screen; keyPressed returns from STATE_MESSAGE to previousState on FIRE
	 * or key 5, and render treats any state other than intro or dress as the results panel.
	 */
	private static int STATE_INTRO = 0;
	private static int STATE_DRESS = 1;
	private static int STATE_RESULTS = 2;
	private static int STATE_MESSAGE = 3;
	private int state = STATE_INTRO;
	private boolean creating = false;

	/**
	 * The state restored when leaving STATE_MESSAGE; reset sets it to the intro state as well.
	 */
	private int previousState = state;

	/**
	 * Index into GameStrings.praiseMessages, set by submitLook; the results panel reads it
	 * unguarded, so the results state must be reached through submitLook.
	 */
	private int resultIndex = -1;

	private Image greenUp;
	private Image redUp;
	private Image statSame;
	private Image greenDown;
	private Image redDown;
	private Image moneyIcon;

	private Image handLeft;
	private Image handRight;

	/**
	 * reset sets this to 40; it is the base inset of both hands from the screen edges.
	 */
	private int handOffset = 0;
	/**
	 * Oscillates between 0 and 10 in steps of 2 in update, moving both hands toward the centre and
	 * back.
	 */
	private int handSway = 0;
	private boolean swayingOut = true;
	/**
	 * Vertical hand position for each slot, indexed by selectedSlot.
	 */
	private int handY[] = { 60, 85, 190, 230, 265 };

	private Image backgroundImage;
	private Image baseBody;
	private Image baseHead;
	private Image mouthHappy;
	private Image eyesClosed;
	private Image eyesOpen;
	private Image resultsTitle;
	private boolean blinking = false;

	private int selectedSlot = 0; // hat=0, hair=1, top=2, bottoms=3, shoes=4

	public static final int poseOffsets[][] = { { 0, 0 }, { 0, 0 }, { 49, 148 }, { 74, 200 }, { 0, 0 } };
	/**
	 * Each row is the x,y offset of one item image from the avatar origin, with the row index
	 * equal to the item index; row counts match optionCounts per slot.
	 */
	public static final int hatOffsets[][] = { { 40, 25 }, { 20, 15 }, { 40, 20 }, { 21, 68 }, { 20, -20 }, { 15, 15 }, { 25, 25 } };
	/**
	 * The y values are used with a BOTTOM anchor, so they give the bottom edge of the shoe image.
	 */
	public static final int shoeOffsets[][] = { { 38, 272 }, { 43, 276 }, { 43, 275 }, { 42, 276 }, { 42, 278 }, { 42, 278 }, { 43, 278 } };
	public static final int topOffsets[][] = { { 52, 156 }, { 57, 161 }, { 45, 152 }, { 41, 160 }, { 41, 157 }, { 47, 155 }, { 42, 155 }, { 52, 155 }, { 45, 154 }, { 57, 159 }, { 57, 159 }, { 57, 162 }, { 47, 156 } };
	public static final int bottomOffsets[][] = { { 54, 198 }, { 42, 200 }, { 54, 203 }, { 55, 204 }, { 55, 202 }, { 52, 200 }, { 52, 204 }, { 52, 204 }, { 54, 204 }, { 52, 202 }, { 54, 203 },
			{ 52, 203 }, { 57, 204 }, { 52, 204 } };
	public static final int hairOffsets[][] = { { 25, 42 }, { 19, 30 }, { 19, 30 }, { -12, -23 }, { 25, 33 }, { 20, 35 }, { 20, 35 }, { -7, 13 }, { 15, 30 }, { 15, 30 }, { 15, 30 }, { 63, -10 },
			{ 63, -10 }, { 63, -10 }, { 14, 16 }, { 18, 36 }, { 16, 34 } };
	public static final int hairBackOffsets[][] = { { 0, 35 }, { 0, 0 }, { 0, 0 }, { -2, 108 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
			{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
	/**
	 * Indexed by hair item (17 entries, matching optionCounts[1]); changeItem uses it to skip hair
	 * that does not suit the player's gender.
	 */
	public static final int genderRequirement[] = { 0, 0, 0, 2, 1, 1, 1, 0, 2, 2, 2, 2, 2, 2, 1, 0, 1 };

	public static final int bodyOffset[] = { -1 + 46, 148 };
	public static final int headOffset[] = { -1 + 19, 40 };
	/**
	 * Derived from the head position: with headOffset {18, 40}, the eyes sit at {34, 82} and the
	 * mouth at {40, 62} relative to the avatar origin.
	 */
	public static final int eyesOffset[] = { headOffset[0] + 16, headOffset[1] + 42 };
	public static final int mouthOffset[] = { headOffset[0] + 22, headOffset[1] + 22 };

	/**
	 * Holds the first int of the saved record, which toByteArray writes as 0 for gender 1 and 1
	 * otherwise.
	 */
	private int savedVersion = 0;
	/**
	 * Default look. The constructor then sets the hair to 8 or 4 by gender, and a saved record, if
	 * present, replaces every slot.
	 */
	private int currentLook[] = { -1, 0, 7, 0, 1 }; // hat, hair, top, bottoms, shoes
	/**
	 * Baseline copied from currentLook in loadImages; isLookUnchanged compares against it to
	 * decide whether the player chose anything new.
	 */
	private int lookSnapshot[] = { -1, 0, 7, 0, 1 };

	/**
	 * Set by submitLook; while true, the results panel shows "Nothing New!", zero money and
	 * unchanged stat icons.
	 */
	private boolean nothingNew = true;

	/**
	 * Number of items per slot. Index -1 ("none") exists only for the hat slot and is not counted
	 * here.
	 */
	private static final int optionCounts[] = { 7, 17, 13, 14, 7 };

	private Image topImage;
	private Image bottomImage;
	private Image shoeImage;
	private Image hatImage;
	private Image hairFrontImage;
	private Image hairBackImage;
	private Image judgeImages[] = new Image[3];
	/**
	 * After the loop in loadImages, these hold the size of the last judge image loaded.
	 */
	private int judgeWidth = 0;
	private int judgeHeight = 0;
	/**
	 * When this is null, drawAvatar draws a filled ellipse instead of the shadow image.
	 */
	private Image shadowImage = null;

	public WardrobeScreen(MobilePet midlet, Sim playerData, int width, int height)
	{
		super(width, height);
		this.midlet = midlet;
		this.playerData = playerData;
		// Default hair is chosen by gender before loadSavedLook, so a saved look overrides it.
		if (this.playerData.getGender() == 1)
			currentLook[1] = 8;
		else
			currentLook[1] = 4;
		loadSavedLook();
	}

	public void loadImages()
	{
		backgroundImage = UiUtil.loadImage("/games/wardrobe/bg.png");
		baseBody = UiUtil.loadImage("/games/wardrobe/base_body.png");
		baseHead = UiUtil.loadImage("/games/wardrobe/base_head.png");
		eyesOpen = UiUtil.loadImage("/games/wardrobe/eyes_" + playerData.getGenderName() + ".png");
		eyesClosed = UiUtil.loadImage("/games/wardrobe/eyes_closed.png");
		mouthHappy = UiUtil.loadImage("/games/wardrobe/mouth_happy.png");
		// File names come from the current item indices. With no hat (-1), the hat file name
		// contains "-1", but drawAvatar never draws the hat while the index is negative.
		topImage = UiUtil.loadImage("/games/wardrobe/top" + currentLook[2] + ".png");
		bottomImage = UiUtil.loadImage("/games/wardrobe/bottoms" + currentLook[3] + ".png");
		shoeImage = UiUtil.loadImage("/games/wardrobe/shoes" + currentLook[4] + ".png");
		hatImage = UiUtil.loadImage("/games/wardrobe/hat" + currentLook[0] + ".png");
		hairFrontImage = UiUtil.loadImage("/games/wardrobe/hair" + currentLook[1] + "a.png");
		hairBackImage = UiUtil.loadImage("/games/wardrobe/hair" + currentLook[1] + "b.png");
		greenUp = UiUtil.loadImage("/games/green_up.png");
		greenDown = UiUtil.loadImage("/games/green_down.png");
		redUp = UiUtil.loadImage("/games/red_up.png");
		redDown = UiUtil.loadImage("/games/red_down.png");
		moneyIcon = UiUtil.loadImage("/money.png");
		handLeft = UiUtil.loadImage("/games/hand_l.png");
		handRight = UiUtil.loadImage("/games/hand_r.png");
		resultsTitle = UiUtil.loadImage("/games/results_title.png");
		statSame = UiUtil.loadImage("/games/stat_same.png");
		// The snapshot is taken at image-load time, so each visit's baseline is the look the
		// player arrived with.
		for (int i = 0; i < currentLook.length; i++)
			lookSnapshot[i] = currentLook[i];
		for (int i = 0; i < judgeImages.length; i++)
		{
			judgeImages[i] = UiUtil.loadImage("/games/results_judges/judge" + i + ".png");
			judgeWidth = judgeImages[i].getWidth();
			judgeHeight = judgeImages[i].getHeight();
		}
		shadowImage = UiUtil.loadImage("/games/wardrobe/wardrobe_shadow.png");
		// Preloads the sound that submitLook plays when the look has changed.
		UiUtil.cacheMidi("oooh");
	}

	public void setCreating(boolean creating)
	{
		this.creating = creating;
	}

	/**
	 * Drops every image reference and requests garbage collection; loadImages must run again
	 * before render, since several images are drawn without null checks.
	 */
	public void releaseImages()
	{
		backgroundImage = null;
		resultsTitle = null;
		eyesClosed = null;
		eyesOpen = null;
		baseHead = null;
		mouthHappy = null;
		baseBody = null;
		hairBackImage = null;
		hairFrontImage = null;
		hatImage = null;
		shoeImage = null;
		bottomImage = null;
		topImage = null;
		greenUp = null;
		greenDown = null;
		redUp = null;
		redDown = null;
		statSame = null;
		moneyIcon = null;
		handLeft = null;
		handRight = null;
		for (int i = 0; i < judgeImages.length; i++)
			judgeImages[i] = null;
		shadowImage = null;
		System.gc();
	}

	/**
	 * Compares element by element, returning false at the first slot that differs from the
	 * snapshot.
	 */
	private boolean isLookUnchanged()
	{
		for (int i = 0; i < currentLook.length; i++)
		{
			if (currentLook[i] != lookSnapshot[i])
				return false;
		}

		return true;
	}

	/**
	 * Returns to the intro with the first slot selected and the hands restarted. It does not
	 * change the look, the creating flag or the result fields.
	 */
	public void reset()
	{
		exitPending = false;
		state = STATE_INTRO;
		previousState = state;
		selectedSlot = 0;
		handOffset = 40;
		handSway = 0;
		swayingOut = true;
	}

	public void render(Graphics g, int width, int height)
	{
		// The gradient is painted first so it shows wherever the background image is transparent
		// or smaller than the screen.
		UiUtil.drawGradient(0xfff7e4, 0xfae5a5, g, 0, 0, width, height);

		g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		if (state == STATE_INTRO)
		{
			drawAvatar(g, width, height);
			String message;
			if (creating)
				message = "Create your image below and be sure to pick out some cool new threads to wear. You can choose new clothes at any time by visiting the Wardrobe!";
			else
				message = "Pick out a new look for when you next go out on tour.\n\nSelect a combination to gain experience and RockCredz!";
			drawMessage(g, width, height, message);

			int titleX = (width - UiUtil.panelWidth) >> 1;
			// Puts the title panel directly above the centred list panel that drawMessage draws.
			int titleY = ((height - UiUtil.listHeight) >> 1) - UiUtil.panelHeight;

			UiUtil.drawPanel(g, titleX, titleY, UiUtil.panelWidth, UiUtil.panelHeight, Graphics.TOP | Graphics.LEFT);
			UiUtil.fontAliased.drawString(g, "Idol Wardrobe", ((width - UiUtil.fontAliased.stringWidth("Idol Wardrobe")) >> 1), titleY + 10);

			// The menu label appears only when not creating, matching the right soft key handling
			// in keyPressed.
			if (!this.creating)
				UiUtil.drawRightLabel(g, this, GameStrings.menuCommand);
			UiUtil.drawLeftLabel(g, this, GameStrings.continueCommand);
		}
		else if (state == STATE_DRESS)
		{
			drawAvatar(g, width, height);

			UiUtil.drawLeftLabel(g, this, GameStrings.okCommand);
			// The hands mirror each other: a growing handSway moves the left hand right and the
			// right hand left, both at the height of the selected slot.
			g.drawImage(handLeft, handOffset + handSway, handY[selectedSlot], Graphics.TOP | Graphics.LEFT);
			g.drawImage(handRight, width - handOffset - handRight.getWidth() - handSway, handY[selectedSlot], Graphics.TOP | Graphics.LEFT);

			UiUtil.drawPanel(g, (width - UiUtil.panelWidth) >> 1, 6, UiUtil.panelWidth, UiUtil.panelHeight, Graphics.TOP | Graphics.LEFT);

			// A negative index (no hat) has no entry in clothingItems, so the slot's empty name is
			// shown instead.
			if (currentLook[selectedSlot] >= 0)
			{
				UiUtil.fontAliased.drawString(g, GameStrings.clothingItems[selectedSlot][currentLook[selectedSlot]], ((width - UiUtil.fontAliased
						.stringWidth(GameStrings.clothingItems[selectedSlot][currentLook[selectedSlot]])) >> 1), 16);
			}
			else
			{
				UiUtil.fontAliased.drawString(g, GameStrings.emptySlotNames[selectedSlot], ((width - UiUtil.fontAliased
						.stringWidth(GameStrings.emptySlotNames[selectedSlot])) >> 1), 16);
			}
		}
		else
		{
			drawAvatar(g, width, height);

			int buttonPadLeft = (width - UiUtil.dialogWidth) >> 1;
			int buttonPadTop = (height - UiUtil.dialogHeight) >> 1;
			UiUtil.drawPanel(g, buttonPadLeft, buttonPadTop, UiUtil.dialogWidth, UiUtil.dialogHeight, Graphics.TOP | Graphics.LEFT);
			// The title image straddles the top edge of the dialog by half its height, clamped so
			// it never starts above y = 2.
			int statsY = buttonPadTop - (resultsTitle.getHeight() >> 1) + 7;
			if (statsY < 2)
				statsY = 2;
			g.drawImage(resultsTitle, (width - resultsTitle.getWidth()) >> 1, statsY, Graphics.TOP | Graphics.LEFT);

			statsY = buttonPadTop + (resultsTitle.getHeight() >> 1) + 15;
			// Indents the text column by 60 pixels, leaving room for the judge images drawn to its
			// left.
			buttonPadLeft += 60;

			String message = GameStrings.praiseMessages[resultIndex];
			// Message 5 is swapped for a gendered variant when gender is 1, and nothingNew
			// overrides any message.
			if (resultIndex == 5 && playerData.getGender() == 1)
				message = "Rockeress!!";
			if (nothingNew)
				message = "Nothing New!";

			UiUtil.fontThin.drawString(g, message, (this.getWidth() - UiUtil.fontThin.stringWidth(message)) >> 1, statsY);
			statsY += UiUtil.fontThin.getHeight() + 15;

			int rightPad = 65;
			int gapSize = -3;
			int bubbleSpace = 20;
			int bubblePad = -5;
			int judgePad = -15;

			UiUtil.fontThin.drawString(g, GameStrings.currencyName, buttonPadLeft + bubblePad, statsY);
			g.drawImage(moneyIcon, buttonPadLeft + rightPad + bubblePad, statsY, Graphics.TOP | Graphics.LEFT);

			// The amounts shown here mirror the addMoney values in submitLook, 0 or 25, and must
			// be kept in step with them.
			if (nothingNew)
				UiUtil.fontThin.drawString(g, "0", buttonPadLeft + rightPad + moneyIcon.getWidth() + 3 + bubblePad, statsY);
			else
				UiUtil.fontThin.drawString(g, "25", buttonPadLeft + rightPad + moneyIcon.getWidth() + 3 + bubblePad, statsY);
			statsY += UiUtil.fontThin.getHeight() + bubbleSpace;

			// Each judge image is right-aligned 15 pixels left of the text column and vertically
			// centred on the text line. For example, a 40-pixel image beside 12-pixel text starts
			// 14 pixels above the line.
			g.drawImage(judgeImages[0], buttonPadLeft - judgeImages[0].getWidth() + judgePad, statsY - ((judgeImages[0].getHeight() - UiUtil.fontThin
					.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
			UiUtil.fontThin.drawString(g, GameStrings.rhythmStat, buttonPadLeft, statsY);
			// A changed look shows red down for rhythm and green up for happiness and ego; an
			// unchanged look shows the same-stat icon for all three.
			if (nothingNew)
				g.drawImage(statSame, buttonPadLeft + rightPad, statsY + gapSize, Graphics.TOP | Graphics.LEFT);
			else
				g.drawImage(redDown, buttonPadLeft + rightPad, statsY + gapSize, Graphics.TOP | Graphics.LEFT);

			statsY += UiUtil.fontThin.getHeight() + bubbleSpace;

			g.drawImage(judgeImages[1], buttonPadLeft - judgeImages[1].getWidth() + judgePad, statsY - ((judgeImages[1].getHeight() - UiUtil.fontThin
					.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
			UiUtil.fontThin.drawString(g, GameStrings.happinessStat, buttonPadLeft, statsY);
			if (nothingNew)
				g.drawImage(statSame, buttonPadLeft + rightPad, statsY + gapSize, Graphics.TOP | Graphics.LEFT);
			else
				g.drawImage(greenUp, buttonPadLeft + rightPad, statsY + gapSize, Graphics.TOP | Graphics.LEFT);

			statsY += UiUtil.fontThin.getHeight() + bubbleSpace;

			g.drawImage(judgeImages[2], buttonPadLeft - judgeImages[2].getWidth() + judgePad, statsY - ((judgeImages[2].getHeight() - UiUtil.fontThin
					.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
			UiUtil.fontThin.drawString(g, GameStrings.egoStat, buttonPadLeft, statsY);
			if (nothingNew)
				g.drawImage(statSame, buttonPadLeft + rightPad, statsY + gapSize, Graphics.TOP | Graphics.LEFT);
			else
				g.drawImage(greenUp, buttonPadLeft + rightPad, statsY + gapSize, Graphics.TOP | Graphics.LEFT);
			statsY += UiUtil.fontThin.getHeight() + bubbleSpace;

			UiUtil.drawLeftLabel(g, this, GameStrings.continueCommand);
		}
	}

	/**
	 * Draws the centred list panel, wraps the text to 130 pixels, splits it on newlines, and
	 * centres the block vertically with 2 pixels of leading. For example, 5 lines of 12-pixel text
	 * make a 70-pixel block starting at (height - 70) / 2.
	 */
	private void drawMessage(Graphics g, int width, int height, String str)
	{
		UiUtil.drawPanel(g, (width - UiUtil.listWidth) >> 1, (height - UiUtil.listHeight) >> 1, UiUtil.listWidth, UiUtil.listHeight, Graphics.TOP
				| Graphics.LEFT);
		String[] lines = BitmapFont.splitToArray("\n", UiUtil.fontThin.wrapText(str, 130));
		int yPos = (height - ((UiUtil.fontThin.getHeight() + 2) * lines.length)) >> 1;
		for (int i = 0; i < lines.length; i++)
		{
			UiUtil.fontThin.drawString(g, lines[i], (width - UiUtil.fontThin.stringWidth(lines[i])) >> 1, yPos);
			yPos += UiUtil.fontThin.getHeight() + 2;
		}
	}

	public void drawAvatar(Graphics g, int width, int height)
	{
		// Centres a box made of the body width plus twice the body's x offset. For example, with a
		// 60-pixel body and an offset of 45, that box is 150 pixels wide and posX is (width - 150)
		// / 2.
		int posX = (width - (baseBody.getWidth() + (bodyOffset[0] * 2))) >> 1;
		int posY = 20;

		if (shadowImage == null)
		{

			g.setColor(0xb0b08d);
			// The shadow is centred under the shoe line of shoe 0, whatever shoes are worn.
			g.fillArc(((width - UiUtil.shadowWidth) >> 1), posY + shoeOffsets[0][1] - UiUtil.shadowHeight, UiUtil.shadowWidth, UiUtil.shadowHeight, 0, 360);
		}
		else
			g.drawImage(shadowImage, (width - shadowImage.getWidth()) >> 1, posY + shoeOffsets[0][1] - (shadowImage.getHeight() >> 1), Graphics.TOP
					| Graphics.LEFT);

		// Layers are drawn back to front: shadow, back hair, body, shoes, bottoms, top, head,
		// eyes, mouth, front hair, hat.
		if (currentLook[1] >= 0)
		{
			int id = currentLook[1];
			if (hairBackImage != null)
				g.drawImage(hairBackImage, posX + hairBackOffsets[id][0], posY + hairBackOffsets[id][1], Graphics.TOP | Graphics.LEFT);
		}

		g.drawImage(baseBody, posX + bodyOffset[0], posY + bodyOffset[1], Graphics.TOP | Graphics.LEFT);

		if (currentLook[4] >= 0 && shoeImage != null)
		{
			int id = currentLook[4];
			g.drawImage(shoeImage, posX + shoeOffsets[id][0], posY + shoeOffsets[id][1], Graphics.BOTTOM | Graphics.LEFT);
		}

		if (currentLook[3] >= 0 && bottomImage != null)
		{
			int id = currentLook[3];
			g.drawImage(bottomImage, posX + bottomOffsets[id][0], posY + bottomOffsets[id][1], Graphics.TOP | Graphics.LEFT);
		}

		// Shoes 2 with bottoms 12 are drawn a second time so the shoes sit over those bottoms
		// instead of under them.
		if (currentLook[4] == 2 && currentLook[3] == 12 && shoeImage != null && bottomImage != null)
		{
			int id = currentLook[4];
			g.drawImage(shoeImage, posX + shoeOffsets[id][0], posY + shoeOffsets[id][1], Graphics.BOTTOM | Graphics.LEFT);
		}

		if (currentLook[2] >= 0 && topImage != null)
		{
			int id = currentLook[2];
			g.drawImage(topImage, posX + topOffsets[id][0], posY + topOffsets[id][1], Graphics.TOP | Graphics.LEFT);
		}

		g.drawImage(baseHead, posX + headOffset[0], posY + headOffset[1], Graphics.TOP | Graphics.LEFT);
		g.drawImage(blinking ? eyesClosed : eyesOpen, posX + eyesOffset[0], posY + eyesOffset[1], Graphics.TOP | Graphics.LEFT);
		g.drawImage(mouthHappy, posX + mouthOffset[0], posY + mouthOffset[1], Graphics.TOP | Graphics.LEFT);

		if (currentLook[1] >= 0)
		{
			int id = currentLook[1];
			if (hairFrontImage != null)
				g.drawImage(hairFrontImage, posX + hairOffsets[id][0], posY + hairOffsets[id][1], Graphics.TOP | Graphics.LEFT);
		}

		if (currentLook[0] >= 0 && hatImage != null)
		{
			int id = currentLook[0];
			g.drawImage(hatImage, posX + hatOffsets[id][0], posY + hatOffsets[id][1], Graphics.TOP | Graphics.LEFT);
		}
	}

	public int getLookItem(int slot)
	{
		return currentLook[slot];
	}

	public void onStart()
	{
	}

	public void onStop()
	{
	}

	public void update(int elapsedTime)
	{
		// Each frame has a 3% chance to start a blink, and a blink lasts one frame because the
		// next update clears it.
		if (!blinking)
		{
			if (UiUtil.randomInt(100) < 3)
			{
				blinking = true;
			}
		}
		else
		{
			blinking = false;
		}

		final int handRate = 2;
		final int handDist = 10;
		// The sway runs 0, 2, 4 … 10, 8 … 0. The equality tests rely on starting at 0 (as reset
		// does) and on 2 dividing 10 exactly.
		if (swayingOut)
		{
			handSway += handRate;
			if (handSway == handDist)
				swayingOut = false;
		}
		else
		{
			handSway -= handRate;
			if (handSway == 0)
				swayingOut = true;
		}
	}

	public void submitLook()
	{
		// An unchanged look still plays a sound and calls party and addMoney, but with zero
		// amounts.
		nothingNew = isLookUnchanged();
		if (nothingNew)
		{
			UiUtil.playMidi("groans");
			System.out.println("Booo!");
			playerData.party(0);
			playerData.addMoney(0);
		}
		else
		{
			UiUtil.playMidi("oooh");
			System.out.println("Yaaay");
			playerData.party(100);
			playerData.addMoney(25);
		}

		// Picks the praise message for the results panel using UiUtil.randomInt over the array
		// length.
		resultIndex = UiUtil.randomInt(GameStrings.praiseMessages.length);
		state = STATE_RESULTS;
	}

	public void keyPressed(int keyCode)
	{
		// Soft keys are handled first and return, so they never reach the game-action handling
		// below.
		if (UiUtil.isLeftSoftKey(keyCode))
		{
			if (state == STATE_INTRO)
			{
				state = STATE_DRESS;
			}
			else if (state == STATE_DRESS)
			{
				if (this.creating)
				{
					UiUtil.playWoodblockHigh();
					midlet.showIdol();
				}
				else
					submitLook();
				// The look is saved whether the player is creating or being scored.
				this.saveLook();
			}
			else if (state == STATE_RESULTS)
			{
				if (!this.creating)
				{
					UiUtil.playWoodblockLow();
					midlet.showMenu(0);
				}
			}
			return;
		}
		else if (UiUtil.isRightSoftKey(keyCode))
		{
			// The right soft key only leaves from the intro, and only when not creating.
			if (state == STATE_INTRO)
			{
				if (!this.creating)
				{
					UiUtil.playWoodblockLow();
					midlet.showMenu(0);
				}
			}
			return;
		}

		int action = getGameAction(keyCode);

		if (state == STATE_MESSAGE)
		{
			if (keyCode == KEY_NUM5 || action == FIRE)
			{
				state = previousState;
				exitPending = false;
			}

			return;
		}

		// Up and down wrap the selected slot through 0 to 4; left and right step the item in that
		// slot.
		if (state == STATE_DRESS)
		{
			if (action == UP || keyCode == KEY_NUM2)
			{
				UiUtil.playSound("click.mid", "audio/midi");

				if (selectedSlot == 0)
					selectedSlot = 4;
				else
					selectedSlot--;
			}
			else if (action == DOWN || keyCode == KEY_NUM8)
			{
				UiUtil.playSound("click.mid", "audio/midi");

				if (selectedSlot == 4)
					selectedSlot = 0;
				else
					selectedSlot++;
			}
			else if (action == LEFT || keyCode == KEY_NUM4)
			{
				UiUtil.playSound("click.mid", "audio/midi");
				changeItem(selectedSlot, -1);
			}
			else if (action == RIGHT || keyCode == KEY_NUM6)
			{
				UiUtil.playSound("click.mid", "audio/midi");
				changeItem(selectedSlot, 1);
			}
		}

		// FIRE or key 5 repeats the left soft key behaviour for every state.
		if (keyCode == KEY_NUM5 || action == FIRE)
		{
			if (state == STATE_INTRO)
			{
				state = STATE_DRESS;
			}
			else if (state == STATE_DRESS)
			{
				if (this.creating)
				{
					UiUtil.playWoodblockHigh();
					midlet.showIdol();
				}
				else
					submitLook();
				this.saveLook();
			}
			else if (state == STATE_RESULTS)
			{
				if (!this.creating)
				{
					UiUtil.playWoodblockLow();
					midlet.showMenu(0);
				}
			}
		}
	}

	/**
	 * Only the sign of dif is used, so each call moves exactly one item, apart from the skips
	 * below.
	 */
	public void changeItem(int slot, int dif)
	{
		int difSign = dif > 0 ? 1 : -1;
		int i = currentLook[slot];
		if (slot == 1) // hair
		{
			boolean canWear = false;

			// Steps with wrap-around until a hair suits the player's gender. For example, gender 1
			// stepping back from 7 skips 6, 5 and 4 (gender 0 only) and lands on 3, which fits
			// either.
			while (!canWear)
			{
				i += difSign;
				if (i == -1)
					i = optionCounts[slot] - 1;
				else if (i >= optionCounts[slot])
					i = 0;

				// 2 fits everyone, 1 only gender 0, 0 only gender 1
				if (genderRequirement[i] != 2 && !(playerData.getGender() == 0 && genderRequirement[i] == 1)
						&& !(playerData.getGender() == 1 && genderRequirement[i] == 0))
					continue;

				canWear = true;
			}

		}
		else if (slot == 2) // top
		{
			i += difSign;
			if (i == -1)
				i = optionCounts[slot] - 1;
			else if (i >= optionCounts[slot])
				i = 0;

			// Top 4 is skipped in the direction of travel unless owned item 9 is present. For
			// example, 3 → 5 or 5 → 3; 4 is never at an edge, so no second wrap is needed.
			if (i == 4)
			{
				if (playerData.getOwnedCount(9) == 0) // locked shirt
					i += difSign;
			}
		}
		else if (slot == 0) // hat
		{
			i += difSign;
			// Hats range from -1 (none) to 6: stepping back from -1 reaches 6, and stepping
			// forward from 6 reaches -1.
			if (i == -2)
				i = optionCounts[slot] - 1;
			else if (i >= optionCounts[slot])
				i = -1;
		}
		else
		{
			i += difSign;
			if (i == -1)
				i = optionCounts[slot] - 1;
			else if (i >= optionCounts[slot])
				i = 0;
		}
		// Stored before loading, so the index changes even if the image load below fails.
		currentLook[slot] = i;

		// Load changed item image
		if (i == -1)
		{
			// Nothing to load...
			return;
		}
		else
			switch (slot)
			{
				case 0: // hat
					hatImage = UiUtil.loadImage("/games/wardrobe/hat" + currentLook[0] + ".png");
					break;

				case 1: // hair
					hairFrontImage = UiUtil.loadImage("/games/wardrobe/hair" + currentLook[1] + "a.png");
					hairBackImage = UiUtil.loadImage("/games/wardrobe/hair" + currentLook[1] + "b.png");
					break;

				case 2: // top
					topImage = UiUtil.loadImage("/games/wardrobe/top" + currentLook[2] + ".png");
					break;

				case 3: // bottom
					bottomImage = UiUtil.loadImage("/games/wardrobe/bottoms" + currentLook[3] + ".png");
					break;

				case 4: // shoes
					shoeImage = UiUtil.loadImage("/games/wardrobe/shoes" + currentLook[4] + ".png");
					break;
			}
	}

	public void saveLook()
	{
		// Any failure is ignored, leaving the previously stored record, if any, unchanged.
		try
		{
			SaveStore.saveRecord(this.toByteArray(), "clobber");
		}
		catch (Exception e)
		{
		}
	}

	public void loadSavedLook()
	{
		try
		{
			// With no record, the defaults set in the constructor stay in place; read errors are
			// ignored.
			if (SaveStore.exists("clobber"))
			{
				byte[] data = SaveStore.loadRecord("clobber");
				restoreLook(data);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Record layout is six ints (24 bytes): a header int, 0 for gender 1 and 1 otherwise, followed
	 * by hat, hair, top, bottoms and shoes.
	 */
	public byte[] toByteArray()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);

		try
		{
			if (playerData.getGender() == 1)
				out.writeInt(0);
			else
				out.writeInt(1);
			for (int i = 0; i < currentLook.length; i++)
			{
				out.writeInt(currentLook[i]);
			}
		}
		catch (Exception e)
		{

		}

		return baos.toByteArray();
	}

	/**
	 * Reads the header into savedVersion, then overwrites the slots in order. A short record stops
	 * at the first missing int, leaving the remaining slots as they were. Values are not
	 * range-checked, so they must be valid indices for the offset tables.
	 */
	public void restoreLook(byte[] data)
	{
		if (data == null)
			return;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

		try
		{
			savedVersion = in.readInt();
			for (int i = 0; i < currentLook.length; i++)
			{
				currentLook[i] = in.readInt();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Restores the default items, with hair chosen by gender as in the constructor, and saves them
	 * straight away.
	 */
	public void resetLook()
	{
		currentLook[0] = -1;
		currentLook[2] = 7;
		currentLook[4] = 1;
		currentLook[3] = 0;
		if (playerData.getGender() == 1)
			currentLook[1] = 8;
		else
			currentLook[1] = 4;
		saveLook();
	}
}
