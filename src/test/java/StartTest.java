import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsFromTheSplashesToTheIdolScreen() {
		Game.startToIdol();
		assertFalse(UiUtil.soundEnabled);
		assertEquals(0, Game.sim().getState());
		assertEquals(240, Game.current().getWidth());
		assertEquals(320, Game.current().getHeight());
	}
}
