package pa3k;

import java.awt.Color;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.util.Utils;

/**
 * A point on the battlefield, with the battlefield's size kept for all positions.
 */
public class Position {

	/** How near a robot's centre can come to a wall: half its 36 pixels. */
	private static final double WALL_MARGIN = 18;

	/** Battlefield size, set by setBattleField. */
	private static double width, height;

	/** Coordinates. */
	public double x, y;

	/**
	 * @param robot Robot whose current position is taken.
	 */
	public Position(AdvancedRobot robot) {
		this(robot.getX(), robot.getY());
	}

	/**
	 * @param other Position to copy.
	 */
	public Position(Position other) {
		this(other.x, other.y);
	}

	/**
	 * @param bullet Bullet whose current position is taken.
	 */
	public Position(Bullet bullet) {
		this(bullet.getX(), bullet.getY());
	}

	/**
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 */
	public Position(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Keeps the battlefield's size for all positions.
	 * @param robot Our AdvancedRobot.
	 */
	public static void setBattleField(AdvancedRobot robot) {
		width = robot.getBattleFieldWidth();
		height = robot.getBattleFieldHeight();
	}

	/**
	 * @return The battlefield's centre.
	 */
	public static Position getCenter() {
		// Width and height are 0 until setBattleField is called, so the centre is (0, 0) before
		// then.
		return new Position(width / 2, height / 2);
	}

	/**
	 * Moves this position as a robot would move.
	 * @param ticks Number of turns.
	 * @param velocity Distance per turn.
	 * @param heading Heading in radians.
	 */
	public void modify(long ticks, double velocity, double heading) {
		// Heading 0 is north and turns clockwise, so x uses sin and y uses cos. Example: heading
		// PI/2 at velocity 8 adds 8 to x.
		x += ticks * velocity * Math.sin(heading);
		y += ticks * velocity * Math.cos(heading);
	}

	/**
	 * @param other Another position.
	 * @return Distance to it.
	 */
	public double distance(Position other) {
		return distance(other.x, other.y);
	}

	/**
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 * @return Distance to that point.
	 */
	public double distance(double x, double y) {
		return Math.hypot(x - this.x, y - this.y);
	}

	/**
	 * @param other Another position.
	 * @return Absolute heading from here to it.
	 */
	public double getDirectionTo(Position other) {
		// The arguments are swapped relative to the usual atan2(y, x) order, to give a heading
		// from north, clockwise. From (0, 0) to (10, 0) this gives PI/2.
		return Utils.normalAbsoluteAngle(Math.atan2(other.x - x, other.y - y));
	}

	/**
	 * @param margin Distance from the walls.
	 * @return Whether this position is within margin of two walls.
	 */
	public boolean inCorner(int margin) {
		// The margin here is the caller's own and does not depend on WALL_MARGIN.
		return ((x < margin) || (x > width - margin))
			&& ((y < margin) || (y > height - margin));
	}

	/**
	 * Wall smoothing of a probe: when this position lies outside the battlefield less the
	 * robot's half size, it is turned about from (keeping its distance), a little more each way
	 * in turn, until it is inside.
	 * @param from Where the probe was sent from.
	 * @param level Log level of the painted probe.
	 * @param color Colour of the painted probe, null for none.
	 * @param duration Turns the painted probe stays.
	 * @param heading Heading along which the probe was sent.
	 * @return Whether the probe had to be turned.
	 */
	public boolean adjustForWalls(Position from, int level, Color color, int duration, double heading) {
		// Taken before the loop, because the loop moves this position.
		boolean hits = !inField();
		double distance = from.distance(this);
		// Tries 0.05, then -0.05, 0.1, -0.1 and so on up to PI. If no angle fits, the last
		// placement tried stays.
		for (double turn = 0.05; !inField() && (turn <= Math.PI); turn += 0.05) {
			place(from, distance, heading + turn);
			if (!inField()) {
				place(from, distance, heading - turn);
			}
		}
		if (color != null) {
			Log.paintLine(level, from, this, color, duration);
		}
		return hits;
	}

	private void place(Position from, double distance, double heading) {
		x = from.x;
		y = from.y;
		modify(1, distance, heading);
	}

	private boolean inField() {
		// Bounds are inclusive: a centre exactly 18 pixels from a wall counts as inside.
		return (x >= WALL_MARGIN) && (x <= width - WALL_MARGIN)
			&& (y >= WALL_MARGIN) && (y <= height - WALL_MARGIN);
	}

	/**
	 * @return The coordinates, rounded.
	 */
	public String toString() {
		return "(" + Math.round(x) + ", " + Math.round(y) + ")";
	}

}
