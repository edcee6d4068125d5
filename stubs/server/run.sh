#!/usr/bin/env bash
# Starts the backend stand-in on 127.0.0.1:PORT: stubs/server/run.sh PORT
# Point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -B -q -Dstyle.color=never dependency:build-classpath -Dmdep.includeArtifactIds=gson -Dmdep.outputFile=target/gson.cp
mkdir -p target/stub-server
javac -nowarn -d target/stub-server -cp "$(cat target/gson.cp)" stubs/server/backend/BackendServer.java
exec java -cp "target/stub-server:$(cat target/gson.cp)" backend.BackendServer "${1:?port}" stubs/server/seed
