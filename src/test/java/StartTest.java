/*
 * Checks the start-up path and two pieces of shared screen code: the run from the splashes to the
 * idol screen, the background drawn on a screen only as tall as the horizon, and AnimatedCanvas
 * stopping its loop when hidden. Loop records the thread its loop started on and counts the onStop
 * calls.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	@Test
	public void startsFromTheSplashesToTheIdolScreen() {
		Game.startToIdol();
		assertFalse(UiUtil.soundEnabled);
		assertEquals(0, Game.sim().getState());
		assertEquals(240, Game.current().getWidth());
		assertEquals(320, Game.current().getHeight());
	}

	@Test
	public void theBackgroundDrawsOnAScreenNoHigherThanTheHorizon() {
		// a 176x220 handset: the sky fills the screen and there is no ground
		Image screen = Image.createImage(176, UiUtil.horizonY);
		UiUtil.drawBackground(screen.getGraphics(), 176, UiUtil.horizonY, null);
		assertEquals(0xff979083, Game.colour(screen, 0, 0));
	}

	@Test
	public void theScreenLoopStopsOnceWhenTheScreenIsHidden() {
		Displayable idol = Game.current();
		Loop loop = new Loop();
		Game.midlet().display.setCurrent(loop);
		// Waiting for onStart to record the thread ensures the loop runs before the screen is
		// hidden.
		Game.waitUntil(() -> loop.thread != null);
		Game.pause(100);
		Game.midlet().display.setCurrent(idol);
		Game.waitUntil(() -> !loop.thread.isAlive());
		// Hiding the screen must call onStop exactly once, not once per frame.
		assertEquals(1, loop.stops);
	}

	/** A screen that counts the stops of its loop. */
	static class Loop extends AnimatedCanvas {
		/**
		 * It is volatile because the loop thread writes it and the test thread polls it.
		 */
		volatile Thread thread;
		int stops;

		public void onStart() {
			thread = Thread.currentThread();
		}

		public void onStop() {
			stops++;
		}

		public void render(Graphics g, int width, int height) {
		}

		public void update(int time) {
		}
	}
}
