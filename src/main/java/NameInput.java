/*
 * Draws the idol as stacked layers taken from the wardrobe's current look. Slot 0 is the hat, 1
 * hair, 2 top, 3 bottoms and 4 shoes. A slot whose look item is negative gets no image, and `draw`
 * skips every null image. Layers are drawn back to front: back hair, body, shoes, bottoms, top,
 * head, eyes, mouth, front hair, then hat. Each item's position comes from `WardrobeScreen` offset
 * tables indexed by the look item. Images stay cached after `loadImages` until `releaseImages`
 * clears them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The idol drawn on the Show Idol screen, in the wardrobe's current look,
 * with a face that follows the Sim's mood
 */
public class NameInput
{
	private WardrobeScreen wardrobe = null;
	private Sim sim = null;

	private Image baseBody;
	private Image baseHead;
	private Image eyesOpen;
	private Image eyesClosed;
	private Image mouth;
	private Image topImage;
	private Image bottomImage;
	private Image shoeImage;
	private Image hatImage;
	private Image hairFrontImage;
	private Image hairBackImage;

	public NameInput(WardrobeScreen wardrobe, Sim sim)
	{
		this.wardrobe = wardrobe;
		this.sim = sim;
	}

	// load the images of the current look, unless they are loaded and no reload is asked for
	public void loadImages(boolean reload)
	{
		// A loaded body image marks the whole set as loaded; `reload` forces a fresh load after
		// the look changes.
		if (baseBody != null && !reload)
			return;

		baseBody = UiUtil.loadImage("/games/wardrobe/base_body.png");
		baseHead = UiUtil.loadImage("/games/wardrobe/base_head.png");
		// The open-eyes image depends on the Sim's gender name; the closed-eyes image is shared.
		eyesOpen = UiUtil.loadImage("/games/wardrobe/eyes_" + sim.getGenderName() + ".png");
		eyesClosed = UiUtil.loadImage("/games/wardrobe/eyes_closed.png");
		topImage = loadLookImage(2, "top", ".png");
		bottomImage = loadLookImage(3, "bottoms", ".png");
		shoeImage = loadLookImage(4, "shoes", ".png");
		hatImage = loadLookImage(0, "hat", ".png");
		// Hair has two images: the "a" file is drawn in front of the face and the "b" file behind
		// the body.
		hairFrontImage = loadLookImage(1, "hair", "a.png");
		hairBackImage = loadLookImage(1, "hair", "b.png");
		refreshMouth();
	}

	private Image loadLookImage(int slot, String name, String suffix)
	{
		// A negative look item means nothing is worn in that slot, so null is returned.
		if (wardrobe.getLookItem(slot) < 0)
			return null;

		return UiUtil.loadImage("/games/wardrobe/" + name + wardrobe.getLookItem(slot) + suffix);
	}

	// release the images
	public void releaseImages()
	{
		baseBody = null;
		baseHead = null;
		eyesOpen = null;
		eyesClosed = null;
		mouth = null;
		topImage = null;
		bottomImage = null;
		shoeImage = null;
		hatImage = null;
		hairFrontImage = null;
		hairBackImage = null;
	}

	// refresh the face for the Sim's state
	public void refreshMouth()
	{
		// The Sim's state indexes `Sim.moods`, which picks the mouth file. It can be called on its
		// own when only the mood has changed.
		mouth = UiUtil.loadImage("/games/wardrobe/mouth_" + Sim.moods[sim.getState()] + ".png");
	}

	public int getWidth()
	{
		if (baseBody == null)
			return 0;

		// Returns 0 before loading. Otherwise it is the body width plus its x offset on both
		// sides.
		return baseBody.getWidth() + WardrobeScreen.bodyOffset[0] * 2;
	}

	// draw the idol at x,y, eyes closed when blinking
	public void draw(Graphics g, int x, int y, boolean blink)
	{
		int hair = wardrobe.getLookItem(1);
		int top = wardrobe.getLookItem(2);
		int bottom = wardrobe.getLookItem(3);
		int shoes = wardrobe.getLookItem(4);
		int hat = wardrobe.getLookItem(0);

		if (hairBackImage != null)
			g.drawImage(hairBackImage, x + WardrobeScreen.hairBackOffsets[hair][0], y + WardrobeScreen.hairBackOffsets[hair][1], Graphics.TOP | Graphics.LEFT);

		if (baseBody != null)
			g.drawImage(baseBody, x + WardrobeScreen.bodyOffset[0], y + WardrobeScreen.bodyOffset[1], Graphics.TOP | Graphics.LEFT);

		if (shoeImage != null)
			g.drawImage(shoeImage, x + WardrobeScreen.shoeOffsets[shoes][0], y + WardrobeScreen.shoeOffsets[shoes][1], Graphics.BOTTOM | Graphics.LEFT);

		if (bottomImage != null)
			g.drawImage(bottomImage, x + WardrobeScreen.bottomOffsets[bottom][0], y + WardrobeScreen.bottomOffsets[bottom][1], Graphics.TOP | Graphics.LEFT);

		// these boots go over the thong
		if (shoes == 2 && bottom == 12 && shoeImage != null && bottomImage != null)
			g.drawImage(shoeImage, x + WardrobeScreen.shoeOffsets[shoes][0], y + WardrobeScreen.shoeOffsets[shoes][1], Graphics.BOTTOM | Graphics.LEFT);

		// Drawn after the bottoms, so the top overlaps them.
		if (topImage != null)
			g.drawImage(topImage, x + WardrobeScreen.topOffsets[top][0], y + WardrobeScreen.topOffsets[top][1], Graphics.TOP | Graphics.LEFT);

		if (baseHead != null)
			g.drawImage(baseHead, x + WardrobeScreen.headOffset[0], y + WardrobeScreen.headOffset[1], Graphics.TOP | Graphics.LEFT);

		// Only the eyes change with `blink`; the rest of the face stays as it is.
		Image eyes = blink ? eyesClosed : eyesOpen;
		if (eyes != null)
			g.drawImage(eyes, x + WardrobeScreen.eyesOffset[0], y + WardrobeScreen.eyesOffset[1], Graphics.TOP | Graphics.LEFT);

		if (mouth != null)
			g.drawImage(mouth, x + WardrobeScreen.mouthOffset[0], y + WardrobeScreen.mouthOffset[1], Graphics.TOP | Graphics.LEFT);

		if (hairFrontImage != null)
			g.drawImage(hairFrontImage, x + WardrobeScreen.hairOffsets[hair][0], y + WardrobeScreen.hairOffsets[hair][1], Graphics.TOP | Graphics.LEFT);

		if (hatImage != null)
			g.drawImage(hatImage, x + WardrobeScreen.hatOffsets[hat][0], y + WardrobeScreen.hatOffsets[hat][1], Graphics.TOP | Graphics.LEFT);
	}
}
