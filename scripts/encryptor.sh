#!/bin/bash
# Runs the encryption program (002_net) with the given arguments, after `mvn install` (or scripts/test.sh).
# JVM options (hosts file, trust store) may be given in JAVA_OPTS.
exec java $JAVA_OPTS -jar "$(dirname "$0")/../002_net/target/net-002/net-002-1.0.0-SNAPSHOT.jar" "$@"
