#!/bin/bash
# Starts the stand-in for the weather and Flickr services on a free port, with stubs/data or the
# data folder given, runs the packaged sketch through it, and stops the stand-in when the sketch ends.
JAR="$(dirname "$0")/../target/ciudadesColombia-1.0-jar-with-dependencies.jar"
coproc STANDIN { exec java -cp "$JAR" WebServicesStandIn 0 "${1:-$(dirname "$0")/data}"; }
read -r PORT <&"${STANDIN[0]}"
java -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$PORT" -jar "$JAR"
kill "$STANDIN_PID"
