#!/usr/bin/env bash
# Plays a battle file in the real Robocode engine: ./battle.sh [battle file] [--window]
# Builds Viper, lays out Robocode's home in target/robocode and prints the results table.
set -euo pipefail
battle=$(realpath "${1:-$(dirname "$0")/battles/one-on-one.battle}")
cd "$(dirname "$0")"
mvn -q -B process-classes
opens="--add-opens=java.base/sun.net.www.protocol.jar=ALL-UNNAMED --add-opens=java.base/java.lang.reflect=ALL-UNNAMED"
cd target/robocode
if [ "${2:-}" = "--window" ]; then
	exec java $opens -cp "$(cat ../classpath.txt)" robocode.Robocode -battle "$battle"
fi
exec java $opens -Djava.awt.headless=true -cp "$(cat ../classpath.txt)" robocode.Robocode -battle "$battle" -nodisplay -nosound
