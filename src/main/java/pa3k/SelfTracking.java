package pa3k;

import java.util.LinkedList;

import robocode.AdvancedRobot;

/**
 * Records our own position every turn, for the last turns.
 */
public class SelfTracking extends RobotModule {

	/** How many positions are kept. */
	private int size;

	/** Our positions, the latest first. */
	private LinkedList<Position> positions = new LinkedList<Position>();

	/** Turn of the latest position. */
	private long lastTime;

	/**
	 * @param robot Our AdvancedRobot.
	 * @param size How many positions are kept.
	 */
	public SelfTracking(AdvancedRobot robot, int size) {
		super(robot);
		this.size = size;
	}

	/**
	 * Nothing to set up: the module is new each round.
	 */
	public void init() {
	}

	/**
	 * Records our position of this turn.
	 */
	public void turn() {
		positions.addFirst(new Position(robot));
		lastTime = robot.getTime();
		// Keeps at most size positions; older turns are dropped from the end.
		if (positions.size() > size) {
			positions.removeLast();
		}
	}

	/**
	 * @param turnsBack How many turns before the current one (1 = one turn ago).
	 * @return Our position at that turn; the latest one for a turn not recorded yet.
	 * @throws IndexOutOfBoundsException When that turn is older than what is held.
	 */
	public Position getLastPosition(int turnsBack) {
		// The index is corrected by whether turn() has already recorded this turn. With now 10,
		// last record 10 and turnsBack 3, the index is 3, which is turn 7. Before this turn's
		// record it would be 2. Negative indexes are clamped to the latest position.
		return positions.get((int) Math.max(0, lastTime - robot.getTime() + turnsBack));
	}

}
