#!/usr/bin/env bash
# Installs what the build needs where it is missing (Debian's aapt and the framework resources it
# links against), then builds the app and runs its tests.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
mvn -B -ntp test "$@"
