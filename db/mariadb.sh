#!/usr/bin/env bash
# Starts MariaDB when it is not running, then (re)creates the database named by $1
# (default newsletterDispenser) from src/main/sql/schema.sql, with the user nd/nd that
# src/main/resources/newsletterDispenser.properties names. Run as root.
set -euo pipefail
db=${1:-newsletterDispenser}
cd "$(dirname "$0")/.."
if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mariadbd-safe >/dev/null 2>&1 &)
  for i in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "DROP DATABASE IF EXISTS \`$db\`; CREATE DATABASE \`$db\`;
  CREATE USER IF NOT EXISTS 'nd'@'localhost' IDENTIFIED BY 'nd';
  GRANT ALL ON \`$db\`.* TO 'nd'@'localhost';"
mariadb "$db" < src/main/sql/schema.sql
echo "database $db ready"
