package pa3k;

import robocode.AdvancedRobot;

/**
 * Makes the Opponent that Tracking keeps for a newly seen name.
 */
public interface OpponentCreator {

	/**
	 * @param name The opponent's name.
	 * @param robot Our AdvancedRobot.
	 * @return A new opponent.
	 */
	Opponent createOpponent(String name, AdvancedRobot robot);

}
