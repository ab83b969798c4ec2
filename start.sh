#!/usr/bin/env bash
# Start the app under Robolectric (its host here) against the stub dispatch server from stubs/.
#   bash start.sh            runs for 20 s, prints the screen's texts, saves target/screenshots/app.png
# Settings: PORT (8080), ACCESS_CODE (DRIVER-1), OFFER (stubs/offer.json), SECONDS_TO_RUN (20).
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8080}
ACCESS_CODE=${ACCESS_CODE:-DRIVER-1}
OFFER=${OFFER:-stubs/offer.json}
bash build.sh -q -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
java -cp "$(cat target/classpath.txt)" stubs/DispatchStub.java --port "$PORT" --access-code "$ACCESS_CODE" --offer "$OFFER" &
STUB=$!
trap 'kill $STUB 2>/dev/null' EXIT
mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
  -Ddispatch.baseUrl="http://localhost:$PORT/" -Ddispatch.accessCode="$ACCESS_CODE" -Dlaunch.seconds="${SECONDS_TO_RUN:-20}"
