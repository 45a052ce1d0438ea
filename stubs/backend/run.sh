#!/usr/bin/env bash
# Starts the backend stand-in for a person's run on https://127.0.0.1:PORT (default 8443) and
# prints that address; put 127.0.0.1:PORT into the app's "server" setting. Ctrl-C stops it.
set -euo pipefail
cd "$(dirname "$0")/../.."
d=target/backend
[ -f "$d/truststore.p12" ] && [ -d "$d/classes/backend" ] || mvn -q -B generate-sources
exec java -cp "$d/classes:$d/lib/gson.jar" backend.Backend --port "${1:-8443}" --keystore "$d/keystore.p12" \
    --storepass changeit --seed stubs/backend/seed.json --dir "$d/run-manual"
