#!/usr/bin/env bash
# Installs Debian's MariaDB when missing, starts it on localhost:3306 and creates the database
# itemtracker and its user itemtracker (password itemtracker), which the README and the tests use.
# Run as root.
set -e
if ! command -v mariadbd >/dev/null; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb -e "CREATE DATABASE IF NOT EXISTS itemtracker;
CREATE USER IF NOT EXISTS 'itemtracker'@'localhost' IDENTIFIED BY 'itemtracker';
CREATE USER IF NOT EXISTS 'itemtracker'@'127.0.0.1' IDENTIFIED BY 'itemtracker';
GRANT ALL ON itemtracker.* TO 'itemtracker'@'localhost', 'itemtracker'@'127.0.0.1';"
