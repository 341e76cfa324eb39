#!/usr/bin/env bash
# Starts the user service (zennolia.userservice.main.Main) with its local services (MariaDB and
# dynalite, started by scripts/local-services.sh). Extra arguments are passed to java, e.g.
# -Dzennolia.port=9001.
# With MONITORING=on, error and warning logs go to the error tracker's stand-in
# (stubs/rollbar/standin), started here on localhost:8787 and recording to target/rollbar-items.jsonl.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/local-services.sh
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
# The AWS SDK looks up the EC2 instance metadata service; a closed local port keeps it off the
# network, so the service runs as off AWS (region "local"). The SDK sets exception causes by
# reflection, which Java 17 allows only when java.lang is opened.
JAVA_OPTS=()
if [ "${MONITORING:-off}" = on ]; then
  java -cp "target/classes:$(cat target/classpath.txt)" rollbar.standin.RollbarItemStandIn 8787 target/rollbar-items.jsonl \
    > target/rollbar-stand-in.log 2>&1 &
  JAVA_OPTS=(-Dzennolia.monitoring.is-monitoring-logs-actor-active=true
             -Dzennolia.monitoring.rollbar-endpoint=http://localhost:8787/api/1/item/)
fi
exec java "${JAVA_OPTS[@]}" -Dcom.amazonaws.sdk.ec2MetadataServiceEndpointOverride=http://localhost:1 \
  --add-opens java.base/java.lang=ALL-UNNAMED "$@" \
  -cp "target/classes:$(cat target/classpath.txt)" zennolia.userservice.main.Main
