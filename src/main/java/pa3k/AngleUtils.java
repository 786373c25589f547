package pa3k;

import robocode.util.Utils;

/**
 * Angle helpers for Robocode's headings (radians, 0 north, clockwise).
 */
public class AngleUtils {

	/**
	 * @param a An angle.
	 * @param b Another angle.
	 * @return a - b as a relative angle in -PI..PI; positive when a lies clockwise of b.
	 */
	public static double difference(double a, double b) {
		// Normalizing keeps the result short across north: a 0.1 and b 6.2 give about 0.18, not
		// -6.1.
		return Utils.normalRelativeAngle(a - b);
	}

}
