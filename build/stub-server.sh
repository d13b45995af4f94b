#!/bin/bash
# For the stand-in IFS server (stubs/stubserver): target/hosts maps every host the request classes
# post to onto a loopback address, where the stand-in listens, target/stub-server.p12 holds a certificate for those names and
# target/stub-trust.p12 is the trust store that makes the test JVM trust it.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T
HOSTS=$(grep -rhoE 'https://[A-Za-z0-9.-]+' src/main/java/com/sk/vas/tshare/common/net src/main/java/com/sk/vas/tshare/net | cut -c9- | sort -u)
# each checkout gets its own loopback address, so two checkouts can test at once
ADDR=127.0.$(( $(pwd | cksum | cut -d' ' -f1) % 250 + 1 )).1
LINE="$ADDR localhost $(echo $HOSTS)"
if [ "$LINE" != "$(cat $T/hosts 2>/dev/null)" ] || [ ! -f $T/stub-trust.p12 ]; then
  rm -f $T/stub-server.p12 $T/stub-trust.p12
  exec 3>&1 >$T/stub-server.log 2>&1
  SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -alias ifs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=ifs-stand-in -ext "SAN=${SAN%,}" \
    -storetype PKCS12 -keystore $T/stub-server.p12 -storepass changeit -keypass changeit
  keytool -exportcert -rfc -alias ifs -keystore $T/stub-server.p12 -storepass changeit -file $T/stub-server.crt
  keytool -importcert -noprompt -alias ifs -file $T/stub-server.crt -storetype PKCS12 -keystore $T/stub-trust.p12 -storepass changeit
  echo "$LINE" > $T/hosts
  exec 1>&3
fi
