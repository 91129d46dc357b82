/*
 * Draws the background over the whole canvas, then a black box with the loading text anchored at
 * the bottom right corner. getImage builds the box once and caches it; setters that change its
 * text, padding or colour drop the cache so the next render rebuilds it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shown while MobilePet loads a stage: the background with the loading
 * text in a box near the bottom right corner
 */
public class LoadingScreen extends AnimatedCanvas
{
	private String text = "";
	private int paddingX = 0;
	private int paddingY = 0;
	private int offsetX = 0;
	private int offsetY = 0;
	private int textColor = 0xffffff;
	private Image background = null;
	private Image image = null;

	public void setText(String text)
	{
		this.text = text;
		image = null;
	}

	public void initialize()
	{
		setFullScreenMode(true);
		image = null;
	}

	public void setPadding(int x, int y)
	{
		paddingX = x;
		paddingY = y;
		image = null;
	}

	public void setOffset(int x, int y)
	{
		// The offset only moves the box when drawn, so the cached image stays valid.
		offsetX = x;
		offsetY = y;
	}

	public void setTextColor(int color)
	{
		textColor = color;
		image = null;
	}

	public void setBackground(Image background)
	{
		this.background = background;
	}

	// the loading text drawn in its box
	public Image getImage()
	{
		if (image == null)
		{
			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			// Each padding is added on both sides, so 60 px of text with paddingX 4 gives a 68 px
			// wide box.
			image = Image.createImage(font.stringWidth(text) + paddingX * 2, font.getHeight() + paddingY * 2);
			Graphics g = image.getGraphics();
			g.setColor(0x000000);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.setColor(textColor);
			g.setFont(font);
			g.drawString(text, paddingX, paddingY, Graphics.TOP | Graphics.LEFT);
		}
		return image;
	}

	public void render(Graphics g, int width, int height)
	{
		UiUtil.drawBackground(g, width, height, background);

		Image box = getImage();
		// With zero offset the box touches the corner; negative offsets move it inward.
		g.drawImage(box, width - box.getWidth() + offsetX, height - box.getHeight() + offsetY, Graphics.TOP | Graphics.LEFT);
	}

	public void update(int time)
	{
	}
}
