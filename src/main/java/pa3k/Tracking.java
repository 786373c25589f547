/*
 * Keeps one record per opponent and two queues of bullet waves. One queue holds enemy shots,
 * inferred from energy drops seen on scans; the other holds our own shots, reported by the gun.
 * Robot events forwarded here feed hits, collisions and deaths into the matching wave, re-aim its
 * firing angle at where the target really was, and pass the result to the owning or targeted
 * Opponent. turn() steers the radar and then expires waves that have passed. Opponents are created
 * lazily by name through the OpponentCreator on first lookup.
 */
package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class Tracking extends RobotModule {
	/**
	 * Keyed by robot name, so values and getTargets() come out in name order. Entries are never
	 * removed; a dead opponent is only told death().
	 */
	protected Map<String, Opponent> opponents;
	protected SelfTracking selfTracking;
	protected Aiming selfAiming;
	/**
	 * Enemy waves in the order they were detected. turnBulletTracking only examines the head, so
	 * at most one passed wave leaves per tick.
	 */
	protected Deque<BulletTracking> trackedBullets;
	/**
	 * Our own waves, added by bulletFired or injectBullet. A wave leaves on a hit, on a bullet
	 * collision, or once it has passed its target.
	 */
	protected Deque<BulletTracking> ownBullets;
	/**
	 * Opponent the radar sweeps across. turn() drops it once it has gone unseen for more than 3
	 * ticks, and robotDeath drops it when it dies.
	 */
	private Opponent scanningTarget;
	/**
	 * Replaced on every bullet hit on us. Until the first hit it holds the first opponent scanned.
	 */
	protected Opponent lastHitBy;
	/**
	 * Must be set through setMoving before any HitByBulletEvent arrives, because hitByBullet calls
	 * it without a null check.
	 */
	private CircleMoving moving;
	protected OpponentCreator opponentCreator;
	private Configuration aimingConfiguration;
	private Configuration evasiveConfiguration;
	/**
	 * Raised by our own shot, a bullet hitting us, or a ram, and cleared through clearEnergyChange
	 * after each tick's module turns.
	 */
	private boolean energyChange;
	
	public Tracking(AdvancedRobot robot, SelfTracking selfTracking, OpponentCreator opponentCreator) {
		super(robot);
		this.selfTracking = selfTracking;
		opponents = new TreeMap<String, Opponent>();
		trackedBullets = new LinkedList<BulletTracking>();
		ownBullets = new LinkedList<BulletTracking>();
		this.opponentCreator = opponentCreator;
		lastHitBy = null;
		aimingConfiguration = null;
		evasiveConfiguration = null;
		energyChange = false;
	}
	
	public void clearEnergyChange() {
		energyChange = false;
	}
	
	@Override
	public void init() {
		
	}
	
	
	/**
	 * Handles only the head of each queue per tick. For an enemy wave whose ETA to us is 100,
	 * bulletTime is 99. From tick 99 the wave is marked evaded, which makes getClosestBullet skip
	 * it. From tick 103 it is removed, reported to its owner as a miss, and re-scored against
	 * where we were when it passed.
	 */
	protected void turnBulletTracking() {
		// check oncoming bullets for evasion
		BulletTracking evadeBullet = trackedBullets.peekFirst();
		if (evadeBullet != null) {
			long now = robot.getTime();
			long bulletTime = evadeBullet.getETA(new Position(robot)) - 1;
			if (bulletTime <= now) {
				evadeBullet.setEvaded();
				
			}
			if (bulletTime < now - 3) {
				Log.log(3, "Opponent " + evadeBullet.getOwner() + " missed from " + evadeBullet.getSource());
				// check the direction that the bullet originated from for the targeting ratio
				trackedBullets.removeFirst();
				evadeBullet.getOwner().bulletMissedMe(evadeBullet);
				// recompute the firing angle towards where we actually were when the bullet passed
				BulletTracking realBulletTracking = evadeBullet.clone();
				try {
					// SelfTracking is indexed by ticks back, so this is our position at
					// bulletTime. A failure here skips only the re-scoring and painting; the miss
					// has already been reported.
					Position targetPos = selfTracking.getLastPosition((int) (robot.getTime() - bulletTime));
					realBulletTracking.setFiringAngle(realBulletTracking.getSource().getDirectionTo(targetPos));
					realBulletTracking.getOwner().bulletPossibleHitMe(realBulletTracking);
					Log.log(3, "  the correct aiming ration was: " + 100.0 * realBulletTracking.getAimingRatio() + "%");
					Log.paintArc(3, evadeBullet.getSource(), evadeBullet.getNegativeAngle(), AngleUtils.difference(evadeBullet.getPositiveAngle(), evadeBullet.getNegativeAngle()), 200,
							new Color(255, 100, 100, 30), 0);
					Log.paintLine(3, realBulletTracking.getSource(), realBulletTracking.getFiringAngle(), new Color(255, 0, 0), 0);
				} catch (Exception e) {}
			}
		}
		
		long now = robot.getTime();
		BulletTracking observeBullet = ownBullets.peekFirst();
		if (observeBullet != null) {
			// Measures the ETA to the target's latest known position and allows the same 3-tick
			// grace before the wave counts as passed.
			long bulletTime = observeBullet.getETA(observeBullet.getTargetOpponent().getLastPosition()) - 1;
			if (bulletTime < now - 3) {
				Position targetPos = null;
				try {
					// where the target was when the wave reached it
					targetPos = observeBullet.getTargetOpponent().getLastPosition(bulletTime);
				} catch (Exception e) {
					// could happen: no scan kept that far back, so its latest position stands in
					targetPos = observeBullet.getTargetOpponent().getLastPosition();
				}
				
				// The clone, aimed at the target's real position, gives the aiming ratio that
				// would have hit. The target receives both this possible hit and the miss of the
				// original aim.
				BulletTracking realBulletTracking = observeBullet.clone();
				realBulletTracking.setFiringAngle(observeBullet.getSource().getDirectionTo(targetPos));
				double targetRatio = realBulletTracking.getAimingRatio();
				try {
					Log.log(3, "We missed " + observeBullet.getTargetOpponent() + " at angle " + observeBullet.getAimingRatio() + ", target was at " + targetRatio);
					Log.paintArc(3, observeBullet.getSource(), observeBullet.getNegativeAngle(), AngleUtils.difference(observeBullet.getPositiveAngle(), observeBullet.getNegativeAngle()), 200,
							new Color(255, 255, 255, 30), 0);
					Log.paintLine(3, observeBullet.getSource(), observeBullet.getFiringAngle(), new Color(0, 0, 0), 0);
					Log.paintLine(3, realBulletTracking.getSource(), realBulletTracking.getFiringAngle(), new Color(255, 255, 255), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ownBullets.removeFirst();
				// check if we have really missed
				observeBullet.getTargetOpponent().bulletPossibleHit(realBulletTracking);
				observeBullet.getTargetOpponent().bulletMiss(observeBullet);
			}
		}
		
		
		
		// Every wave still queued is drawn at its position for the next tick.
		for (BulletTracking bt : ownBullets) {
			bt.paint(3, now + 1);
		}
		for (BulletTracking bt : trackedBullets) {
			bt.paint(3, now + 1);
		}
	}
	
	@Override
	public void turn() {
		// check what we want to scan for
		if (scanningTarget != null) {
			// if we have lost the target, stop scanning for him
			if (scanningTarget.lastSeen(robot.getTime()) > 3)
				scanningTarget = null;
			else {
				
					Position myPos = new Position(robot);
					
					// Each tick works out which side of the radar heading the target lies on and
					// commands a quarter turn that way.
					if (Utils.normalRelativeAngle(
							myPos.getDirectionTo(scanningTarget.getLastPosition())
							- robot.getRadarHeadingRadians()) > 0)
						robot.setTurnRadarRightRadians(Math.PI/2);
					else
						robot.setTurnRadarLeftRadians(Math.PI/2);
					
			}
		}
		
		// With no target, including one just dropped above, the radar keeps spinning right.
		if (scanningTarget == null)
			robot.setTurnRadarRightRadians(Math.PI/2);
		
		turnBulletTracking();
	}
	
	/**
	 * The firedAt notification goes to the target stored in the wave itself, and the aiming
	 * configuration counts the shot if one is set.
	 */
	public void bulletFired(BulletTracking bulletTracking, Opponent targetOpponent) {
		energyChange = true;
		ownBullets.add(bulletTracking);
		bulletTracking.getTargetOpponent().firedAt(bulletTracking);
		if (aimingConfiguration != null)
			aimingConfiguration.shot();
	}
	
	public Opponent getByName(String name) {
		Log.log(4, "Looking up: '" + name + "'");
		Opponent opp = opponents.get(name);
		if (opp == null) {
			Log.log(2, "Not found, creating: '" + name + "'");
			opp = opponentCreator.createOpponent(name, robot);
			opponents.put(name, opp);
		}
		
		return opp;
	}
	
	
	public void opponentScanned(ScannedRobotEvent scan) {
		Opponent opp = getByName(scan.getName());
		if (lastHitBy == null)
			lastHitBy = opp;
		// The absolute bearing is the scan bearing plus our heading. updateInfo returns a wave
		// only when it reads a shot from the opponent's energy drop.
		BulletTracking shootBullet = opp.updateInfo(scan, scan.getBearingRadians() + robot.getHeadingRadians(), new Position(robot));
		if (shootBullet != null) {
			Log.log(3, "Energy drop detected at " + opp + ": " + shootBullet.getEnergy());
			
			if (evasiveConfiguration != null)
				evasiveConfiguration.shot();

			try {
				// The shot left on the previous tick, so the wave starts from the opponent's
				// position one tick back. If that lookup fails, the wave is still queued.
				shootBullet.setValues(opp.getLastPosition(robot.getTime() - 1), selfTracking, this, opp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			trackedBullets.add(shootBullet);
		}
	}
	
	public void hitByBullet(HitByBulletEvent h) {
		energyChange = true;
		Opponent opp = getByName(h.getName());
		lastHitBy = opp;
		
		long now = robot.getTime();
		// find the bullet that matches the owner, power and time
		for (BulletTracking bt : trackedBullets) {
			long time = bt.getETA(new Position(h.getBullet()));
			Log.log(3, "Checking against bullet: " + bt);
			Log.log(3, "Computed ETA: " + time + ", actual time: " + h.getTime());
			if (bt.getOwner() == opp && ((int) ((bt.getEnergy() + 0.005) * 100) == (int) ((h.getPower() + 0.005) * 100) && time >= now - 3 && time <= now + 3)) {
				// match against own position, will discover real-time evasion tactics
				try {
					// The wave is re-aimed at our position one tick back, so the owner learns the
					// angle that actually hit.
					Position selfPos = selfTracking.getLastPosition(1);
					bt.setFiringAngle(bt.getSource().getDirectionTo(selfPos));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				Log.log(2, "Hit by bullet from " + opp + " fired at " + bt.getTime() + " at " + bt.getSource());
				Log.log(3, "Random hit probability " + (int) (bt.getRandomHitProbability() * 100) + "%, aiming ratio " + (int) (bt.getAimingRatio() * 100) + "%");
				Log.paintArc(3, bt.getSource(), bt.getNegativeAngle(), AngleUtils.difference(bt.getPositiveAngle(), bt.getNegativeAngle()), 200,
						new Color(255, 100, 100, 30), 0);
				Log.paintLine(3, bt.getSource(), bt.getFiringAngle(), new Color(255, 0, 0), 0);
				
				// Removing inside the for-each works only because the method returns right after.
				// Continuing the loop would throw ConcurrentModificationException.
				trackedBullets.remove(bt);
				opp.bulletHitMe(bt);
				moving.bulletHitMe(bt);
				return;
			}
		}
		
		// No wave matched, so no opponent statistics change, although lastHitBy was already
		// updated.
		Log.log(2, "Hit by unidentified bullet");
	}
	
	public Object[] getTargets() {
		// Returns a new array of the opponents in name order.
		return opponents.values().toArray();
	}
	
	public void setOpponentOfInterest( Opponent opponentOfInterest) {
		scanningTarget = opponentOfInterest;
	}

	public void bulletHitBullet(BulletHitBulletEvent bhb) {
		Bullet bullet = bhb.getHitBullet();
		// Our bullet from the collision, or null if it isn't tracked. It leaves ownBullets either
		// way and is never scored as a hit.
		BulletTracking our = BulletTracking.remove(ownBullets, bhb.getBullet());
		
		// if the collision happened farther away than the target, our shot had already missed
		try {
			if ((our != null) && (our.getSource().distance(bullet.getX(), bullet.getY()) > our.getSource().distance(our.getTargetOpponent().getLastPosition(robot.getTime()))))
				our.getTargetOpponent().bulletMiss(our);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Opponent opp = getByName(bullet.getName());
		// if owner and power match one of trackedBullets and its wave is at the collision
		// point, log it as shot down and remove the bullet from trackedBullets
		for (BulletTracking bt : trackedBullets) {
			long time = bt.getETA(new Position(bullet.getX(), bullet.getY()));
			// The window here is 2 ticks either side, tighter than the 3 used in hitByBullet.
			if (bt.getOwner() == opp
					&& (int) ((bt.getEnergy() + 0.005) * 100) == (int) ((bullet.getPower() + 0.005) * 100) && time >= bhb.getTime() - 2 && time <= bhb.getTime() + 2) {
				Log.log(2, "Bullet shot down by " + opp + " fired at " + bt.getTime() + " at " + bt.getSource());
				Log.log(3, "Random hit probability " + (int) (bt.getRandomHitProbability() * 100) + "%");
				trackedBullets.remove(bt);
				return;
			}
		}
	}
	
	/**
	 * Does nothing. Own bullets that miss are expired by turnBulletTracking once their wave has
	 * passed the target.
	 */
	public void bulletMissed(BulletMissedEvent bme) {
	}
	
	public void bulletHit(BulletHitEvent bhe) {
		Bullet bullet = bhe.getBullet();
		Opponent opp = getByName(bullet.getVictim());
		BulletTracking our = BulletTracking.remove(ownBullets, bullet);
		if (our != null) {
			
			try {
				// The wave is re-aimed at the target's position one tick back, so it records the
				// angle that hit.
				Position victimPos = our.getTargetOpponent().getLastPosition(robot.getTime() - 1);
				our.setFiringAngle(our.getSource().getDirectionTo(victimPos));
			} catch (Exception e) {}
			
			Log.paintArc(3, our.getSource(), our.getNegativeAngle(), AngleUtils.difference(our.getPositiveAngle(), our.getNegativeAngle()), 200,
					new Color(255, 255, 255, 30), 0);
			Log.paintLine(3, our.getSource(), our.getFiringAngle(), new Color(255, 255, 255), 0);
			// The hit is credited to the victim, even when the bullet was aimed at another
			// opponent.
			opp.bulletHit(our);
			if (opp != our.getTargetOpponent()) {
				// check if the targeted opponents distance from the source is lower than the hitting opponents
				try {
					// If the intended target was nearer the source than the victim, the wave
					// passed it without hitting, so the target is also charged with a miss.
					if (our.getTargetOpponent().getLastPosition(robot.getTime()).distance(our.getSource()) < opp.getLastPosition(robot.getTime()).distance(our.getSource()))
						our.getTargetOpponent().bulletMiss(our);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else
			Log.log(2, "Bullet hit with no tracking");
	}

	public void robotDeath(RobotDeathEvent rde) {
		// The opponent stays in the map and is only told death(). getByName creates it here if it
		// was never scanned.
		Opponent opp = getByName(rde.getName());
		if (scanningTarget == opp)
			scanningTarget = null;
		opp.death();
	}

	@Override
	public void onPaint(Graphics2D g) {
		
	}

	/**
	 * Returns the live deque, not a copy. Changes made by callers alter what turn() expires.
	 */
	public Deque<BulletTracking> getTrackedBullets() {
		return trackedBullets;
	}

	public Deque<BulletTracking> getOwnBullets() {
		return ownBullets;
	}
	
	/**
	 * Returns the soonest-arriving wave not marked evaded, or null if there is none. Example at
	 * tick 40: wave A from X with ETA 50 is taken first. Wave B from Y with ETA 45 then replaces
	 * it, since 45 < 50 and 45 is not in the past. A later wave from Y is skipped without being
	 * compared.
	 */
	public BulletTracking getClosestBullet() {
		// if two bullets from the same opponent are in the queue then only their first shot should
		// be considered
		Position selfPos =  new Position(robot);
		BulletTracking minBullet = null;
		for (BulletTracking bt : trackedBullets) {
			if (bt.getEvaded()) continue;
			// if another shot from the same opponent has already been seen then this bullet can be skipped
			if (minBullet != null && minBullet.getOwner() == bt.getOwner()) continue;
			// compare the times of those two
			long time = bt.getETA(selfPos);
			// if there has been no bullet reach target yet then go with it unless something better shows up
			if (minBullet == null) {
				minBullet = bt;
				continue;
			}
			// that's weird, last bullet couldn't have reached the target
			if (minBullet.getETA(selfPos) <= time || time < robot.getTime()) continue;
			minBullet = bt;
		}
		
		return minBullet;
	}

	public BulletTracking getClosestBullet(Opponent targetOpponent) {
		// Returns the first wave in queue order from that opponent, evaded or not, or null if it
		// has none queued.
		BulletTracking minBullet = null;
		for (BulletTracking bt : trackedBullets) {
			if (bt.getOwner() == targetOpponent) {
				minBullet = bt;
				break;
			}
		}
		
		return minBullet;
	}
	
	public Opponent getLastHitBy() {
		return lastHitBy;
	}

	public void setMoving(CircleMoving moving) {
		this.moving = moving;
	}

	public void setAimingConfiguration(Configuration aimingConfiguration) {
		this.aimingConfiguration = aimingConfiguration;
	}

	public void setEvasiveConfiguration(Configuration evasiveConfiguration) {
		this.evasiveConfiguration = evasiveConfiguration;
	}

	public void onHitRobot(HitRobotEvent hrobot) {
		energyChange = true;
		// Hands the opponent the fixed ram damage defined in Rules.
		getByName(hrobot.getName()).giveSolicitedEnergyLost(Rules.ROBOT_HIT_DAMAGE);
	}

	public void death(DeathEvent e) {
		// On our death, each opponent's self-aiming statistics are dumped.
		for (Opponent opp : opponents.values()) {
			opp.getSelfAiming().dumpStats();
		}
		
	}
	
	public void injectBullet(BulletTracking bt) {
		// Adds a wave without the target notification or configuration shot count that bulletFired
		// performs.
		ownBullets.add(bt);
	}

}
