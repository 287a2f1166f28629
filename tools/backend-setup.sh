#!/usr/bin/env bash
# Run setting for the backend replacement (stubs/server), made at build time:
#   OUT/hosts         the app's fixed host names pointed at this machine (-Djdk.net.hosts.file)
#   OUT/server.p12    the replacement's TLS key and certificate for those names (made here, never committed)
#   OUT/trust.p12     a trust store holding that certificate (-Djavax.net.ssl.trustStore)
# Usage: backend-setup.sh OUT [IP]   (IP: the loopback address the replacement listens on)
set -euo pipefail
out=$1 ip=${2:-127.0.0.1}
hosts="api.service.example server.example share.townhero.co.kr share.shopsite.example share.service.example share.example app.example www.policy-site.example links.example share.app.example kr.pool.ntp.org"
mkdir -p "$out"
{
  echo "127.0.0.1 localhost"
  for h in $hosts; do echo "$ip $h"; done
} > "$out/hosts"
if [ ! -f "$out/server.p12" ] || [ ! -f "$out/trust.p12" ]; then
  rm -f "$out/server.p12" "$out/trust.p12" "$out/server.crt"
  san=$(for h in $hosts localhost; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -noprompt -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=backend replacement" -ext "san=${san%,}" \
    -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -noprompt -alias backend -keystore "$out/server.p12" -storepass changeit -file "$out/server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias backend -file "$out/server.crt" \
    -keystore "$out/trust.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
