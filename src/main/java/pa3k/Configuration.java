package pa3k;

/**
 * A configuration that Tracking tells about each shot, ours (aiming) or an opponent's (evasive).
 */
public interface Configuration {

	/**
	 * Called for each shot.
	 */
	void shot();

}
