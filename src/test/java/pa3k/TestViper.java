package pa3k;

import java.lang.reflect.Proxy;
import java.util.Map;

import robocode.ScannedRobotEvent;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;
import robocode.robotinterfaces.peer.IBasicRobotPeer;

/**
 * A Viper outside the engine, wired as Robocode starts it: its peer answers each getter from a
 * map of values (0 when absent), and each setter of one number writes it into the map.
 */
class TestViper {

	final Map<String, Double> state;
	final Viper viper = new Viper();

	TestViper(Map<String, Double> state) {
		this.state = state;
		// putIfAbsent lets a test's map give another field size.
		state.putIfAbsent("getBattleFieldWidth", 800.0);
		state.putIfAbsent("getBattleFieldHeight", 600.0);
		viper.setPeer((IBasicRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {IAdvancedRobotPeer.class}, (proxy, method, args) -> {
				// Only setters of one double are recorded, e.g. setTurnRadar(x) stores x under
				// "setTurnRadar".
				if ((args != null) && (args.length == 1) && (args[0] instanceof Double)) {
					state.put(method.getName(), (Double) args[0]);
				}
				Class<?> type = method.getReturnType();
				double value = state.getOrDefault(method.getName(), 0.0);
				if (type == double.class) {
					return value;
				}
				if (type == long.class) {
					// Long getters such as getTime truncate the stored double.
					return (long) value;
				}
				// Other getters answer false or null, whatever the map holds.
				return (type == boolean.class) ? false : null;
			}));
		// Called once the peer is set, so the field size comes from the map.
		Position.setBattleField(viper);
		RobotModule.init(viper.modules);
	}

	/** Runs Viper's modules for a turn. */
	void turn(long time) {
		// getTime is set first so the modules see this turn's time.
		state.put("getTime", (double) time);
		RobotModule.turn(viper.modules);
	}

	/** Delivers a scan of an opponent at a bearing relative to our heading. */
	void scan(String name, long time, double energy, double bearing, double distance) {
		state.put("getTime", (double) time);
		ScannedRobotEvent scan = new ScannedRobotEvent(name, energy, bearing, distance, 0, 0, false);
		scan.setTime(time);
		viper.onScannedRobot(scan);
	}

	/** Lets an opponent 200 px away at a bearing drop 2.0 energy: its wave, fired at turn 2. */
	BulletTracking wave(String name, double bearing) {
		turn(1);
		// 100 at turn 2 then 98 at turn 3: a drop of 2.0, dated a turn earlier.
		scan(name, 2, 100, bearing, 200);
		turn(2);
		scan(name, 3, 98, bearing, 200);
		return viper.tracking.getTrackedBullets().getFirst();
	}

}
