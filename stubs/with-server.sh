#!/usr/bin/env bash
# stubs/with-server.sh - runs a command with the league server stand-in (stubs/server/server.js) up.
# Usage, from the project root: bash stubs/with-server.sh CMD ARGS...
# Makes target/stub-keys.p12 (key + certificate whose SAN lists every host of stubs/hosts) and
# target/stub-trust.p12 (that certificate, for the JVM's trust store) when absent or older than stubs/hosts,
# starts the server on 127.0.0.1:80 and :443, runs CMD, stops the server and exits with CMD's exit code.
set -u
cd "$(dirname "$0")/.."
mkdir -p target
if [ ! -f target/stub-keys.p12 ] || [ ! -f target/stub-trust.p12 ] || [ stubs/hosts -nt target/stub-keys.p12 ]; then
  rm -f target/stub-keys.p12 target/stub-trust.p12 target/stub-cert.pem
  san=$(awk '$1 !~ /^#/ && NF > 1 && $2 != "localhost" {printf "dns:%s,", $2}' stubs/hosts)ip:127.0.0.1
  { keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub.example -ext "san=$san" \
      -keystore target/stub-keys.p12 -storetype PKCS12 -storepass changeit -keypass changeit &&
    keytool -exportcert -rfc -alias stub -keystore target/stub-keys.p12 -storepass changeit -file target/stub-cert.pem &&
    keytool -importcert -noprompt -alias stub -file target/stub-cert.pem -keystore target/stub-trust.p12 -storetype PKCS12 \
      -storepass changeit; } >target/stub-keytool.log 2>&1 || { cat target/stub-keytool.log >&2; exit 1; }
fi
node stubs/server/server.js >target/stub-server.log 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null' EXIT
for _ in $(seq 100); do
  grep -q 'stub server ready' target/stub-server.log 2>/dev/null && break
  kill -0 $pid 2>/dev/null || break
  sleep 0.1
done
if ! grep -q 'stub server ready' target/stub-server.log; then
  echo "with-server: the stub server did not start:" >&2; cat target/stub-server.log >&2
  exit 1
fi
"$@"
