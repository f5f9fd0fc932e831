#!/bin/bash
# Starts the web backend with all it needs on this machine: MariaDB and Redis, the stand-ins of
# stubs/ (content server 18081 and https 443, which the encoder reaches as its licence server and
# as https://viewer-app.example; sign-in and billing 18082-18084, SES 4579), a served S3 server
# (npm s3rver, 4569) and SMTP server (GreenMail, 2525), then 001_system on port 8080.
# Logs and data go to local/. Stop with Ctrl-C (the helpers stop with it).
set -e
cd "$(dirname "$0")/.."
mkdir -p local/lib local/s3 local/ses local/logs local/bookend
bash scripts/services.sh
mvn -B -q -ntp install -DskipTests
bash scripts/s3.sh
[ -f local/lib/greenmail-standalone-1.6.15.jar ] || mvn -B -q -ntp dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=local/lib
trap 'kill $(jobs -p) 2>/dev/null' EXIT
java -Dgreenmail.smtp.hostname=127.0.0.1 -Dgreenmail.smtp.port=2525 -Dgreenmail.auth.disabled \
  -jar local/lib/greenmail-standalone-1.6.15.jar > local/logs/smtp.log 2>&1 &
java -jar stubs/ses-server/target/ses-server/ses-server.jar 4579 local/ses > local/logs/ses.log 2>&1 &
java -cp stubs/sign-in-billing/target/sign-in-billing/classes stubs.signin.SignInBilling 18082 18083 18084 > local/logs/sign-in-billing.log 2>&1 &
HTTPS_PORT=443 sh stubs/content-server/content-server.sh --port 18081 --owner owner1:ownerpw:TESTAPIKEY0001 > local/logs/content-server.log 2>&1 &
printf "127.0.0.1 localhost index-service.example viewer-app.example bookend-contents.s3.local bookend-socialdrm.s3.local bookend-thumbs.s3.local %s\n" "$(hostname)" > local/hosts
sleep 2
java -Djavax.net.ssl.trustStore=stubs/content-server/target/content-server.p12 -Djavax.net.ssl.trustStorePassword=changeit -Djdk.net.hosts.file=local/hosts \
  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18081 "-Dhttp.nonProxyHosts=localhost|127.*" \
  -jar 001_system/target/system-001/system-001-1.0.0-SNAPSHOT.jar "$@"
