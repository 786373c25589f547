package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The robot's log lines and debug painting, both by level: the higher the level, the more
 * detail. Lines go to the robot's console; lines and arcs are painted when painting is on.
 */
public class Log {

	/** Highest level printed. */
	private static final int LEVEL = 3;

	/** Highest level painted. */
	private static final int PAINT_LEVEL = 3;

	/** Length of a line painted along an angle, as long as the arcs of the waves. */
	private static final double LINE_LENGTH = 200;

	/**
	 * Empty until myNameIs is called, so earlier lines start with ": ".
	 */
	private static String name = "";

	/** Turns started so far. */
	private static long turn;

	/** What is asked to be painted, until its last turn. */
	private static List<Paint> paints = new LinkedList<Paint>();

	/** One shape to paint. */
	private static class Paint {
		Shape shape;
		Color color;
		long lastTurn;
	}

	/**
	 * @param robotName Name the log lines start with.
	 */
	public static void myNameIs(String robotName) {
		name = robotName;
	}

	/**
	 * Prints a line when its level is at or below the log level.
	 * @param level Level of detail.
	 * @param text What to print.
	 */
	public static void log(int level, String text) {
		// Levels above LEVEL are not printed; with LEVEL 3, a level 4 line is dropped.
		if (level <= LEVEL) {
			System.out.println(name + ": " + text);
		}
	}

	/**
	 * Starts a turn: drops what was to be painted up to the last one, painted or not.
	 */
	public static void nextTurn() {
		turn++;
		for (Iterator<Paint> i = paints.iterator(); i.hasNext();) {
			// A shape is kept through its lastTurn. One asked for in turn 5 with duration 2 is
			// painted through turn 7 and dropped when turn becomes 8. With duration 0 it lasts
			// only the turn it was asked for.
			if (i.next().lastTurn < turn) {
				i.remove();
			}
		}
	}

	/**
	 * Paints a line between two positions.
	 * @param level Level of detail.
	 * @param from Start.
	 * @param to End.
	 * @param color Colour.
	 * @param duration Turns it stays after this one.
	 */
	public static void paintLine(int level, Position from, Position to, Color color, int duration) {
		paint(level, new Line2D.Double(from.x, from.y, to.x, to.y), color, duration);
	}

	/**
	 * Paints a line from a position along an angle.
	 * @param level Level of detail.
	 * @param from Start.
	 * @param angle Absolute heading of the line.
	 * @param color Colour.
	 * @param duration Turns it stays after this one.
	 */
	public static void paintLine(int level, Position from, double angle, Color color, int duration) {
		Position to = new Position(from);
		// Moves the copy 200 pixels along the angle; from itself is not changed.
		to.modify(1, LINE_LENGTH, angle);
		paintLine(level, from, to, color, duration);
	}

	/**
	 * Paints an arc around a centre.
	 * @param level Level of detail.
	 * @param centre Centre of the arc.
	 * @param start Absolute heading where the arc starts.
	 * @param extent Clockwise extent in radians.
	 * @param radius Radius.
	 * @param color Colour.
	 * @param duration Turns it stays after this one.
	 */
	public static void paintArc(int level, Position centre, double start, double extent, double radius,
			Color color, int duration)
	{
		// Robocode's y points up, so Java's counter-clockwise degrees from east turn clockwise
		// from north less 90.
		paint(level, new Arc2D.Double(centre.x - radius, centre.y - radius, 2 * radius, 2 * radius,
			Math.toDegrees(start) - 90, Math.toDegrees(extent), Arc2D.OPEN), color, duration);
	}

	private static void paint(int level, Shape shape, Color color, int duration) {
		if (level <= PAINT_LEVEL) {
			Paint paint = new Paint();
			paint.shape = shape;
			paint.color = color;
			// Uses the turn count at the time of the call, so shapes must be asked for after
			// nextTurn for their duration to count from this turn.
			paint.lastTurn = turn + duration;
			paints.add(paint);
		}
	}

	/**
	 * Draws what is to be painted this turn.
	 * @param g Robocode's graphics.
	 */
	public static void onPaint(Graphics2D g) {
		// Draws every kept shape, including ones from earlier turns that are still within their
		// duration.
		for (Paint paint : paints) {
			g.setColor(paint.color);
			g.draw(paint.shape);
		}
	}

}
