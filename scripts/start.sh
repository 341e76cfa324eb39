#!/usr/bin/env bash
# Starts the user service (zennolia.userservice.main.Main) with its local services (MariaDB and
# dynalite, started by scripts/local-services.sh). Extra arguments are passed to java, e.g.
# -Dzennolia.port=9001.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/local-services.sh
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
# The AWS SDK looks up the EC2 instance metadata service; a closed local port keeps it off the
# network, so the service runs as off AWS (region "local").
exec java -Dcom.amazonaws.sdk.ec2MetadataServiceEndpointOverride=http://localhost:1 "$@" \
  -cp "target/classes:$(cat target/classpath.txt)" zennolia.userservice.main.Main
