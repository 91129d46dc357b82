/**
 * A floating effect of Get To The Gig (time extended, oh no, time plus):
 * drifts by dx,dy each tick until its lifetime runs out
 */
public class Effect
{
	// index into FestivalScreen's effect images
	public int type;

	// ticks left to live
	public int remaining;

	public int x;
	public int y;
	private int dx;
	private int dy;

	public Effect(FestivalScreen screen, int type, int lifetime, int x, int y, int dx, int dy)
	{
		this.type = type;
		this.remaining = lifetime;
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
	}

	public void tick()
	{
		// Once remaining reaches zero the effect stops moving and stays at zero, so zero marks it
		// as spent.
		if (remaining > 0)
		{
			remaining--;
			x += dx;
			y += dy;
		}
	}
}
