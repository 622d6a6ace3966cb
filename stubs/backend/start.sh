#!/usr/bin/env bash
# Starts the backend stand-in (server.js) in the background on https://localhost (port 443, or
# EASYTEMP_BACKEND_PORT; address 127.0.0.1 or EASYTEMP_BACKEND_ADDRESS), with the beacon SDK's UDP
# telemetry (port 7777) and SNTP (port 123) on the same address. Makes, when missing, its
# self-signed certificate for localhost and a Java truststore holding it, under run/. Stop it with: kill "$(cat stubs/backend/run/server.pid)"
# The certificate also names the beacon SDK's fixed hosts, which the tests' hosts file points here.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${EASYTEMP_BACKEND_PORT:-443}"
ADDRESS="${EASYTEMP_BACKEND_ADDRESS:-127.0.0.1}"   # another loopback address lets two copies run at once
STOREPASS=easytemp-stand-in   # the tests' -Djavax.net.ssl.trustStorePassword (pom.xml)
mkdir -p run

if [ ! -f run/key.pem ] || ! openssl x509 -in run/cert.pem -noout -ext subjectAltName 2>/dev/null | grep -q api.service.example; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=localhost" \
        -addext "subjectAltName=DNS:localhost,IP:127.0.0.1,DNS:api.service.example,DNS:stage.service.example" \
        -keyout run/key.pem -out run/cert.pem 2>/dev/null
    rm -f run/truststore.p12
    # a stand-in still serving the old certificate is started again below
    if [ -f run/server.pid ]; then kill "$(cat run/server.pid)" 2>/dev/null || true; rm -f run/server.pid; fi
fi
if [ ! -f run/truststore.p12 ]; then
    keytool -importcert -noprompt -alias easytemp-stand-in -file run/cert.pem \
        -keystore run/truststore.p12 -storetype PKCS12 -storepass "$STOREPASS" >/dev/null 2>&1
fi
[ -d node_modules ] || npm ci --no-audit --no-fund

if [ -f run/server.pid ] && kill -0 "$(cat run/server.pid)" 2>/dev/null; then
    echo "backend stand-in already running (pid $(cat run/server.pid))"
    exit 0
fi
EASYTEMP_BACKEND_PORT="$PORT" EASYTEMP_BACKEND_ADDRESS="$ADDRESS" nohup node server.js >run/server.log 2>&1 &
echo $! >run/server.pid

for _ in $(seq 1 50); do
    if node -e "require('https').get({host: '$ADDRESS', servername: 'localhost', port: $PORT, path: '/stand-in/outbox',
            ca: require('fs').readFileSync('run/cert.pem')}, () => process.exit(0)).on('error', () => process.exit(1))"; then
        echo "backend stand-in on https://localhost:$PORT (pid $(cat run/server.pid))"
        exit 0
    fi
    kill -0 "$(cat run/server.pid)" 2>/dev/null || break
    sleep 0.2
done
echo "backend stand-in did not start:" >&2
cat run/server.log >&2
exit 1
