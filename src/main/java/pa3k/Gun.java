package pa3k;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.RobotDeathEvent;
import robocode.Rules;
import robocode.util.Utils;

/**
 * Abstract generalization of Gun functionality - keep track of AdvancedRobot, 
 * set turn of gun according to known Position, handle target changes, inform 
 * Tracking about fired (tracked) bullets.
 */
public abstract class Gun extends RobotModule {

	/** Current target we are aiming at. */
	protected Opponent target = null;
	
	/** Tracking facility. */
	protected Tracking tracking;
		
	/** Current number of ticks we are waiting. */
	protected int waiting;
		
	/** Set when the bullet is to be fired on next turn. */
	private int toFire;
	
	/**
	 * Create new gun.
	 * @param robot Our AdvancedRobot.
	 * @param tracking Robot tracking module.
	 */
	public Gun(AdvancedRobot robot, Tracking tracking) {
		super(robot);
		target = null;
		this.tracking = tracking;
		toFire = 0;
		waiting = 0;
		newBullet = null;
	}
	
	/**
	 * @return Current target.
	 */
	public Opponent getTarget() {
		return target;
	}
	
	/**
	 * Used to keep the gun always targeted at opponent.
	 */
	public void turn() {
		Position here = new Position(robot);
		// A disabled target more than 500 pixels away gets a minimum 0.1 bullet aimed straight at
		// its last position.
		if ((target != null) && !target.isDead() 
				&& (target.getLastEnergy() < 0.1)
			    && (robot.getGunHeat() == 0) 
				&& (here.distance(target.getLastPosition()) > 500)
				&& (newBullet == null))
		{
			here.modify(1, this.robot.getVelocity(), 
					this.robot.getHeadingRadians());
			newBullet = new BulletTracking(Rules.MIN_BULLET_POWER, here, target, tracking,
				this.robot.getTime());
			newBullet.setFiringAngle(here.getDirectionTo(target.getLastPosition()));
			return;
		}
		// Firing takes two turns: first the gun turns, then the shot is fired only if the gun
		// heading matches within 1e-6.
		if (this.newBullet != null) {
			double current = robot.getGunHeadingRadians();
			double turn = Utils.normalRelativeAngle(newBullet.getFiringAngle() - current);
			this.robot.setTurnGunRightRadians(turn);
			if (this.robot.getGunHeat() > 0) {
				Log.log(1, "Trying to fire from heated gun");
				this.newBullet = null;
			} else if (toFire == 1) {
				if ((this.robot.getGunHeadingRadians() < newBullet.getFiringAngle() - 0.000001)
					|| (this.robot.getGunHeadingRadians() > newBullet.getFiringAngle() + 0.000001))
				{
					Log.log(2, "Missed fire, gun not turned");
					// Clearing waiting lets a subclass re-aim right away after a misaligned shot.
					waiting = 0;
				} else {
					Bullet real = this.robot.setFireBullet(newBullet.getEnergy());
					if (real != null) {
						// Only bullets the engine actually created are reported to tracking.
						newBullet.setValues(real, this.robot.getTime());
						tracking.bulletFired(newBullet, target);
					}
				}
				toFire = 0;
				this.newBullet = null;
			} else {
				toFire = 1; // will fire on next turn, once gun gets turned
			}
		} else {
			if (target != null) {
				Position ours = new Position(robot);
				double current = robot.getGunHeadingRadians();
				double turn = Utils.normalRelativeAngle(
					ours.getDirectionTo(target.getLastPosition()) 
					- current);
				// When idle, the gun turns only if it is more than 60 degrees off the target, at
				// the full rate.
				if (turn > Math.PI / 3) {
					robot.setTurnGunRightRadians(Rules.GUN_TURN_RATE_RADIANS);
				} else if (turn < -Math.PI / 3) {
					robot.setTurnGunRightRadians(-Rules.GUN_TURN_RATE_RADIANS);
			    } 
			}
		}
	}

	/** Bullet prepared to be fired, with its firing angle. */
	protected BulletTracking newBullet;

	
	/**
	 * Forgets the target when it dies.
	 */
	public void robotDeath(RobotDeathEvent event) {
		if (tracking.getByName(event.getName()) == target) {
			target = null;
		}
	}

	/**
	 * @param rival Opponent to target from now on.
	 */
	public void hitRobot(Opponent rival) {
		// The previous target becomes the opponent of interest before the new one takes over.
		tracking.setOpponentOfInterest(target);
		target = rival;		
	}
	

}
