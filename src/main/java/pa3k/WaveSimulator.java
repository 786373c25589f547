package pa3k;

import robocode.AdvancedRobot;

/**
 * Lets our aiming learn between real shots: while the gun is hot, it injects a wave at each live
 * opponent scanned this turn, aimed by our aiming at it. It never fires.
 */
public class WaveSimulator extends RobotModule {

	/** Power that BestAngleGun rates its targets with. */
	private static final double POWER = 1.8;

	private Tracking tracking;

	/**
	 * @param robot Our AdvancedRobot.
	 * @param tracking Tracking module.
	 */
	public WaveSimulator(AdvancedRobot robot, Tracking tracking) {
		super(robot);
		this.tracking = tracking;
	}

	/**
	 * Nothing to set up.
	 */
	public void init() {
	}

	/**
	 * Injects this turn's simulated waves.
	 */
	public void turn() {
		// With the gun cool a real shot can be taken, so simulated waves are only added while it
		// is hot.
		if (robot.getGunHeat() == 0) {
			return;
		}
		long now = robot.getTime();
		Position here = new Position(robot);
		for (Object target : tracking.getTargets()) {
			Opponent opp = (Opponent) target;
			// Only opponents scanned this very turn get a wave, so the wave's target position is
			// current.
			if (!opp.isDead() && (opp.lastSeen(now) == 0)) {
				tracking.injectBullet(opp.getSelfAiming().getBestAimingAngle(here, opp, tracking, POWER, now));
			}
		}
	}

}
