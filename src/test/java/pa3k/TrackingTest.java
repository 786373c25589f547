/*
 * Checks Viper's tracking through TestViper, whose fake peer reads our position and energy from a
 * map and records radar and movement commands in it. Opponent waves are inferred from scanned
 * energy drops, matched to the bullets that hit us or collide, and retired. Our own waves feed the
 * aiming statistics that pick the next firing ratio. Each test drives events in turn order,
 * setting the map's time before each one.
 */
package pa3k;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;

/**
 * The radar, the opponents' waves and ours, and the aiming's statistics; we sit at (400, 300).
 */
class TrackingTest {

	/**
	 * JUnit builds a new instance for each test, so every test starts with a fresh Viper and map.
	 */
	private final TestViper test = new TestViper(new HashMap<String, Double>() {{
		put("getX", 400.0);
		put("getY", 300.0);
		put("getEnergy", 100.0);
	}});
	private final Tracking tracking = test.viper.tracking;

	/** Escape angle of a 2.0 bullet. */
	private static final double ESCAPE = Math.asin(8.0 / 14);

	@Test
	void radarLocksOntoTheOpponentOfInterestAndSweepsWhenItIsLost() {
		// Our heading and radar heading are absent from the map and so read as 0; an opponent at
		// bearing PI / 2 thus asks for a PI / 2 radar turn.
		test.scan("r", 1, 100, Math.PI / 2, 200);
		tracking.setOpponentOfInterest(tracking.getByName("r"));
		test.turn(1);
		assertEquals(Math.PI / 2, test.state.get("setTurnRadar"), 1e-9);
		// With the radar at PI, the same opponent at absolute PI / 2 needs a turn of -PI / 2.
		test.state.put("getRadarHeading", Math.PI);
		test.turn(2);
		assertEquals(-Math.PI / 2, test.state.get("setTurnRadar"), 1e-9);
		// No scan has come since turn 1, and the radar turns a positive quarter turn instead of
		// back towards the last bearing.
		test.turn(5);
		assertEquals(Math.PI / 2, test.state.get("setTurnRadar"), 1e-9);
	}

	@Test
	void energyDropIsAWaveFiredTheTurnBeforeAndIsMatchedToTheBulletThatHits() {
		// A power-2 bullet flies 20 - 3 * 2 = 14 px per turn, so 200 px takes 15 turns and a wave
		// fired at turn 2 arrives at 17.
		BulletTracking wave = test.wave("a", 0);
		assertEquals(2, wave.getEnergy(), 1e-9);
		assertEquals(2, wave.getTime());
		assertEquals(17, wave.getETA(new Position(test.viper)));
		for (long time = 3; time < 17; time++) {
			test.turn(time);
		}
		// Heading PI from the opponent at (400, 500) is straight at us, so the hit is recorded at
		// aiming ratio 0.
		HitByBulletEvent hit = new HitByBulletEvent(0, new Bullet(Math.PI, 400, 300, 2, "a", "v", true, 1));
		hit.setTime(17);
		test.state.put("getTime", 17.0);
		test.viper.onHitByBullet(hit);
		assertTrue(tracking.getTrackedBullets().isEmpty());
		assertEquals(1, tracking.getByName("a").getAimingAtUs().getRatioCount(0));
	}

	@Test
	void waveShotDownIsRetiredAndAnUntrackedBulletOfOursIsNoError() {
		test.wave("c", 0);
		BulletHitBulletEvent collision = new BulletHitBulletEvent(new Bullet(0, 400, 388, 1, "v", null, true, 6),
			new Bullet(Math.PI, 400, 388, 2, "c", null, true, 5));
		collision.setTime(10);
		test.state.put("getTime", 10.0);
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		// Standard error is captured to prove the untracked power-1 bullet of ours prints nothing,
		// and restored in finally even if the handler throws.
		System.setErr(new PrintStream(err));
		try {
			test.viper.onBulletHitBullet(collision);
		} finally {
			System.setErr(stderr);
		}
		assertTrue(tracking.getTrackedBullets().isEmpty());
		assertEquals("", err.toString());
	}

	@Test
	void onlyWhatOurHitOrACollisionLeavesOfAnEnergyDropIsAWave() {
		test.turn(1);
		test.scan("b", 2, 100, 0, 200);
		Opponent b = tracking.getByName("b");
		// The drop to 97.4 is 2.6; a ram accounts for 0.6 of it, leaving 2.0 as a wave.
		test.viper.onHitRobot(new HitRobotEvent("b", 0, 97.4, false));
		test.scan("b", 3, 97.4, 0, 200);

		// Our own power-1 wave is registered so the hit below can be matched to it through the
		// bullet's id.
		BulletTracking ours = new BulletTracking(1, new Position(test.viper), b, tracking, 3);
		Bullet bullet = new Bullet(0, 400, 480, 1, "v", "b", true, 7);
		ours.setValues(bullet, 3);
		tracking.bulletFired(ours, b);
		test.viper.onBulletHit(new BulletHitEvent("b", 93.4, bullet));
		// The 4.0 drop is exactly what our power-1 bullet does, so it adds no second wave, and one
		// shot with one hit gives ratio 1.
		test.scan("b", 4, 93.4, 0, 200);
		assertEquals(1, tracking.getTrackedBullets().size());
		assertEquals(2, tracking.getTrackedBullets().getFirst().getEnergy(), 1e-9);
		assertEquals(1, b.getSelfAiming().getHittingRatio(), 1e-9);
	}

	@Test
	void closestBulletIsTheWaveThatArrivesFirst() {
		test.turn(1);
		// The far wave is fired at turn 2 from 350 px, 25 turns out; the near one is fired a turn
		// later from 100 px, about 8 turns out, and arrives first.
		test.scan("far", 2, 100, -Math.PI / 2, 350);
		test.scan("near", 2, 100, Math.PI, 100);
		test.turn(2);
		test.scan("far", 3, 98, -Math.PI / 2, 350);
		test.turn(3);
		test.scan("near", 4, 98, Math.PI, 100);
		assertSame(tracking.getByName("near"), tracking.getClosestBullet().getOwner());
	}

	@Test
	void waveHasItsArrivalEscapeRangeAndAimingRatio() {
		test.scan("g", 1, 100, 0, 200);
		BulletTracking wave = new BulletTracking(2, new Position(400, 300), tracking.getByName("g"), tracking, 10);
		// 200 px at 14 px per turn is 15 turns after the fire time 10, hence 25.
		assertEquals(25, wave.getETA(new Position(400, 500)));
		// The escape angle is asin(8 / 14); the negative side is kept in [0, 2 PI) as 2 PI minus
		// it.
		assertEquals(2 * Math.PI - ESCAPE, wave.getNegativeAngle(), 1e-9);
		assertEquals(ESCAPE, wave.getPositiveAngle(), 1e-9);
		// The chance is the angle atan(18 / 200) at the owner's 200 px distance, over the escape
		// angle.
		assertEquals(Math.atan(18.0 / 200) / ESCAPE, wave.getRandomHitProbability(), 1e-9);
		wave.setFiringAngle(-ESCAPE / 2);
		assertEquals(-0.5, wave.getAimingRatio(), 1e-9);
		// The ratio is the firing angle over the escape angle, capped at 1.
		wave.setFiringAngle(2 * ESCAPE);
		assertEquals(1, wave.getAimingRatio(), 1e-9);
	}

	@Test
	void removeTakesOutTheWaveOfThatBulletOnly() {
		test.scan("q", 1, 100, 0, 200);
		Deque<BulletTracking> waves = new LinkedList<BulletTracking>();
		for (int id = 1; id <= 2; id++) {
			BulletTracking wave = new BulletTracking(2, new Position(400, 300), tracking.getByName("q"), tracking, 10);
			wave.setValues(new Bullet(0, 400, 300, 2, "v", null, true, id), 10);
			waves.add(wave);
		}
		BulletTracking second = waves.getLast();
		// Matching goes by bullet id alone: other coordinates still find id 2, and the unknown id
		// 3 leaves the deque untouched.
		assertSame(second, BulletTracking.remove(waves, new Bullet(1, 1, 1, 2, "v", null, true, 2)));
		assertNull(BulletTracking.remove(waves, new Bullet(1, 1, 1, 2, "v", null, true, 3)));
		assertEquals(1, waves.size());
	}

	@Test
	void aimingFiresHeadOnFirstThenAtTheRatioSeenMost() {
		test.scan("t", 1, 100, 0, 200);
		Opponent t = tracking.getByName("t");
		Aiming aiming = t.getSelfAiming();
		Position here = new Position(400, 300);
		// With no data yet the best shot is head-on, ratio 0.
		assertEquals(0, aiming.getBestAimingAngle(here, t, tracking, 2, 5).getAimingRatio(), 1e-9);
		for (double ratio : new double[] {0.6, 0.6, 0.6, -0.6}) {
			BulletTracking wave = aiming.getBestAimingAngle(here, t, tracking, 2, 5);
			wave.setFiringAngle(ratio * ESCAPE);
			t.bulletPossibleHit(wave);
		}
		// Three hits at 0.6 outweigh one at -0.6; the result may land near 0.6 rather than exactly
		// on it.
		assertEquals(0.6, aiming.getBestAimingAngle(here, t, tracking, 2, 5).getAimingRatio(), 0.04);
	}

}
