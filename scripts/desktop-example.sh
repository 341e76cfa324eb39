#!/usr/bin/env bash
# Opens the desktop controls' example window (zennolia.core.view.example.DesktopControlsExample).
# Without a screen, run it under Xvfb: bash scripts/desktop-env.sh, then DISPLAY=:99.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -Dcom.amazonaws.sdk.ec2MetadataServiceEndpointOverride=http://localhost:1 "$@" \
  -cp "target/classes:$(cat target/classpath.txt)" zennolia.core.view.example.DesktopControlsExample
