/*
 * Picks a destination for the robot when either it or the opponent that last hit it is nearly out
 * of energy, and drives there. With at most 0.19 energy and no bullets of ours in flight, it heads
 * for the nearest wall; with more than 0.71 energy and no tracked bullet nearby, it heads at an
 * opponent with at most 0.1 energy, or at one within 100 with at most 0.6 energy. CircleMoving
 * calls this turn after setting its own moves, so a destination chosen here replaces them for that
 * tick.
 */
package pa3k;

import robocode.AdvancedRobot;
import robocode.util.Utils;

/**
 * Drives into a wall when almost dead, rams weak opponents otherwise.
 */
public class RamMoving extends RobotModule {

	protected Tracking tracking;
	
	public RamMoving(AdvancedRobot robot, Tracking tracking) {
		super(robot);
		this.tracking = tracking;
	}

	public void init() {
		
	}

	public void turn() {
		Opponent target = tracking.getLastHitBy();
		Position dest = null;
		if ((target == null) || (target.isDead())) {
			// no target
		} else if ((robot.getEnergy() <= 0.19) 
			&& (tracking.getOwnBullets().size() == 0))
		{
			if (target.getLastEnergy() > 0.1) {	
				Log.log(3, "Suicide!!!");
				Position here = new Position(robot);
				here.modify((long) Math.abs(robot.getVelocity() / 2), 
					robot.getVelocity() / 2, robot.getHeadingRadians());
				// Each wall point shares our x or y, so the nearest one is the closest wall; on a
				// tie the earlier of left, right, top and bottom wins.
				Position left = new Position(0, here.y);
				Position right = new Position(robot.getBattleFieldWidth(), 
					here.y);
				Position top = new Position(here.x, robot.getBattleFieldHeight());
				Position bottom = new Position(here.x, 0);
				dest = left;
				if (here.distance(right) < here.distance(dest)) {
					dest = right;
				}
				if (here.distance(top) < here.distance(dest)) {
					dest = top;
				}
				if (here.distance(bottom) < here.distance(dest)) {
					dest = bottom;
				}
			}
	 	} else if ((tracking.getClosestBullet() == null) 
			&& (robot.getEnergy() > 0.71))
	 	{
			if (target.getLastEnergy() <= 0.1) { // fatality
				Log.log(3, "Fatality!!!");
				dest = target.getLastPosition();
			} else if ((target.getLastEnergy() <= 0.6) 
					&& (new Position(robot).distance(target.getLastPosition()) < 100))
			{
				Log.log(3, "Ram!!!");
				dest = target.getLastPosition();
			}	 		
	 	}
		if (dest != null) {
			Position here = new Position(robot);
			here.modify((long) Math.abs(robot.getVelocity() / 2), 
				robot.getVelocity() / 2, robot.getHeadingRadians());
			int dir = 1;
			double turn = AngleUtils.difference(robot.getHeadingRadians(), 
					here.getDirectionTo(dest));
			// drive backwards when the destination is behind us
			if (Math.abs(turn) > Math.PI / 2) {
				dir *= -1;
				// E.g. a turn of 2.5 becomes about 5.64, normalized to about -0.64, so the rear
				// faces the destination.
				turn += Math.PI;
				turn = Utils.normalRelativeAngle(turn);
			}
			// A short 30-unit move is issued again each tick, so the course is corrected as long
			// as a destination holds.
			robot.setAhead(30 * dir);
			robot.setTurnLeftRadians(turn);
		}
	}

}
