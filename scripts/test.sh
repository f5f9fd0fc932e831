#!/bin/bash
# Builds everything and runs all tests. MariaDB and Redis must be installed (see README); this
# starts them, and the S3 server (npm s3rver) on 127.0.0.1:4569 that the storage tests use.
set -e
cd "$(dirname "$0")/.."
bash scripts/services.sh
bash scripts/s3.sh
mkdir -p local
# the encoder reaches fixed host names of the content server; the tests map them to this machine
printf "127.0.0.1 localhost index-service.example viewer-app.example bookend-contents.s3.local bookend-socialdrm.s3.local bookend-thumbs.s3.local %s\n" "$(hostname)" > local/hosts
mvn -B -ntp install -DargLine="-Djdk.net.hosts.file=$PWD/local/hosts"
