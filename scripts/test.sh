#!/bin/bash
# Builds everything and runs all tests. MariaDB and Redis must be installed (see README); this
# starts them, and the S3 server (npm s3rver) on 127.0.0.1:4569 that the storage tests use.
set -e
cd "$(dirname "$0")/.."
bash scripts/services.sh
bash scripts/s3.sh
mvn -B -ntp install
