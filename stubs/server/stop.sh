#!/bin/bash
# Stops the local stand-in backend started by start.sh (node server.js, then PostgreSQL), by recorded PIDs.
cd "$(dirname "$0")"
stop_pid() { # pidfile, expected text in the command line
  local pid; pid="$(cat "$1" 2>/dev/null)" || return 0
  if [ -n "$pid" ] && tr '\0' ' ' < "/proc/$pid/cmdline" 2>/dev/null | grep -q "$2"; then
    kill "$pid"
    for _ in $(seq 100); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
  fi
  rm -f "$1"
}
stop_pid run/server.pid server.js
PGDATA="$(cat run/pgdata 2>/dev/null)"
if [ -n "$PGDATA" ] && [ -f "$PGDATA/postmaster.pid" ]; then
  runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$PGDATA" -m fast -w stop >/dev/null || true
fi
stop_pid run/pg.pid postgres
echo "backend stopped"
