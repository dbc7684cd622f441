#!/usr/bin/env bash
# Starts the app: the stub API server on this machine, then SplashActivity in Robolectric through
# the launcher. Arguments are taps, each the text of what to touch: bash start.sh Settings FAQ
set -euo pipefail
cd "$(dirname "$0")"
port=${VPN_API_PORT:-8765}
python3 -m http.server "$port" --bind 127.0.0.1 -d stubs/api >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
taps=$(IFS=';'; echo "$*")
mvn -B -q test -Dtest=Launcher -Dvpn.api.base="http://127.0.0.1:$port" -Dlauncher.taps="$taps"
