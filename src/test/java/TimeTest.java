/*
 * Tests how the stats catch up on missed time by rewriting the save record. loadSavedAfter shifts
 * two stored times back and loads the result into a fresh Sim, as a new start would. Test a
 * compares an hour-old save with a current one. Test b hibernates through the menu, which saves
 * and ends the MIDlet, and checks that an hour asleep changes nothing.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TimeTest {
	/**
	 * One hour in milliseconds.
	 */
	private static final long HOUR = 3600000L;

	@BeforeClass
	public static void startGame() {
		Game.startWithIdol();
	}

	@Test
	public void a_theIdolCatchesUpTheTimeItMissed() throws Exception {
		Game.sim().saveGame();
		Sim missed = loadSavedAfter(HOUR);
		Sim now = loadSavedAfter(0);
		// an hour of day time is 180 ticks
		assertTrue(missed.fractionOfHappiness(1000) < now.fractionOfHappiness(1000) - 5);
		assertTrue(missed.fractionOfFitness(1000) < now.fractionOfFitness(1000) - 5);
	}

	@Test
	public void b_hibernateSavesAndEndsTheGameAndTheTimeAsleepDoesNotCount() throws Exception {
		Sim sim = Game.sim();
		MenuScreen menu = Game.menu();
		Game.key(-4);
		Game.key(Game.FIRE);
		Game.key(Game.DOWN);
		Game.key(Game.DOWN);
		Game.key(Game.FIRE);
		// Key code -4, FIRE and two DOWNs reach the item that puts the menu in mode 7.
		assertEquals(7, Game.get(menu, "mode"));
		// Two left-soft confirmations lead to the second splash, and right soft from there ends
		// the MIDlet.
		Game.key(Game.LEFT_SOFT);
		Game.key(Game.LEFT_SOFT);
		Game.waitFor(SplashScreen2.class);
		Game.key(Game.RIGHT_SOFT);
		Game.waitUntil(() -> !(MIDletBridge.getCurrentMIDlet() instanceof MobilePet));

		Sim woken = loadSavedAfter(HOUR);
		assertEquals(sim.fractionOfHappiness(1000), woken.fractionOfHappiness(1000));
		assertEquals(sim.fractionOfFitness(1000), woken.fractionOfFitness(1000));
		// The hour asleep is not counted, so the elapsed time is still under an hour.
		assertTrue(woken.getElapsedText().startsWith("0 days, 0 h"));
	}

	/** Loads the saved Sim as a new start would, as if it had been saved the given time ago. */
	private static Sim loadSavedAfter(long ago) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(SaveStore.loadRecord("simdata")));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The record is copied field by field: a UTF string, six ints, then two longs that are
		// treated as times.
		out.writeUTF(in.readUTF());
		for (int i = 0; i < 6; i++)
			out.writeInt(in.readInt());
		// Both times move back by the same amount; with ago = HOUR, each is reduced by 3,600,000.
		out.writeLong(in.readLong() - ago);
		out.writeLong(in.readLong() - ago);
		// The rest of the record is copied unchanged, byte by byte.
		while (in.available() > 0)
			out.writeByte(in.readByte());
		Sim sim = new Sim();
		sim.load(bytes.toByteArray());
		return sim;
	}
}
