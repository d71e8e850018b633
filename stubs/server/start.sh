#!/bin/bash
# Starts the local stand-in backend (PostgreSQL 15 + PostGIS, then Parse Server via server.js).
# Run as root without systemd; a second start stops the running one first. Stop with stop.sh.
set -euo pipefail
cd "$(dirname "$0")"
HERE="$PWD"
export PORT="${PORT:-1337}" PGPORT="${PGPORT:-55432}"
PGBIN=/usr/lib/postgresql/15/bin
RUN="$HERE/run"

if [ -f run/server.pid ] || [ -f run/pg.pid ]; then ./stop.sh; fi
mkdir -p "$RUN"
[ -d node_modules ] || npm ci --no-audit --no-fund

# The cluster lives in run/pg if postgres can reach it, else under /tmp.
PGDATA="$RUN/pg"
if ! runuser -u postgres -- test -x "$RUN"; then
  PGDATA="/tmp/pockupation-pg-$(echo -n "$HERE" | md5sum | cut -c1-8)"
  echo "postgres cannot reach $RUN: using $PGDATA"
fi
echo "$PGDATA" > run/pgdata
if [ ! -f "$PGDATA/PG_VERSION" ]; then
  mkdir -p "$PGDATA" && chown postgres: "$PGDATA" && chmod 700 "$PGDATA"
  runuser -u postgres -- "$PGBIN/initdb" -D "$PGDATA" -A trust >/dev/null
fi
PGLOG="$RUN/pg.log"
touch "$PGLOG" && chown postgres: "$PGLOG"
runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" -l "$PGLOG" -w -t 60 \
  -o "-c listen_addresses=127.0.0.1 -p $PGPORT -c unix_socket_directories=$PGDATA" start >/dev/null
head -1 "$PGDATA/postmaster.pid" > run/pg.pid

psql() { runuser -u postgres -- "$PGBIN/psql" -h "$PGDATA" -p "$PGPORT" -v ON_ERROR_STOP=1 -qtA "$@"; }
[ "$(psql -d postgres -c "SELECT 1 FROM pg_roles WHERE rolname='pockupation'")" = 1 ] ||
  psql -d postgres -c "CREATE ROLE pockupation LOGIN PASSWORD 'pockupation'"
[ "$(psql -d postgres -c "SELECT 1 FROM pg_database WHERE datname='pockupation'")" = 1 ] ||
  psql -d postgres -c "CREATE DATABASE pockupation OWNER pockupation"
psql -d pockupation -c "SET client_min_messages TO warning" -c "CREATE EXTENSION IF NOT EXISTS postgis"

# setsid: the server outlives the caller's process group.
setsid node server.js > run/server.log 2>&1 < /dev/null &
echo $! > run/server.pid
for _ in $(seq 120); do
  if ! kill -0 "$(cat run/server.pid)" 2>/dev/null; then
    echo "server.js exited:"; tail -20 run/server.log; exit 1
  fi
  if curl -sf "http://localhost:$PORT/parse/health" | grep -q ok && grep -q '^categories ready' run/server.log; then
    echo "backend up: http://localhost:$PORT/parse/ (pg $PGPORT, data $PGDATA)"; exit 0
  fi
  sleep 0.5
done
echo "server not healthy after 60 s:"; tail -20 run/server.log; exit 1
