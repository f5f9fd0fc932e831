#!/bin/sh
# Starts the content-server stand-in (see src/main/java/com/miritor/stubs/content/ContentServer.java).
# Usage: content-server.sh [--port 18081] [--owner LOGIN:PASSWORD:APIKEY] [--s3-host s3.local]
# With HTTPS_PORT set, also serves https on that port with a self-signed certificate (localhost,
# 127.0.0.1, index-service.example, viewer-app.example, bookend-*.s3.local) kept in $KEYSTORE, made with keytool on
# first start; clients must trust it, e.g. java -Djavax.net.ssl.trustStore=$KEYSTORE -Djavax.net.ssl.trustStorePassword=changeit ...
dir=$(cd "$(dirname "$0")" && pwd)
JAR=${JAR:-$dir/target/content-server/content-server.jar}
KEYSTORE=${KEYSTORE:-$dir/target/content-server.p12}
set -- "$@"
if [ -n "$HTTPS_PORT" ]; then
  if [ ! -f "$KEYSTORE" ]; then
    keytool -genkeypair -alias content-server -keyalg RSA -keysize 2048 -validity 3650 \
      -dname CN=localhost -ext SAN=dns:localhost,dns:index-service.example,dns:viewer-app.example,dns:bookend-contents.s3.local,dns:bookend-socialdrm.s3.local,dns:bookend-thumbs.s3.local,ip:127.0.0.1 \
      -storetype PKCS12 -keystore "$KEYSTORE" -storepass changeit -keypass changeit >/dev/null || exit 1
  fi
  set -- "$@" --https-port "$HTTPS_PORT" --keystore "$KEYSTORE" --storepass changeit
fi
exec java $JAVA_OPTS -jar "$JAR" "$@"
