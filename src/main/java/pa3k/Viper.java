/*
 * Robot entry point: builds the module set around one shared Tracking instance, forwards each
 * Robocode event to the modules that handle it, and drives the per-tick loop. Tracking uses this
 * class to create opponents on demand, each with two TronAiming instances. Every tick the modules
 * take their turn, Tracking's energy flag is cleared, and execute() commits the queued commands.
 */
package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;

public class Viper extends AdvancedRobot implements OpponentCreator {
	protected RobotModule[] modules;
	protected Tracking tracking;
	protected Gun gun;
	protected CircleMoving moving;
	
	public Viper() {
		SelfTracking selfTracking = new SelfTracking(this, 40);
		tracking = new Tracking(this, selfTracking, this);
		gun = new BestAngleGun(this, tracking);
		moving = new WaveSurfing(this, tracking);
		// Tracking needs the moving module before any hit event can reach hitByBullet.
		tracking.setMoving(moving);
		
		// This array is the module list handed to init, turn and paint.
		modules = new RobotModule[6];
		modules[0] = new Coloring(this, new Color(0xca, 0xc4, 0xe3), new Color(20,20,111), Color.BLACK, Color.BLACK, Color.WHITE);
		modules[1] = moving;
		modules[2] = selfTracking;
		modules[3] = tracking;
		modules[4] = gun;
		modules[5] = new WaveSimulator(this, tracking);
	}
	
	public void onBulletMissed(BulletMissedEvent bme) {
		tracking.bulletMissed(bme);
	}
	
	public void onScannedRobot(ScannedRobotEvent scan) {
		tracking.opponentScanned(scan);
	}
	
	public void onHitByBullet(HitByBulletEvent h) {
		tracking.hitByBullet(h);
	}
	
	public void onBulletHitBullet(BulletHitBulletEvent bhb) {
		tracking.bulletHitBullet(bhb);
	}
	
	public void onBulletHit(BulletHitEvent bhe) {
		tracking.bulletHit(bhe);
	}

	public void onHitRobot(HitRobotEvent hrobot) {
		moving.onHitRobot(hrobot);		
		// getByName creates the opponent if it was never scanned.
		gun.hitRobot(tracking.getByName(hrobot.getName()));
		tracking.onHitRobot(hrobot);
	}

	public void onRobotDeath(RobotDeathEvent rde) {
		tracking.robotDeath(rde);
		gun.robotDeath(rde);
	}

	public void onDeath(DeathEvent e) {
		tracking.death(e);
	}

	@Override
	public void onPaint(Graphics2D g) {
		RobotModule.onPaint(modules, g);
		Log.onPaint(g);
	}
	
	public void onSkippedTurn(SkippedTurnEvent ste) {
		Log.log(1, "Turn " + ste.getTime() + " skipped!");
	}
	
	public void run() {
		Log.myNameIs(getName());
		Position.setBattleField(this);
		RobotModule.init(modules);
		// Decouples the gun and radar from body and gun turns, so each module's turn commands act
		// independently.
		this.setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		setAdjustRadarForRobotTurn(true);
		
		for (;;) {
			RobotModule.turn(modules);
			tracking.clearEnergyChange();
			// commit this turn's actions
			this.execute();
		}
	}
	
	@Override
	public Opponent createOpponent(String name, AdvancedRobot robot) {
		// The two aiming instances differ only in the boolean flag.
		return new Opponent(name, robot, new TronAiming(robot, name, true), new TronAiming(robot, name, false));
	}

}
