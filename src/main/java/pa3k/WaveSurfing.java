package pa3k;

import robocode.AdvancedRobot;
import robocode.Rules;

/**
 * Circles the source of the closest incoming wave, and reverses when the opponent's aiming at us
 * has seen us less often where going back would take us than where going on would.
 */
public class WaveSurfing extends CircleMoving {

	/**
	 * @param robot Our AdvancedRobot.
	 * @param tracking Tracking module.
	 */
	public WaveSurfing(AdvancedRobot robot, Tracking tracking) {
		super(robot, tracking);
	}

	/**
	 * Chooses the pivot and the direction, then moves as CircleMoving does.
	 * @see pa3k.CircleMoving#turn()
	 */
	public void turn() {
		BulletTracking wave = tracking.getClosestBullet();
		if (wave == null) {
			setPivot(null);
		} else {
			setPivot(wave.getSource());
			Aiming aiming = wave.getOwner().getAimingAtUs();
			// The comparison is strict, so on a tie the current direction is kept.
			if (danger(wave, aiming, -direction) < danger(wave, aiming, direction)) {
				emergencyDirectionChange();
			}
		}
		super.turn();
	}

	/**
	 * @param wave Incoming wave.
	 * @param aiming Its owner's aiming at us.
	 * @param dir Moving direction to rate.
	 * @return How often we were seen where that direction takes us when the wave arrives.
	 */
	private int danger(BulletTracking wave, Aiming aiming, int dir) {
		Position there = new Position(robot);
		// Projects full-speed movement along the current heading for the turns until the wave
		// reaches our present position.
		there.modify(wave.getETA(there) - robot.getTime(), dir * Rules.MAX_VELOCITY, heading);
		BulletTracking arrival = wave.clone();
		// Works on a clone, so the incoming wave's own firing angle is left unchanged.
		arrival.setFiringAngle(wave.getSource().getDirectionTo(there));
		return aiming.getRatioCount(arrival.getAimingRatio());
	}

}
