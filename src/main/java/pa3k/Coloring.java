package pa3k;

import java.awt.Color;

import robocode.AdvancedRobot;

/**
 * Gives the robot its colours at the start of each round.
 */
public class Coloring extends RobotModule {

	private Color body, gun, radar, bullet, scan;

	/**
	 * @param robot Our AdvancedRobot.
	 * @param body Body colour.
	 * @param gun Gun colour.
	 * @param radar Radar colour.
	 * @param bullet Bullet colour.
	 * @param scan Scan arc colour.
	 */
	public Coloring(AdvancedRobot robot, Color body, Color gun, Color radar, Color bullet, Color scan) {
		super(robot);
		this.body = body;
		this.gun = gun;
		this.radar = radar;
		this.bullet = bullet;
		this.scan = scan;
	}

	/**
	 * Sets the colours.
	 */
	public void init() {
		// Set in init, which runs at the start of each round, so the colours are applied once per
		// round.
		robot.setColors(body, gun, radar, bullet, scan);
	}

	/**
	 * Nothing to do each turn.
	 */
	public void turn() {
	}

}
