/*
 * Checks Position's geometry against Robocode's conventions, where heading 0 points north (towards
 * larger y) and angles grow clockwise. Each check uses hand-traced numbers: movement, direction,
 * angle difference, corner detection and pulling a wall probe back inside. The field is registered
 * once before all tests, and the corner and wall figures below assume its 800 x 600 bounds.
 */
package pa3k;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Movement, directions, corners and wall smoothing on an 800 x 600 field.
 */
class PositionTest {

	@BeforeAll
	static void field() {
		// The object itself is dropped; only its side effect of setting Position's battle field is
		// needed.
		new TestViper(new HashMap<String, Double>());
	}

	@Test
	void movesAndPointsAlongRobocodeHeadings() {
		Position p = new Position(100, 100);
		// Heading PI / 2 is east, so the point moves 2 * 5 = 10 px along x and keeps y at 100.
		p.modify(2, 5, Math.PI / 2);
		assertEquals(110, p.x, 1e-9);
		assertEquals(100, p.y, 1e-9);
		assertEquals(Math.PI, p.getDirectionTo(new Position(110, 50)), 1e-9);
		// The difference is taken the short way across north: 0.1 minus (2 PI - 0.1) wraps to 0.2,
		// and swapping the arguments flips the sign.
		assertEquals(0.2, AngleUtils.difference(0.1, 2 * Math.PI - 0.1), 1e-9);
		assertEquals(-0.2, AngleUtils.difference(2 * Math.PI - 0.1, 0.1), 1e-9);
	}

	@Test
	void findsCorners() {
		// The first two points are within 60 px of two walls each (50 and 40, then 40 and 30); the
		// third is near the west wall only.
		assertTrue(new Position(50, 560).inCorner(60));
		assertTrue(new Position(760, 30).inCorner(60));
		assertFalse(new Position(50, 300).inCorner(60));
	}

	@Test
	void turnsAProbeOutsideTheFieldJustInside() {
		Position from = new Position(100, 560);
		Position probe = new Position(from);
		probe.modify(1, 140, 0);
		// Heading north for 140 px from y 560 would end at y 700, past the 600 wall, so
		// adjustForWalls reports a change and swings the probe to keep its distance while landing
		// with y in (570, 582].
		assertTrue(probe.adjustForWalls(from, 1, null, 0, 0));
		assertEquals(140, from.distance(probe), 1e-9);
		assertTrue((probe.y <= 582) && (probe.y > 570), probe.toString());

		Position inside = new Position(from);
		inside.modify(1, 140, Math.PI);
		// Heading south ends at y 420, well inside, so nothing is changed and false is returned.
		assertFalse(inside.adjustForWalls(from, 1, null, 0, Math.PI));
		assertEquals(420, inside.y, 1e-9);
	}

}
