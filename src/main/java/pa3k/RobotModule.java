package pa3k;

import java.awt.Graphics2D;

import robocode.AdvancedRobot;

/**
 * A part of the robot that is set up once a round and run every turn. The static methods
 * call each module of Viper's array in array order.
 */
public abstract class RobotModule {

	/** The robot this module works on. */
	protected AdvancedRobot robot;

	/**
	 * @param robot Our AdvancedRobot.
	 */
	public RobotModule(AdvancedRobot robot) {
		this.robot = robot;
	}

	/**
	 * Sets the module up at the start of a round.
	 */
	public abstract void init();

	/**
	 * Does this module's work for the current turn.
	 */
	public abstract void turn();

	/**
	 * Paints this module's debug graphics; nothing unless overridden.
	 * @param g Robocode's graphics, y pointing up.
	 */
	public void onPaint(Graphics2D g) {
	}

	/**
	 * Initializes the modules in array order.
	 * @param modules What it says.
	 */
	public static void init(RobotModule[] modules) {
		for (RobotModule module : modules) {
			module.init();
		}
	}

	/**
	 * Runs one turn of the modules in array order; Log starts a new turn of painting first.
	 * @param modules What it says.
	 */
	public static void turn(RobotModule[] modules) {
		// Runs before the modules, so shapes they ask for this turn carry the new turn number.
		// Modules run in array order, so each one sees what earlier ones did this turn.
		Log.nextTurn();
		for (RobotModule module : modules) {
			module.turn();
		}
	}

	/**
	 * Lets the modules paint in array order.
	 * @param modules What it says.
	 * @param g Robocode's graphics.
	 */
	public static void onPaint(RobotModule[] modules, Graphics2D g) {
		for (RobotModule module : modules) {
			module.onPaint(g);
		}
	}

}
