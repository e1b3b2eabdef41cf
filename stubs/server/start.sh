#!/usr/bin/env bash
# Stand-in for the shop's server (not reachable here): makes run/ (hosts file, fresh keystore that is
# also the client trust store) and starts CatalogServer.java on 127.0.0.1:443.
# Usage: stubs/server/start.sh        (re)starts it;  stubs/server/start.sh stop   stops it.
set -eu
cd "$(dirname "$0")"

stop() {
    if [ -f run/server.pid ]; then
        pid=$(cat run/server.pid)
        kill "$pid" 2>/dev/null || true
        for i in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
        rm -f run/server.pid
    fi
}

stop
if [ "${1:-}" = "stop" ]; then
    exit 0
fi

mkdir -p run
echo "127.0.0.1 catalog.example ecatalog.example api.example" > run/hosts
rm -f run/server.jks
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -storetype JKS \
    -dname "CN=catalog.example" -ext "SAN=dns:catalog.example,dns:ecatalog.example,dns:api.example" \
    -keystore run/server.jks -storepass changeit -keypass changeit >/dev/null 2>&1

nohup java CatalogServer.java . > run/server.log 2>&1 &
echo $! > run/server.pid

for i in $(seq 60); do
    if (echo > /dev/tcp/127.0.0.1/443) 2>/dev/null; then
        echo "CatalogServer started (pid $(cat run/server.pid))"
        exit 0
    fi
    kill -0 "$(cat run/server.pid)" 2>/dev/null || break
    sleep 0.5
done
echo "CatalogServer did not start:" >&2
cat run/server.log >&2
stop
exit 1
