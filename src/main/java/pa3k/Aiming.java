package pa3k;

/**
 * Statistics of where on a wave (aiming ratio, -1 to 1) a robot was when the wave reached it:
 * ours of an opponent, or an opponent's of us.
 */
public interface Aiming {

	/**
	 * @param here Where the bullet leaves from.
	 * @param target Opponent aimed at.
	 * @param tracking Tracking module.
	 * @param power Bullet power.
	 * @param time Firing turn.
	 * @return A new wave, its firing angle at the ratio seen most.
	 */
	BulletTracking getBestAimingAngle(Position here, Opponent target, Tracking tracking, double power, long time);

	/**
	 * @return Hits per real shot, 0 before any shot.
	 */
	double getHittingRatio();

	/**
	 * Logs shots, hits and the ratios seen.
	 */
	void dumpStats();

	/**
	 * Counts a real shot.
	 * @param bullet The shot's wave.
	 */
	void firedAt(BulletTracking bullet);

	/**
	 * Counts a hit and learns its ratio.
	 * @param bullet The wave, turned to where the target was.
	 */
	void bulletHit(BulletTracking bullet);

	/**
	 * Learns the ratio of a wave that passed.
	 * @param bullet The wave, turned to where the target really was.
	 */
	void bulletPossibleHit(BulletTracking bullet);

	/**
	 * @param ratio Aiming ratio, -1 to 1.
	 * @return How often that ratio was seen.
	 */
	int getRatioCount(double ratio);

}
