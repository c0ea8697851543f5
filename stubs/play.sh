#!/usr/bin/env bash
# Starts the stand-in game with the mod and the stand-in web API (see README). Input: standard input.
# Settings: USERNAME (player name, default Steve), API_PORT (default 8642), TPS (ticks per second, default 20).
set -euo pipefail
cd "$(dirname "$0")/.."
if [ ! -f target/classpath.txt ] || [ -n "$(find src stubs pom.xml -newer target/classpath.txt -print -quit)" ]; then
    mvn -q -B -DskipTests package >&2
fi
CP="target/classes:$(cat target/classpath.txt)"
PORT="${API_PORT:-8642}"
java -cp "$CP" standin.api.ApiServer "$PORT" stubs/standin/api/seed.json &
API_PID=$!
trap 'kill $API_PID 2>/dev/null || true' EXIT
for _ in $(seq 50); do (echo > "/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break; sleep 0.1; done
java -javaagent:target/scamradar-1.1.0-agent.jar \
     -Dscamradar.api="http://127.0.0.1:$PORT/api" -Dscamradar.versions="http://127.0.0.1:$PORT/versions" \
     -Dstandin.username="${USERNAME:-Steve}" -Dstandin.tps="${TPS:-20}" -Dstandin.gameDir=run \
     -cp "$CP" standin.Game
