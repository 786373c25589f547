package pa3k;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import robocode.AdvancedRobot;

/**
 * Aiming that fires at the aiming ratio seen most. Its numbers are kept for the whole battle,
 * under the opponent's name and the side that aims.
 */
public class TronAiming implements Aiming {

	/** Ratio bins over -1..1; odd, so that head-on has a bin of its own. */
	private static final int BINS = 31;

	/** The numbers of every opponent and side, for the whole battle. */
	private static Map<String, Stats> allStats = new HashMap<String, Stats>();

	/** The numbers of one opponent and side. */
	private static class Stats {
		int shots;
		int hits;
		int[] ratios = new int[BINS];
	}

	private String name;

	private Stats stats;

	/**
	 * @param robot Our AdvancedRobot.
	 * @param name Opponent's name.
	 * @param self True for our aiming at the opponent, false for its aiming at us.
	 */
	public TronAiming(AdvancedRobot robot, String name, boolean self) {
		this.name = name + (self ? ", our aiming" : ", its aiming");
		// The map is static, so every instance for the same name and side shares one Stats across
		// rounds.
		stats = allStats.get(this.name);
		if (stats == null) {
			stats = new Stats();
			allStats.put(this.name, stats);
		}
	}

	/**
	 * @see pa3k.Aiming#getBestAimingAngle(Position, Opponent, Tracking, double, long)
	 */
	public BulletTracking getBestAimingAngle(Position here, Opponent target, Tracking tracking, double power, long time) {
		BulletTracking bullet = new BulletTracking(power, here, target, tracking, time);
		// Starts at the head-on bin, so with no data, or on a tie with head-on, the shot is
		// head-on. Other ties go to the lowest index.
		int best = BINS / 2;
		for (int i = 0; i < BINS; i++) {
			if (stats.ratios[i] > stats.ratios[best]) {
				best = i;
			}
		}
		// Bin 0 maps to the negative end, bin 30 to the positive end and bin 15 to direct. Bin 20
		// lies two thirds of the way along.
		bullet.setFiringAngle(bullet.getNegativeAngle() + AngleUtils.difference(bullet.getPositiveAngle(),
			bullet.getNegativeAngle()) * best / (BINS - 1));
		return bullet;
	}

	/**
	 * @see pa3k.Aiming#getHittingRatio()
	 */
	public double getHittingRatio() {
		return (stats.shots == 0) ? 0 : (double) stats.hits / stats.shots;
	}

	/**
	 * @see pa3k.Aiming#dumpStats()
	 */
	public void dumpStats() {
		Log.log(1, name + ": shots " + stats.shots + ", hits " + stats.hits + ", ratios "
			+ Arrays.toString(stats.ratios));
	}

	/**
	 * @see pa3k.Aiming#firedAt(BulletTracking)
	 */
	public void firedAt(BulletTracking bullet) {
		stats.shots++;
	}

	/**
	 * @see pa3k.Aiming#bulletHit(BulletTracking)
	 */
	public void bulletHit(BulletTracking bullet) {
		stats.hits++;
		// A hit is also learned as a ratio, so hits count in both shots-based and ratio
		// statistics.
		bulletPossibleHit(bullet);
	}

	/**
	 * @see pa3k.Aiming#bulletPossibleHit(BulletTracking)
	 */
	public void bulletPossibleHit(BulletTracking bullet) {
		stats.ratios[bin(bullet.getAimingRatio())]++;
	}

	/**
	 * @see pa3k.Aiming#getRatioCount(double)
	 */
	public int getRatioCount(double ratio) {
		return stats.ratios[bin(ratio)];
	}

	private static int bin(double ratio) {
		// Maps -1 to bin 0, 0 to bin 15 and 1 to bin 30. A ratio of 0.5 gives 22.5, which rounds
		// to 23.
		return (int) Math.round((ratio + 1) / 2 * (BINS - 1));
	}

}
