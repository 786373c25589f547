/*
 * Drives a TestViper through scripted scans and turns, then checks the gun's target, its bullet's
 * power and firing angle, and how many of our waves tracking holds.
 */
package pa3k;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * Target choice, the 0.1 shot and the simulated waves; we sit at (100, 100).
 */
class GunTest {

	private final TestViper test = new TestViper(new HashMap<String, Double>() {{
		put("getX", 100.0);
		put("getY", 100.0);
		put("getEnergy", 100.0);
	}});

	@Test
	void choosesTheBetterRatedTargetNotTheFirstByName() {
		test.scan("m2", 1, 100, 0, 100);
		test.scan("m1", 1, 100, Math.PI / 2, 500);
		test.turn(1);
		assertSame(test.viper.tracking.getByName("m2"), test.viper.gun.getTarget());
	}

	@Test
	void shootsADisabledFarTargetWithPowerPointOne() {
		// Position.modify takes x by sine and y by cosine, so this heading with the hypot distance
		// puts the target 600 right and 400 up, at (700, 500).
		double bearing = Math.atan2(600, 400);
		test.scan("d", 1, 0, bearing, Math.hypot(600, 400));
		// With the gun already on that bearing, the new bullet's firing angle must equal it.
		test.state.put("getGunHeading", bearing);
		test.turn(1);
		assertEquals(0.1, test.viper.gun.newBullet.getEnergy(), 1e-9);
		assertEquals(bearing, test.viper.gun.newBullet.getFiringAngle(), 1e-9);
		test.turn(2);
		test.turn(3);
		assertEquals(0.1, test.state.get("setFire"), 1e-9);
	}

	@Test
	void simulatesWavesOnlyWhileTheGunIsHotAndOnlyAtOpponentsScannedThisTurn() {
		test.state.put("getGunHeat", 1.0);
		test.scan("s", 1, 100, 0, 300);
		test.turn(1);
		// Turn 2 brings no scan, so lastSeen is 1 and WaveSimulator adds no second wave.
		test.turn(2);
		assertEquals(1, test.viper.tracking.getOwnBullets().size());
		test.state.put("getGunHeat", 0.0);
		test.scan("s", 3, 100, 0, 300);
		// With zero gun heat, WaveSimulator returns before injecting, so even this fresh scan adds
		// no wave.
		test.turn(3);
		assertEquals(1, test.viper.tracking.getOwnBullets().size());
	}

}
