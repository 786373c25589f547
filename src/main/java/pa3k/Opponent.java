package pa3k;

import java.util.LinkedList;
import java.util.NoSuchElementException;

import robocode.AdvancedRobot;
import robocode.Rules;
import robocode.ScannedRobotEvent;

/**
 * One enemy: its scans, its energy and the waves it fires, with our aiming at it and its aiming
 * at us.
 */
public class Opponent {

	/** How many scans are kept. */
	private static final int HISTORY = 1000;

	/** One scan. */
	private static class Scan {
		Position position;
		long time;
	}

	private String name;
	private Aiming selfAiming;
	private Aiming aimingAtUs;
	/** Scans, the latest first. */
	private LinkedList<Scan> scans = new LinkedList<Scan>();
	private double energy = 100;
	/** Energy lost since the last scan through our hits and collisions, less its gain by hitting us. */
	private double explainedLoss;
	private boolean dead;

	/**
	 * @param name Its name.
	 * @param robot Our AdvancedRobot.
	 * @param selfAiming Our aiming at it.
	 * @param aimingAtUs Its aiming at us.
	 */
	public Opponent(String name, AdvancedRobot robot, Aiming selfAiming, Aiming aimingAtUs) {
		this.name = name;
		this.selfAiming = selfAiming;
		this.aimingAtUs = aimingAtUs;
	}

	/**
	 * @return Its name.
	 */
	public String toString() {
		return name;
	}

	/**
	 * Keeps a scan, and finds a shot in an energy drop that nothing else explains.
	 * @param scan The scan.
	 * @param absoluteBearing Absolute heading from us to it.
	 * @param ours Our position.
	 * @return A new wave fired the turn before the scan, to be completed by setValues; null if none.
	 */
	public BulletTracking updateInfo(ScannedRobotEvent scan, double absoluteBearing, Position ours) {
		Scan latest = new Scan();
		// Copied first because modify moves a position in place, and our position must stay
		// unchanged.
		latest.position = new Position(ours);
		latest.position.modify(1, scan.getDistance(), absoluteBearing);
		latest.time = scan.getTime();
		// Rounded to a thousandth, to drop the subtraction's floating-point error.
		double drop = Math.round((energy - scan.getEnergy() - explainedLoss) * 1000) / 1000.0;
		// Checked before this scan is added. A first scan never yields a wave, since the energy of
		// 100 is only assumed.
		boolean seen = !scans.isEmpty();
		scans.addFirst(latest);
		// Only the latest 1000 scans are kept; getLastPosition(time) throws for turns older than
		// that.
		if (scans.size() > HISTORY) {
			scans.removeLast();
		}
		energy = scan.getEnergy();
		// Each scan starts a new interval of explained loss.
		explainedLoss = 0;
		// Only drops within the legal bullet powers, 0.1 to 3, are read as shots; any other drop
		// yields no wave.
		if (seen && (drop >= Rules.MIN_BULLET_POWER) && (drop <= Rules.MAX_BULLET_POWER)) {
			// The source and our position are still missing here; setValues must complete them
			// before the wave is used.
			return new BulletTracking(drop, null, null, null, scan.getTime() - 1);
		}
		return null;
	}

	/**
	 * Counts energy that a collision took from it as explained, so that it is no shot.
	 * @param energyLost The collision's damage.
	 */
	public void giveSolicitedEnergyLost(double energyLost) {
		explainedLoss += energyLost;
	}

	/**
	 * @param now Current turn.
	 * @return Turns since its last scan.
	 */
	public long lastSeen(long now) {
		return scans.isEmpty() ? Long.MAX_VALUE : now - scans.getFirst().time;
	}

	/**
	 * @param now Current turn.
	 * @return Turns since its last scan; -1 when it was never scanned or is dead.
	 */
	public int getScanPriority(long now) {
		return (scans.isEmpty() || dead) ? -1 : (int) lastSeen(now);
	}

	/**
	 * @return Its latest position; the battlefield's centre before its first scan.
	 */
	public Position getLastPosition() {
		// Returns the kept position object itself, so a caller that modifies it changes the
		// history.
		return scans.isEmpty() ? Position.getCenter() : scans.getFirst().position;
	}

	/**
	 * @param time A turn.
	 * @return Its latest position kept at or before that turn.
	 * @throws NoSuchElementException When none is kept.
	 */
	public Position getLastPosition(long time) {
		// Scans are latest first, so the first match is the latest at or before the given turn.
		for (Scan scan : scans) {
			if (scan.time <= time) {
				return scan.position;
			}
		}
		throw new NoSuchElementException(name + " has no position at " + time);
	}

	/**
	 * @return Its known energy, 100 before its first scan.
	 */
	public double getLastEnergy() {
		return energy;
	}

	/**
	 * @return Whether it is dead.
	 */
	public boolean isDead() {
		return dead;
	}

	/**
	 * Records its death.
	 */
	public void death() {
		dead = true;
	}

	/**
	 * @return Our aiming at it.
	 */
	public Aiming getSelfAiming() {
		return selfAiming;
	}

	/**
	 * @return Its aiming at us.
	 */
	public Aiming getAimingAtUs() {
		return aimingAtUs;
	}

	/**
	 * @param bullet Our real shot at it.
	 */
	public void firedAt(BulletTracking bullet) {
		selfAiming.firedAt(bullet);
	}

	/**
	 * @param bullet Our wave that hit it.
	 */
	public void bulletHit(BulletTracking bullet) {
		// The damage of our hit is explained, so the next scan does not read it as a shot.
		explainedLoss += Rules.getBulletDamage(bullet.getEnergy());
		selfAiming.bulletHit(bullet);
	}

	/**
	 * Misses need no count of their own: they are the shots less the hits.
	 * @param bullet Our wave that missed it.
	 */
	public void bulletMiss(BulletTracking bullet) {
	}

	/**
	 * @param bullet Our wave turned to where it really was.
	 */
	public void bulletPossibleHit(BulletTracking bullet) {
		selfAiming.bulletPossibleHit(bullet);
	}

	/**
	 * @param bullet Its wave that hit us, turned to where we were.
	 */
	public void bulletHitMe(BulletTracking bullet) {
		// Hitting us gains it 3 times the power, so this is subtracted: a power 2 hit raises its
		// energy by 6, and the drop is offset by the same 6.
		explainedLoss -= Rules.getBulletHitBonus(bullet.getEnergy());
		aimingAtUs.bulletHit(bullet);
	}

	/**
	 * Misses need no count of their own: they are the shots less the hits.
	 * @param bullet Its wave that missed us.
	 */
	public void bulletMissedMe(BulletTracking bullet) {
	}

	/**
	 * @param bullet Its wave turned to where we really were.
	 */
	public void bulletPossibleHitMe(BulletTracking bullet) {
		aimingAtUs.bulletPossibleHit(bullet);
	}

}
