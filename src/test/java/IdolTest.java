/*
 * Drives the idol setup and the idol screen with simulated key presses. The tests run in name
 * order because each one leaves the game where the next expects it. The class setup turns daytime
 * on and brings the game to the idol screen. Test a names the idol and passes through the
 * wardrobe, b and d go through the menu, and c compares the mouth pixels that render draws with
 * the mouth images. Game holds the running game and its Sim across all tests, so stats added in
 * one test carry into the next.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IdolTest {
	@BeforeClass
	public static void startGame() {
		// Daytime is fixed before startup; test c shows that with it off, updateState moves the
		// idol to state 5 and the sleep mouth.
		Game.setDaytime(true);
		Game.startToIdol();
	}

	@Test
	public void a_createsTheIdolFromNameGenderAndWardrobe() {
		PetNameScreen idol = Game.waitFor(PetNameScreen.class);
		// clear the name: focus the name field and delete every letter
		Game.key(Game.DOWN);
		for (int i = 0; i < 8; i++) {
			Game.key(Game.RIGHT_SOFT);
			Game.key(-4);
		}
		// eight steps right come back to the first of the eight slots drawn
		assertEquals(0, idol.cursorPos);
		// Confirming an empty name must raise the name error and leave the state at 0.
		Game.key(Game.RIGHT_SOFT);
		Game.key(Game.LEFT_SOFT);
		assertTrue((Boolean) Game.get(idol, "showNameError"));
		assertEquals(0, Game.sim().getState());
		Game.key(Game.RIGHT_SOFT);

		// "Bo" on the number keys, then the girl
		Game.keys("22222");
		Game.key(-4);
		Game.keys("666");
		Game.key(Game.UP);
		Game.key(-4);
		Game.key(Game.LEFT_SOFT);
		assertEquals("Bo", Game.sim().getName());
		assertEquals(1, Game.sim().getGender());
		// Confirming with a name and a gender moves the state above 0.
		assertTrue(Game.sim().getState() > 0);

		WardrobeScreen wardrobe = Game.waitFor(WardrobeScreen.class);
		// Look slot 1 holds item 8 when the wardrobe opens for the new idol.
		assertEquals(8, wardrobe.getLookItem(1));
		// Two left-soft presses return from the wardrobe to the idol screen, and the name must
		// survive the trip.
		Game.key(Game.LEFT_SOFT);
		Game.key(Game.LEFT_SOFT);
		Game.waitFor(PetNameScreen.class);
		assertEquals("Bo", Game.sim().getName());
	}

	@Test
	public void b_showsTheIdolAndItsMenu() {
		Game.menu();
		// Right soft from the menu must bring the idol screen back as the current screen.
		Game.key(Game.RIGHT_SOFT);
		Game.waitFor(PetNameScreen.class);
	}

	@Test
	public void c_theFaceFollowsTheMood() throws java.io.IOException {
		Sim sim = Game.sim();
		// Starting from the idol built in test a, full ego and fitness give state 2 with no
		// explicit update, so addEgo and addFitness update the state themselves.
		sim.addEgo(100);
		sim.addFitness(100);
		assertEquals(2, sim.getState());
		assertEquals(mouth("angry"), mouthShown());
		Game.setDaytime(false);
		// Changing daytime alone does not change the state; updateState must be called for the
		// night state 5 to show.
		sim.updateState();
		assertEquals(5, sim.getState());
		assertEquals(mouth("sleep"), mouthShown());
		Game.setDaytime(true);
		// Removing the ego gives state 1 (happy) while fitness stays raised.
		sim.addEgo(-100);
		assertEquals(1, sim.getState());
		assertEquals(mouth("happy"), mouthShown());
	}

	@Test
	public void d_anAngryIdolGetsNoReview() {
		// These are the same raised stats that gave the angry state in test c.
		Game.sim().addEgo(100);
		Game.sim().addFitness(100);
		MenuScreen menu = Game.menu();
		// FIRE opens an item, the second FIRE closes its message, and DOWN moves on, so the first
		// three items are each refused in turn.
		for (int item = 0; item < 3; item++) {
			Game.key(Game.FIRE);
			assertEquals(GameStrings.noReviewMessage, Game.get(menu, "messageText"));
			assertSame(menu, Game.current());
			Game.key(Game.FIRE);
			Game.key(Game.DOWN);
		}
		Game.sim().addEgo(-100);
		Game.sim().reset();
		// The loop left the cursor on item 3, which after the reset reports an incomplete profile
		// instead.
		Game.key(Game.FIRE);
		assertEquals(GameStrings.incompleteProfileMessage, Game.get(menu, "messageText"));
	}

	private static int mouth(String mood) throws java.io.IOException {
		// Reads pixel (0,0) of the mood's mouth image; mouthShown must return the same value.
		return Game.colour(Image.createImage("/games/wardrobe/mouth_" + mood + ".png"), 0, 0);
	}

	// the colour at the middle of the mouth as the idol screen draws it
	private static int mouthShown() {
		PetNameScreen idol = Game.waitFor(PetNameScreen.class);
		Game.pause(200);
		// Renders off screen at 240x320, the size StartTest asserts for the running screen.
		Image screen = Image.createImage(240, 320);
		idol.render(screen.getGraphics(), 240, 320);
		// The fixed offsets 45,15 and 8,30 are added to the wardrobe's mouth offset, so they must
		// follow any change to where the idol screen draws the face.
		int x = 45 + WardrobeScreen.mouthOffset[0] + 8;
		int y = 15 + WardrobeScreen.mouthOffset[1] + 30;
		return Game.colour(screen, x, y);
	}
}
