#!/bin/bash
# Starts the served S3-compatible server (npm s3rver) on 127.0.0.1:4569 in the background, data in
# local/s3, unless one answers there already. Keys: S3RVER / S3RVER.
cd "$(dirname "$0")/.."
curl -s -o /dev/null 127.0.0.1:4569 && exit 0
mkdir -p local/s3 local/logs
[ -x local/s3rver/node_modules/.bin/s3rver ] || npm install -s --no-audit --no-fund --prefix local/s3rver s3rver@3.7.1 >/dev/null
nohup local/s3rver/node_modules/.bin/s3rver -d local/s3 -a 127.0.0.1 -p 4569 --allow-mismatched-signatures \
  --configure-bucket miritor-local --configure-bucket gakken-order --configure-bucket gakken-result > local/logs/s3.log 2>&1 &
for i in $(seq 1 30); do curl -s -o /dev/null 127.0.0.1:4569 && exit 0; sleep 0.5; done
echo "s3rver did not start" >&2; exit 1
