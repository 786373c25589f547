package pa3k;

/**
 * Result of a movement evaluation: whether to reverse and how far to turn.
 */
public class MovementChange {

	/** Whether the moving direction has to be reversed. */
	public boolean revert;

	/** Needed turn of the body, in radians. */
	public double dirChange;

	/**
	 * @param revert Whether the moving direction has to be reversed.
	 * @param dirChange Needed turn of the body, in radians.
	 */
	public MovementChange(boolean revert, double dirChange) {
		// Both fields are public and not final, so a caller can change the result after it is
		// built.
		this.revert = revert;
		this.dirChange = dirChange;
	}

}
