/*
 * Checks Viper's movement through TestViper, with our robot at (400, 300) facing east; the body
 * turn and move it commands are read back from the state map. It covers steering clear of the top
 * wall near a corner, ramming an opponent with no energy, and which way the surfing goes once an
 * opponent's hits are recorded on one side of its waves.
 */
package pa3k;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * The movement: we sit at (400, 300) heading east, and a wave comes from 200 px south.
 */
class WaveSurfingTest {

	private final TestViper test = new TestViper(new HashMap<String, Double>() {{
		put("getX", 400.0);
		put("getY", 300.0);
		put("getBodyHeading", Math.PI / 2);
		put("getEnergy", 100.0);
	}});

	/** Lets the wave's owner have hit us on one side of its waves, then plays a turn. */
	private int directionAfterHitsOn(String name, int side) {
		// Bearing PI / 2 from an east heading puts the opponent due south.
		BulletTracking wave = test.wave(name, Math.PI / 2);
		for (int i = 1; i <= 15; i++) {
			BulletTracking hit = wave.clone();
			// Fifteen hits spread evenly from 1/15 of the escape angle up to all of it on the
			// chosen side.
			hit.setFiringAngle(side * i / 15.0 * Math.asin(8.0 / 14));
			wave.getOwner().bulletHitMe(hit);
		}
		test.turn(3);
		return test.viper.moving.direction;
	}

	@Test
	void circlesAlongAWallNotIntoIt() {
		test.state.put("getX", 100.0);
		test.state.put("getY", 560.0);
		test.state.put("getBodyHeading", 0.0);
		test.turn(1);
		// The point 140 px along the commanded heading must stay at or below y 582.
		assertTrue(560 + 140 * Math.cos(test.state.get("setTurnBody")) <= 582);
	}

	@Test
	void ramsADisabledOpponentFacingItOrBackingIntoIt() {
		test.scan("f", 1, 0, -Math.PI / 6, 200);
		test.turn(1);
		assertEquals(30, test.state.get("setMove"), 1e-9);
		assertEquals(-Math.PI / 6, test.state.get("setTurnBody"), 1e-9);
		// An opponent at 17 PI / 18 is nearly behind us, so Viper backs up 30 px and turns 17 PI /
		// 18 - PI = -PI / 18 to put its rear towards it.
		test.scan("f", 2, 0, Math.PI * 17 / 18, 200);
		test.turn(2);
		assertEquals(-30, test.state.get("setMove"), 1e-9);
		assertEquals(-Math.PI / 18, test.state.get("setTurnBody"), 1e-9);
	}

	@Test
	void reversesWhenHitOnTheSideWeAreHeadingTo() {
		assertEquals(-1, directionAfterHitsOn("w1", 1));
	}

	@Test
	void goesOnWhenHitOnTheOtherSide() {
		assertEquals(1, directionAfterHitsOn("w2", -1));
	}

}
