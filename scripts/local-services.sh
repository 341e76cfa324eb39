#!/usr/bin/env bash
# Installs (where missing) and starts the user service's local services:
#   - MariaDB on localhost:3306, with the service's user (allowed to create its schema; the SQL
#     upgrade routine creates the schema and its tables on the first start)
#   - dynalite (an in-memory DynamoDB) on localhost:7000, with DynamoDBVersionTable_<stack> seeded
#     with its one version item ("0") so the framework's DynamoDB upgrade routine runs its steps
# Usage: scripts/local-services.sh [stack ...]   (default stack: local)
set -euo pipefail

DB_USER=zennolia
DB_PASSWORD=zennolia
DYNAMO_PORT=7000
LOG_DIR=${TMPDIR:-/tmp}

apt_install() {
  if [ -z "${APT_UPDATED:-}" ]; then apt-get update -q >/dev/null; APT_UPDATED=1; fi
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q "$@" >/dev/null
}

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

wait_port() {
  for _ in $(seq 1 60); do port_open "$1" && return 0; sleep 1; done
  echo "nothing listens on port $1" >&2; return 1
}

# --- MariaDB ---
command -v mariadbd >/dev/null || apt_install mariadb-server mariadb-client
if ! port_open 3306; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
  nohup mariadbd-safe --user=mysql --bind-address=127.0.0.1 --port=3306 > "$LOG_DIR/mariadb.log" 2>&1 &
  wait_port 3306
fi
for _ in $(seq 1 30); do mariadb -uroot -e 'SELECT 1' >/dev/null 2>&1 && break; sleep 1; done
mariadb -uroot <<SQL
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL PRIVILEGES ON *.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON *.* TO '$DB_USER'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL

# --- dynalite ---
command -v curl >/dev/null || apt_install curl
command -v dynalite >/dev/null || npm install -g --silent dynalite@4.0.0 >/dev/null
if ! port_open $DYNAMO_PORT; then
  nohup dynalite --port $DYNAMO_PORT > "$LOG_DIR/dynalite.log" 2>&1 &
  wait_port $DYNAMO_PORT
fi

dynamo() {
  curl -s -X POST "http://localhost:$DYNAMO_PORT" \
    -H "X-Amz-Target: DynamoDB_20120810.$1" -H 'Content-Type: application/x-amz-json-1.0' \
    -H 'X-Amz-Date: 20260101T000000Z' \
    -H 'Authorization: AWS4-HMAC-SHA256 Credential=local/20260101/local/dynamodb/aws4_request, SignedHeaders=host, Signature=0' \
    -d "$2"
}

for stack in "${@:-local}"; do
  table="DynamoDBVersionTable_$stack"
  if ! dynamo ListTables '{}' | grep -q "\"$table\""; then
    dynamo CreateTable "{\"TableName\":\"$table\",\"AttributeDefinitions\":[{\"AttributeName\":\"VERSION\",\"AttributeType\":\"S\"}],\"KeySchema\":[{\"AttributeName\":\"VERSION\",\"KeyType\":\"HASH\"}],\"ProvisionedThroughput\":{\"ReadCapacityUnits\":1,\"WriteCapacityUnits\":1}}" >/dev/null
    for _ in $(seq 1 30); do dynamo DescribeTable "{\"TableName\":\"$table\"}" | grep -q '"TableStatus":"ACTIVE"' && break; sleep 1; done
    dynamo PutItem "{\"TableName\":\"$table\",\"Item\":{\"VERSION\":{\"S\":\"0\"}}}" >/dev/null
    echo "seeded $table"
  fi
done
echo "MariaDB on localhost:3306, dynalite on localhost:$DYNAMO_PORT"
