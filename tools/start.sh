#!/bin/bash
# The start: builds the app and its test-scope hosts, then boots it under Robolectric (standin.start.AppStart)
# in a JVM of its own, where every host the code names resolves to this machine (src/test/resources/hosts), in
# Robolectric's native graphics mode (android-all carries its native runtime), so pictures show what the app drew.
# The session is read from standard input (see README); Maven gets none of it.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/start.classpath < /dev/null >&2
repo=$(mvn -q -B help:evaluate -Dexpression=settings.localRepository -DforceStdout < /dev/null | sed 's/\x1b\[[0-9;]*m//g')
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.graphicsMode=NATIVE -Dmaven.repo.local="$repo" \
  -Djdk.net.hosts.file=src/test/resources/hosts --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/start.classpath)" standin.start.AppStart
