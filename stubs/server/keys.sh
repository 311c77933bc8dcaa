#!/usr/bin/env bash
# Stand-in for the app's back end: makes the https side's key store (server.p12, a certificate naming every
# host in stubs/hosts) and the trust store that holds that certificate (truststore.p12), once, into $1.
set -euo pipefail
D=${1:-target/stubserver}
[ -f "$D/server.p12" ] && [ -f "$D/truststore.p12" ] && exit 0
mkdir -p "$D"
rm -f "$D/server.p12" "$D/truststore.p12" "$D/server.crt"
san=$(grep -v '^#' "$(dirname "$0")/../hosts" | tr -s ' \t' '\n' | grep '\.example$' | sed 's/^/dns:/' | paste -sd,)
keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub.example" -ext "SAN=$san" \
	-storetype PKCS12 -keystore "$D/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias stub -keystore "$D/server.p12" -storepass changeit -file "$D/server.crt"
keytool -importcert -noprompt -alias stub -file "$D/server.crt" -storetype PKCS12 -keystore "$D/truststore.p12" -storepass changeit
