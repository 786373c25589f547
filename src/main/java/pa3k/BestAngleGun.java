/*
 * Chooses which tracked opponent to shoot at and decides when and with what power to fire, then
 * hands the prepared bullet to the base Gun turn, which aims and fires it. Every 30 ticks, or when
 * the target is missing or unseen for more than 3 ticks, each opponent seen within the last 3
 * ticks is scored by its predicted random hit probability plus its SelfAiming hitting ratio.
 * lastHitProbability carries one tick's estimate into the next so firing can wait for the estimate
 * to peak.
 */
package pa3k;

import robocode.AdvancedRobot;
import robocode.Rules;

/**
 * Gun that always chooses best target (using combination of predicted 
 * hit probability and experienced hit probability (using SelfAiming).
 */
public class BestAngleGun extends Gun {
	
	/** Probability of hit as computed. */
	protected double lastHitProbability;
	
	/** Ticks to next target reevaluation. */
	protected long targetReevaluate;
	
	/**
	 * Constructor.
	 * @param robot AdvancedRobot to work on
	 * @param tracking Tracking module just created
	 */
	public BestAngleGun(AdvancedRobot robot, Tracking tracking) {
		super(robot, tracking);
	}

	/**
	 * Initialize.
	 */
	public void init() {
		lastHitProbability = 0;
	}

	/**
	 * Turns the gun to hit current target.
	 */
	public void turn() {
		Position here = new Position(robot);
		// Projects our position one tick ahead so that hit estimates start where the bullet will
		// actually leave from.
		here.modify(1, robot.getVelocity(), robot.getHeadingRadians());
		if ((targetReevaluate <= 0) || (target == null) ||
			(target.lastSeen(robot.getTime()) > 3))
		{
			targetReevaluate = 30;
			Object [] opps = tracking.getTargets();
			double hitProbabilitySum = 0;
			for (int i = 0; i < opps.length; i++) {
				Opponent opp = (Opponent) opps[i];
				if (opp.lastSeen(robot.getTime()) <  3) {
					BulletTracking bullet = new BulletTracking(1.8, here, 
						opp, tracking, robot.getTime());
					double hitProbability = bullet.getRandomHitProbability();
					double previousHit = opp.getSelfAiming().getHittingRatio();
					if (tracking.getLastHitBy() == opp) {
						// Adds a bonus so the opponent that last hit us is preferred, e.g. a 0.1
						// hit estimate plus a 0.2 ratio scores 0.7.
						previousHit += 0.4;
					}
						Log.log(3, "Opponent " + opp + ", r. hit prob. " 
						+ hitProbability + ", hit history " + previousHit);
					// The comparison is strict, so on a tie the earlier opponent keeps the target,
					// and if every score is 0 the previous target stays.
					if (hitProbabilitySum < hitProbability + previousHit) {
						hitProbabilitySum = hitProbability + previousHit;
						target = opp;
						lastHitProbability = hitProbability;
					}
				}
			} 
			if (target != null) {
				tracking.setOpponentOfInterest(target);
				Log.log(2, "Targeting " + target + " random hit probability " 
				+ lastHitProbability);
			}
		}
		if ((target == null) || target.isDead() || (newBullet != null)
			|| (target.getLastEnergy() < 0.1))
		{
			targetReevaluate--;
			super.turn();
			return;
		}
		int scanPriority = target.getScanPriority(robot.getTime()); 
		if ((scanPriority == -1) || (scanPriority >= 2)) {
			targetReevaluate--;
			super.turn();
			return;
		}
		BulletTracking bullet = new BulletTracking(1.8, here, 
			target, tracking, robot.getTime());
		double hitProbability = bullet.getRandomHitProbability();
		assert hitProbability != Double.NaN;
		// Fires only with a cold gun, and then only if the 15-tick wait has run out, the estimate
		// dropped since last tick, or it exceeds 0.4.
		if ((robot.getGunHeat() == 0) && ((waiting == 0)
			|| (lastHitProbability > hitProbability) || (hitProbability > 0.4)))
		{
			double power = 2;
			if (hitProbability > 0.09) { // 1/11
				power = 2.5;
			}
			if (hitProbability > 0.15) { // 2/14
				power = 3;
			}
			if (hitProbability < 0.05) { // 1/20
				power = 0.5;
			}
			// Keeps at least half our energy, e.g. energy 2.1 caps power at 1.0.
			if ((robot.getEnergy() - 0.1) / 2 < power) {
				power = (robot.getEnergy() - 0.1) / 2;
				if (power < Rules.MIN_BULLET_POWER) {
					power = Rules.MIN_BULLET_POWER;
				}
				Log.log(3, "Saving energy, power decreased to " + power);
			}
			if (power >= robot.getEnergy() - 0.1) { // not suicide
				power = (robot.getEnergy() - 0.1);
			}
			if (power >= Rules.MIN_BULLET_POWER) {
				// Uses no more power than the target's remaining energy needs, e.g. target energy
				// 1.05 gives power 0.25, raised to the minimum.
				if ((target.getLastEnergy() - 0.05) / 4 < power) {
					power = (target.getLastEnergy() - 0.05) / 4;
					if (power < Rules.MIN_BULLET_POWER) {
						power = Rules.MIN_BULLET_POWER;
					}
				}
				newBullet = target.getSelfAiming().getBestAimingAngle(here, 
						target, tracking, power, robot.getTime());
					waiting = 15;
			}
		} else {
			if (waiting > 0) {
				waiting--;
			}
		}
		// Saved every tick so the next tick can see whether the estimate is falling.
		lastHitProbability = hitProbability;
		targetReevaluate--;
		super.turn();
	}

}
