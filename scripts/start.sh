#!/usr/bin/env bash
# Starts the app as its host would, under Robolectric: the stand-ins start, the application that the
# manifest names is created and the launcher activity is launched. Prints the screen's visible texts
# and writes a screenshot PNG (argument, default target/start-screen.png).
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
shot="${1:-target/start-screen.png}"
mkdir -p "$(dirname "$shot")"
mvn -B -ntp -q -Dstyle.color=never test -Dtest=StartHost -Dstart.screenshot="$(cd "$(dirname "$shot")" && pwd)/$(basename "$shot")" 2>&1 \
  | grep -v 'Robolectric\] WARN'
