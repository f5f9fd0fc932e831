#!/bin/bash
# Starts what the web backend and the tests need on this machine: MariaDB (database and user
# miritor/miritor) and Redis. Safe to run again while they are up.
set -e
if ! mysqladmin ping --silent 2>/dev/null; then
  (service mariadb start || (mkdir -p /run/mysqld && chown mysql: /run/mysqld && (mysqld_safe >/dev/null 2>&1 &))) >/dev/null 2>&1 || true
  for i in $(seq 1 60); do mysqladmin ping --silent 2>/dev/null && break; sleep 1; done
fi
mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS miritor CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS 'miritor'@'localhost' IDENTIFIED BY 'miritor';
CREATE USER IF NOT EXISTS 'miritor'@'127.0.0.1' IDENTIFIED BY 'miritor';
GRANT ALL ON miritor.* TO 'miritor'@'localhost';
GRANT ALL ON miritor.* TO 'miritor'@'127.0.0.1';
SQL
redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes --dir /tmp --bind 127.0.0.1 --port 6379 >/dev/null
for i in $(seq 1 20); do redis-cli ping >/dev/null 2>&1 && break; sleep 0.5; done
