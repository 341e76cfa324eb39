#!/usr/bin/env bash
# Builds the project and runs all its tests, after installing and starting what they need.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/local-services.sh
bash scripts/desktop-env.sh
DISPLAY=:99 mvn -B test "$@"
