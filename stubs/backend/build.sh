#!/usr/bin/env bash
# Builds the backend stand-in into DIR (default target/backend): its classes, and a keytool
# certificate for 127.0.0.1 with a trust store holding it (nothing binary is committed).
# DIR/lib/gson.jar is put there by the Maven build (dependency:copy-dependencies).
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
dir="${1:-$here/../../target/backend}"
mkdir -p "$dir/classes"
javac -nowarn -d "$dir/classes" -cp "$dir/lib/gson.jar" $(find "$here/src" -name '*.java')
if [ ! -f "$dir/truststore.p12" ]; then
    rm -f "$dir/keystore.p12" "$dir/backend.cer"
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext san=ip:127.0.0.1,dns:localhost -storetype PKCS12 -keystore "$dir/keystore.p12" \
        -storepass changeit -keypass changeit
    keytool -exportcert -alias backend -keystore "$dir/keystore.p12" -storepass changeit -file "$dir/backend.cer"
    keytool -importcert -noprompt -alias backend -file "$dir/backend.cer" -storetype PKCS12 \
        -keystore "$dir/truststore.p12" -storepass changeit
fi
