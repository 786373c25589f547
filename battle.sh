#!/usr/bin/env bash
# Plays a battle file in the real Robocode engine: ./battle.sh [battle file] [--window]
# Builds Viper, lays out Robocode's home in target/robocode and prints the results table.
set -euo pipefail
cd "$(dirname "$0")"
battle=$(realpath "${1:-battles/one-on-one.battle}")
mvn -q -B process-classes
opens="--add-opens=java.base/sun.net.www.protocol.jar=ALL-UNNAMED --add-opens=java.base/java.lang.reflect=ALL-UNNAMED"
cd target/robocode
if [ "${2:-}" = "--window" ]; then
	exec java $opens -cp "$(cat ../classpath.txt)" robocode.Robocode -battle "$battle"
fi
exec java $opens -Djava.awt.headless=true -cp "$(cat ../classpath.txt)" robocode.Robocode -battle "$battle" -nodisplay -nosound
