package pa3k;

import java.awt.Color;

import robocode.AdvancedRobot;
import robocode.HitRobotEvent;
import robocode.Rules;
import robocode.util.Utils;

/**
 * Simple movement model using complementary circles rotated with walls.
 */
public class CircleMoving extends RamMoving {

	/** Current moving direction (1 forwards, -1 backwards). */ 
	protected int direction;

	/** Direction from last right turn evaluation. */
	protected double heading;
	
	/** Allowed heading without asking for diving. In radians. */
	protected double diveAllowance;
	
	/** Slowdown speed. */
	protected double slowSpeed;
	
	/** Slowdown period. */
	protected int slowPeriod;
	
	/** Evading bullet if has to slow down */
	protected BulletTracking evading;
	
	/** Maximum speed we are allowed to reach. */
	protected double maxSpeed;

	/** How much further we want to move restricted by budget. If negative,
	 * no budget was asked for. */
	protected double movingBudget;

	/** Fixed point to circle around. */
	private Position pivot = null;
		
	/**
	 * Create new moving "engine".
	 * @param robot Our AdvancedRobot.
	 * @param tracking Robot tracking module
	 */
	public CircleMoving(AdvancedRobot robot, Tracking tracking) {
		super(robot, tracking);
		diveAllowance = Math.PI / 3;
		slowSpeed = 2;
		slowPeriod = 4;
		evading = null;
		maxSpeed = Rules.MAX_VELOCITY;
		movingBudget = -1;
	}
	
	protected void setPivot(Position pivot) {
		this.pivot = pivot;
	}
	
	/**
	 * Initialize heading and moving direction.
	 */
	public void init() {
		heading = robot.getHeadingRadians();
		direction = 1;
	}

	/**
	 * Move by at most given budget.
	 * @param movingBudget What it says.
	 */
	public void setMovingBudget(double movingBudget) {
		this.movingBudget = movingBudget;
	}

	/**
	 * Move by at most given part of path.
	 * @param part What it says.
	 * @param end Target.
	 */
	protected void setMovingBudget(double part, Position end) {
		movingBudget = part * end.distance(new Position(robot));
	}

	/**
	 * Set maximum speed we are allowed to move.
	 * @param maxSpeed What it says.
	 */
	public void setMaxSpeed(double maxSpeed) {
		movingBudget = -1;
		this.maxSpeed = maxSpeed;
	}
		
	/**
	 * Adjusts direction on HitRobot events.
	 * @see robocode.Robot#onHitRobot(robocode.HitRobotEvent)
	 */
	public void onHitRobot(HitRobotEvent event) {
		emergencyDirectionChange();
	}

	/**
	 * Reverse direction.
	 */
	protected void emergencyDirectionChange() {
		direction *= -1;
	}

	/**
	 * Finds offset from perpendicular to move around target so that we
	 * get closer or further if needed.
	 * @param target Target opponent (if any).
	 * @param here Our robot position.
	 * @param fixedTarget Point to move around.
	 * @param dir Current moving direction.
	 * @param movingTarget Whether distance to the target opponent matters.
	 * @return Needed turn and whether direction has to be reversed.
	 */
	protected MovementChange getNeededDirChange(Opponent target, 
			Position here, Position fixedTarget, int dir, boolean movingTarget)
	{
		int startDir = dir;
		// Fraction tilts the heading away from the perpendicular: negative values spiral in,
		// positive values spiral out.
		double fraction = -0.1;
		if (movingTarget && (target != null)) {
			// Against a disabled opponent, or when we are in a corner, we close in hard.
			if ((target.getLastEnergy() < 0.1) || 
				here.inCorner((int) robot.getBattleFieldWidth() / 5))  
			{
				fraction = -0.35;
			} else {
				double energyRatio = robot.getEnergy() / target.getLastEnergy();
				double distanceRatio = here.distance(
					target.getLastPosition()) / robot.getBattleFieldWidth();
				if ((distanceRatio < 0.3) && (energyRatio < 2)) {
					fraction = 0.3;
					Log.log(4, "Too close go away!");
				} else if (energyRatio < 0.9) {
					fraction = 0;
					Log.log(4, "Away!");
				} else if (energyRatio > 1.3) {
					fraction = -0.2;
					Log.log(4, "Closer!");
				} else {
					fraction = -0.15;
					Log.log(4, "neutral!");
				}
			}
		}
		boolean hits;
		double dirToWall;
		// Reverses direction while the 140-pixel probe hits a wall heading toward or away from the
		// pivot; every other case exits the loop.
		do {
			heading = here.getDirectionTo(fixedTarget);
			heading = Utils.normalAbsoluteAngle(heading - (Math.PI / 2 + 
				dir * fraction));
			double usedHeading = heading;
			if (dir == -1) {
				usedHeading = Utils.normalAbsoluteAngle(
					usedHeading + Math.PI);
			}
			Position test = new Position(here);
			// Probes 140 pixels ahead along the actual travel heading, flipped by 180 degrees when
			// reversing.
			test.modify(1, 140, usedHeading);
			hits = test.adjustForWalls(here, 1, null, 0, usedHeading);
			dirToWall = here.getDirectionTo(test);
			if ((target == null) || !hits
				|| here.inCorner(60))
			{
				break;
			}
			double dirToTarget = AngleUtils.difference(dirToWall,
				here.getDirectionTo(fixedTarget));
			double limit = diveAllowance * 9 / 10;
			if ((dirToTarget > 0) && (dirToTarget < limit)) {
				dir *= -1;
			} else if ((dirToTarget < 0) && (dirToTarget > -limit)) {
				dir *= -1;
			} else if (dirToTarget < -(Math.PI - limit)) {
				dir *= -1;
			} else if (dirToTarget > (Math.PI - limit)) {
				dir *= -1;
			} else {
				break;
			}
		} while (true);
		// Near a wall, the heading follows the wall-adjusted direction; when backing, it is set
		// opposite so the rear faces the travel path.
		if (hits) { // adjust heading
			heading = Utils.normalAbsoluteAngle(dirToWall + ((dir == -1) ? Math.PI : 0));
		}		
		double turn = Utils.normalRelativeAngle(heading 
				- robot.getHeadingRadians());
		return new MovementChange(dir != startDir, turn);
	}
	
	/**
	 * Moves the robot. First finds best rotation with respect to walls
	 * and sets proper turn / reverse command. Then separately solves
	 * evading bullets (slow down). Then actually sets forwards / backwards 
	 * move.
	 * @see pa3k.RamMoving#turn()
	 */
	public void turn() {
		Position here = new Position(robot);
		double power = 20;
		Opponent last = tracking.getLastHitBy();
		Opponent target = null;
		MovementChange change;
		if (pivot != null) {
			change = getNeededDirChange(target, here, pivot, direction, 
				false);
			Log.paintLine(4, here, pivot, new Color(0, 0, 255, 100), 0);			
		} else {
			// Without a pivot or an attacker, we circle the battlefield centre without regard to
			// distance.
			if ((last == null) && (pivot == null)) {
				change = getNeededDirChange(last, here, Position.getCenter(), 
					direction, false);
				Log.paintLine(4, here, Position.getCenter(), 
					new Color(0, 0, 255, 100), 0);
			} else {
				change = getNeededDirChange(last, here, last.getLastPosition(), 
					direction, true);
				Log.paintLine(4, here, last.getLastPosition(), 
					new Color(0, 0, 255, 100), 0);
			}
		}
		assert change != null;
		if (change.revert) {
			emergencyDirectionChange();
		}
		
		// add moving as well
		evading = tracking.getClosestBullet();
		if (evading != null) {
			// Slowing down to dodge happens only against bullets fired from more than 300 pixels
			// away.
			if (evading.getSource().distance(here) > 300) { // don't close
				long now = robot.getTime();
				long eta = evading.getETA(here) - 1;
				// The slow window scales with current speed; e.g. speed 8 gives 4/2 + (8-2)/2 = 5
				// ticks on each side of arrival.
				int slow = (int) (slowPeriod / 2 + (Math.abs(robot.getVelocity())
					- slowSpeed) / 2);
				if ((eta >= now - slow) && (eta < now + slow - 1)) {
					power = slowSpeed;
				} 
			}
		}
		if (last != null) {
			if (here.distance(last.getLastPosition()) > 150) {
				if (power > maxSpeed) {
					power = maxSpeed;
				}
				if (power < -maxSpeed) {
					power = -maxSpeed;
				}
			}
		}
		// A disabled attacker with no bullet in flight means we stop.
		if ((last != null) && (last.getLastEnergy() == 0)
			&& (tracking.getClosestBullet() == null))
		{
			power = 0;
		}
		if (movingBudget == -1) { // full speed
			// The distance grows quadratically with power: power 20 gives 20 + 10*10 = 120;
			// slowSpeed 2 gives 3.
			robot.setAhead((power + power / 2 * (power / 2)) * direction);
		} else if (movingBudget > 0) { // budget remains
			// A budget is spent once and then drops to 0, so the robot stays put until a new
			// budget or speed is set.
			robot.setAhead(movingBudget * direction);
			movingBudget = 0;
		}
		robot.setTurnRightRadians(change.dirChange);
		super.turn();
	}

	/**
	 * Marks the bullet as evaded.
	 */
	public void bulletHitMe(BulletTracking bullet) {
		bullet.setEvaded();
	}

	
}
