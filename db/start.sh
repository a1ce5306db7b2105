#!/usr/bin/env bash
# Starts the project's MariaDB on localhost:3306 with its own data folder (db/data), creates the
# databases pmp and sa, the user of the properties files, and loads db/schema.sql.
# A second run finds the server running and returns.
set -e
here=$(cd "$(dirname "$0")" && pwd)
data="$here/data"
sock="$data/mariadb.sock"
if ! command -v mariadbd >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if mariadb-admin --socket="$sock" -uroot ping >/dev/null 2>&1; then
	echo "MariaDB is running"
	exit 0
fi
if [ ! -d "$data/mysql" ]; then
	mkdir -p "$data"
	mariadb-install-db --defaults-file="$here/my.cnf" --user=root --datadir="$data" >/dev/null
fi
nohup mariadbd --defaults-file="$here/my.cnf" --user=root --datadir="$data" --socket="$sock" \
	--pid-file="$data/mariadb.pid" --log-error="$data/mariadb.err" >/dev/null 2>&1 &
for i in $(seq 60); do
	mariadb-admin --socket="$sock" -uroot ping >/dev/null 2>&1 && break
	sleep 1
done
mariadb --socket="$sock" -uroot <<SQL
CREATE DATABASE IF NOT EXISTS pmp;
CREATE DATABASE IF NOT EXISTS sa;
CREATE USER IF NOT EXISTS 'pmp'@'localhost' IDENTIFIED BY 'pmp';
CREATE USER IF NOT EXISTS 'pmp'@'127.0.0.1' IDENTIFIED BY 'pmp';
GRANT ALL ON pmp.* TO 'pmp'@'localhost';
GRANT ALL ON sa.* TO 'pmp'@'localhost';
GRANT ALL ON pmp.* TO 'pmp'@'127.0.0.1';
GRANT ALL ON sa.* TO 'pmp'@'127.0.0.1';
SQL
mariadb --socket="$sock" -uroot pmp < "$here/schema.sql"
echo "MariaDB started"
