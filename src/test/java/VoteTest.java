/*
 * Runs one judging round on the vote screen with fitness at its lowest and stardom at its highest,
 * reads the status, then judges again after raising fitness. Each left soft shows the next judge's
 * line, chosen by the stat's band from a feedback array.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class VoteTest {
	@BeforeClass
	public static void startGame() {
		Game.startWithIdol();
	}

	@Test
	public void theJudgesCommentOnTheStatsThenMoreInfoShowsTheStatus() {
		Sim sim = Game.sim();
		sim.addFitness(-100);
		sim.addStardom(100);
		HighScoresScreen vote = Game.openMenuItem(3, HighScoresScreen.class);
		Game.key(Game.LEFT_SOFT);
		// Fitness at zero gives band 0 of rhythmFeedback.
		assertEquals(GameStrings.rhythmFeedback[0], vote.messageText);
		Game.key(Game.LEFT_SOFT);
		// a full stat is in the top band
		assertEquals(GameStrings.starFeedback[3], vote.messageText);
		Game.key(Game.FIRE);
		// The ego line is indexed by fractionOfEgo(4).
		assertEquals(GameStrings.egoFeedback[sim.fractionOfEgo(4)], vote.messageText);

		Game.key(Game.LEFT_SOFT);
		assertTrue(vote.messageText.indexOf(GameStrings.nameLabel + " " + sim.getName()) >= 0);
		assertTrue(vote.messageText.indexOf(GameStrings.genderLabel + " " + GameStrings.genderBoy) >= 0);
		// The idol was just created, so its age reads 0 days.
		assertTrue(vote.messageText.indexOf(GameStrings.ageLabel + " 0 days") >= 0);

		// judging again follows the changed stats
		sim.addFitness(100);
		Game.key(Game.LEFT_SOFT);
		// Full fitness moves the first line to band 3.
		assertEquals(GameStrings.rhythmFeedback[3], vote.messageText);
		Game.key(Game.RIGHT_SOFT);
		Game.waitFor(MenuScreen.class);
	}
}
