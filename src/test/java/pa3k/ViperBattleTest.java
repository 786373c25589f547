/*
 * Runs full three-round battles in the Robocode engine, one-on-one and melee, with Viper's robots
 * read from target/robocode. A battle listener collects Viper's printed output and body colour at
 * each turn's end and keeps its results once the battle completes. Afterwards the output goes to a
 * log under target and is checked for exceptions and stack traces, for bullet damage done, for the
 * expected body colour and for at least one detected energy drop.
 */
package pa3k;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * Viper's battles in the real engine, its robots read from the home that the build lays out.
 */
class ViperBattleTest {

	/** Viper's printed output, body colour and results of the last battle. */
	private StringBuilder output;
	private int bodyColor;
	private BattleResults results;

	private void battle(String robots, String log) throws IOException {
		output = new StringBuilder();
		RobocodeEngine engine = new RobocodeEngine(new File("target/robocode"));
		engine.addBattleListener(new BattleAdaptor() {
			public void onTurnEnded(TurnEndedEvent event) {
				for (IRobotSnapshot robot : event.getTurnSnapshot().getRobots()) {
					// Matched by prefix, the same one the battle's robot selection uses with its
					// wildcard.
					if (robot.getName().startsWith("pa3k.Viper")) {
						output.append(robot.getOutputStreamSnapshot());
						bodyColor = robot.getBodyColor();
					}
				}
			}

			public void onBattleCompleted(BattleCompletedEvent event) {
				for (BattleResults result : event.getIndexedResults()) {
					if (result.getTeamLeaderName().startsWith("pa3k.Viper")) {
						results = result;
					}
				}
			}
		});
		// Three rounds on an 800 x 600 field; true makes runBattle wait until the battle is over
		// before the results are read.
		engine.runBattle(new BattleSpecification(3, new BattlefieldSpecification(800, 600),
			engine.getLocalRepository("pa3k.Viper*," + robots)), true);
		engine.close();
		// The log is written before the assertions so it is there to read when one fails.
		Files.write(new File("target/" + log).toPath(), output.toString().getBytes());
		assertFalse(output.toString().contains("Exception"), output.toString());
		// Stack trace lines begin with a tab and "at ", which catches traces whose text lacks the
		// word Exception.
		assertFalse(output.toString().contains("\tat "), output.toString());
		assertTrue(results.getBulletDamage() > 0);
		assertEquals(new Color(0xca, 0xc4, 0xe3).getRGB(), bodyColor);
		assertTrue(output.toString().contains("Energy drop detected at"), output.toString());
	}

	@Test
	void playsOneOnOne() throws IOException {
		battle("sample.SpinBot", "viper-one-on-one.log");
	}

	@Test
	void playsMelee() throws IOException {
		battle("sample.Walls,sample.Tracker,sample.Crazy", "viper-melee.log");
	}

}
