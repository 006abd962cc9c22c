#!/usr/bin/env bash
# Installs Debian's MariaDB when missing, starts it on localhost:3306 and creates the database
# and user that the README and the tests use. Run as root.
set -e
DB=${ITS_DB:-itemtracker} USER=${ITS_USER:-itemtracker} PASS=${ITS_PASS:-itemtracker}
if ! command -v mariadbd >/dev/null; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb -e "CREATE DATABASE IF NOT EXISTS \`$DB\`;
CREATE USER IF NOT EXISTS '$USER'@'localhost' IDENTIFIED BY '$PASS';
CREATE USER IF NOT EXISTS '$USER'@'127.0.0.1' IDENTIFIED BY '$PASS';
GRANT ALL ON \`$DB\`.* TO '$USER'@'localhost', '$USER'@'127.0.0.1';"
