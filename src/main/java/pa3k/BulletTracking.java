package pa3k;

import java.awt.Color;
import java.util.Deque;
import java.util.Iterator;

import robocode.Bullet;
import robocode.Rules;
import robocode.util.Utils;

/**
 * A bullet wave, ours or an opponent's: where and when it was fired, at whom, and the range of
 * angles (the escape range) that a bullet of its speed can hit its target in.
 */
public class BulletTracking implements Cloneable {

	/** Half a robot's size. */
	private static final double HALF_ROBOT = 18;

	private double power;
	private Position source;
	private long time;
	/** Opponent aimed at by our wave; null for an opponent's wave, aimed at us. */
	private Opponent target;
	/** Opponent that fired the wave; null for ours. */
	private Opponent owner;
	/** Where the target was when the wave was fired. */
	private Position targetPosition;
	private double firingAngle;
	private boolean evaded;
	/** Robocode's bullet of our fired wave. */
	private Bullet real;

	/**
	 * @param power Bullet power.
	 * @param source Where the wave is fired from; an opponent's wave gets it in setValues.
	 * @param target Opponent aimed at, null for an opponent's wave.
	 * @param tracking Tracking module.
	 * @param time Firing turn.
	 */
	public BulletTracking(double power, Position source, Opponent target, Tracking tracking, long time) {
		this.power = power;
		this.source = source;
		this.target = target;
		this.time = time;
		if (target != null) {
			targetPosition = target.getLastPosition();
			// The wave starts aimed head-on, so its aiming ratio is 0 until setFiringAngle changes
			// it.
			firingAngle = getDirectAngle();
		}
	}

	/**
	 * Completes an opponent's wave, aimed at us.
	 * @param source Where the opponent fired from.
	 * @param selfTracking Our positions, for where we were when it fired.
	 * @param tracking Tracking module.
	 * @param owner Opponent that fired.
	 */
	public void setValues(Position source, SelfTracking selfTracking, Tracking tracking, Opponent owner) {
		this.source = source;
		this.owner = owner;
		// Counts back from now to the firing turn in our own history; a firing turn older than
		// what SelfTracking holds throws.
		targetPosition = selfTracking.getLastPosition((int) (tracking.robot.getTime() - time));
		firingAngle = getDirectAngle();
	}

	/**
	 * Binds our wave to the bullet that Robocode fired.
	 * @param real Robocode's bullet.
	 * @param time Firing turn.
	 */
	public void setValues(Bullet real, long time) {
		this.real = real;
		this.time = time;
		// The source becomes the bullet's position at binding time, so ETAs and ratios are
		// measured from there.
		source = new Position(real);
	}

	/**
	 * Takes the wave of a real bullet out of a queue.
	 * @param bullets Queue of waves.
	 * @param bullet Robocode's bullet.
	 * @return The wave of that bullet, null if none.
	 */
	public static BulletTracking remove(Deque<BulletTracking> bullets, Bullet bullet) {
		for (Iterator<BulletTracking> i = bullets.iterator(); i.hasNext();) {
			BulletTracking bt = i.next();
			// A wave that has no real bullet never matches, since equals is never true for null.
			if (bullet.equals(bt.real)) {
				i.remove();
				return bt;
			}
		}
		return null;
	}

	private double getSpeed() {
		return Rules.getBulletSpeed(power);
	}

	private double getDirectAngle() {
		return source.getDirectionTo(targetPosition);
	}

	private double getMaxEscapeAngle() {
		// Bullet speed is at least 11, above the 8 of MAX_VELOCITY, so asin gets less than 1. At
		// power 3 this is asin(8/11), about 0.81 rad; at power 1.8 it is about 0.58.
		return Math.asin(Rules.MAX_VELOCITY / getSpeed());
	}

	/**
	 * @param position A position.
	 * @return The turn the wave reaches it.
	 */
	public long getETA(Position position) {
		// Rounded up to whole turns: 100 pixels at speed 11 is 9.09, so the wave arrives 10 turns
		// after firing.
		return time + (long) Math.ceil(source.distance(position) / getSpeed());
	}

	/**
	 * @return The chance that a shot anywhere in the escape range hits the target.
	 */
	public double getRandomHitProbability() {
		// This is the robot's angular half-width over the escape half-angle. At 400 pixels with
		// power 3 it is about 0.045 / 0.81, so about 0.055. The cap keeps it at 1 when the target
		// is very close.
		return Math.min(1, Math.atan(HALF_ROBOT / source.distance(targetPosition)) / getMaxEscapeAngle());
	}

	/**
	 * @return The escape range's end counter-clockwise of the direct angle.
	 */
	public double getNegativeAngle() {
		// The result is normalized to 0..2PI, so it may be numerically greater than the positive
		// end. Callers take the span with AngleUtils.difference.
		return Utils.normalAbsoluteAngle(getDirectAngle() - getMaxEscapeAngle());
	}

	/**
	 * @return The escape range's end clockwise of the direct angle.
	 */
	public double getPositiveAngle() {
		return Utils.normalAbsoluteAngle(getDirectAngle() + getMaxEscapeAngle());
	}

	/**
	 * @param firingAngle Absolute heading the bullet is (or would have been) fired at.
	 */
	public void setFiringAngle(double firingAngle) {
		this.firingAngle = Utils.normalAbsoluteAngle(firingAngle);
	}

	/**
	 * @return Absolute heading the bullet is fired at.
	 */
	public double getFiringAngle() {
		return firingAngle;
	}

	/**
	 * @return The firing angle's place in the escape range: -1 to 1, 0 head-on.
	 */
	public double getAimingRatio() {
		// Example: a firing angle 0.29 clockwise of direct, with an escape angle of 0.58, gives
		// 0.5.
		double ratio = AngleUtils.difference(firingAngle, getDirectAngle()) / getMaxEscapeAngle();
		// An angle outside the escape range is clamped to an end, so every ratio falls into a
		// TronAiming bin.
		return Math.max(-1, Math.min(1, ratio));
	}

	/**
	 * @return Bullet power.
	 */
	public double getEnergy() {
		return power;
	}

	/**
	 * @return Firing turn.
	 */
	public long getTime() {
		return time;
	}

	/**
	 * @return Where the wave was fired from.
	 */
	public Position getSource() {
		return source;
	}

	/**
	 * @return Opponent that fired the wave, null for ours.
	 */
	public Opponent getOwner() {
		return owner;
	}

	/**
	 * @return Opponent aimed at, null for an opponent's wave.
	 */
	public Opponent getTargetOpponent() {
		return target;
	}

	/**
	 * Marks the wave as passed or hit.
	 */
	public void setEvaded() {
		evaded = true;
	}

	/**
	 * @return Whether the wave has passed or hit.
	 */
	public boolean getEvaded() {
		return evaded;
	}

	/**
	 * @return A copy of this wave.
	 */
	public BulletTracking clone() {
		try {
			// This is a shallow copy: positions, opponents and the real bullet are shared with the
			// original. Only primitive fields such as the firing angle are changed independently.
			return (BulletTracking) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return Power, firing turn and source.
	 */
	public String toString() {
		return "wave of power " + power + " fired at " + time + " from " + source;
	}

	/**
	 * Paints the wave's escape range where the wave is at a turn.
	 * @param level Log level.
	 * @param time The turn.
	 */
	public void paint(int level, long time) {
		// The radius is the distance the wave has travelled since it was fired.
		Log.paintArc(level, source, getNegativeAngle(), AngleUtils.difference(getPositiveAngle(), getNegativeAngle()),
			(time - this.time) * getSpeed(), (owner == null) ? Color.WHITE : Color.RED, 0);
	}

}
