#!/usr/bin/env bash
# Runs the MIDlet in MicroEmulator's window with BlueCove's emulated Bluetooth.
#   ./run.sh [MIDlet class]            default unnamed.S88; without DISPLAY it runs under Xvfb
#   SHOT=shot.png ./run.sh             screenshot after SHOT_AFTER (default 8) seconds, then stop
# Env: BT_PORT (EmuServer RMI port, default 8090), SERVER_PORT (betting-server stand-in, default 8088).
set -e
cd "$(dirname "$0")"
if [ -z "$DISPLAY" ]; then
    command -v xvfb-run >/dev/null || { echo "needs xvfb: apt-get install -y xvfb" >&2; exit 1; }
    exec xvfb-run -a -s "-screen 0 1024x768x24" "$0" "$@"
fi
MIDLET=${1:-unnamed.S88}
BT_PORT=${BT_PORT:-8090}
mvn -q -B compile
mvn -q -B dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile=target/cp.txt
# microemulator first: its javax.microedition.io.Connector does http and (through bluecove) btspp;
# bluecove's own Connector only knows bt schemes.
DEPS=$(tr ':' '\n' < target/cp.txt)
CP=target/classes:$(grep microemulator <<<"$DEPS"):$(grep -v microemulator <<<"$DEPS" | paste -sd:)
BT="-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryPort=$BT_PORT"

pids=()
# stop in reverse order: the Bluetooth clients leave the EmuServer before it goes
trap 'for ((i = ${#pids[@]} - 1; i >= 0; i--)); do kill "${pids[i]}" 2>/dev/null; wait "${pids[i]}" 2>/dev/null; done' EXIT
# Emulated Bluetooth "air"; device names from the properties file (0B1000000099.deviceName=BT Printer).
java -cp "$CP" -Dbluecove.emulator.properties=stubs/printer/bluecove.emulator.properties \
    com.intel.bluetooth.emu.EmuServer --port "$BT_PORT" &
pids+=($!)
sleep 3
# Betting-server stand-in (stubs/server), over HTTPS: the login form's URL field takes 127.0.0.1:$SERVER_PORT.
# Its certificate (target/server.p12, made at its first start) is the MIDlet's trust store.
java -cp "$CP" server.BettingServer "${SERVER_PORT:-8088}" & pids+=($!)
TLS="-Djavax.net.ssl.trustStore=target/server.p12 -Djavax.net.ssl.trustStorePassword=stand-in"
# Printer stand-in (stubs/printer): its own emulated device 0B1000000099 "BT Printer" on the EmuServer,
# RFCOMM channel 1; each job's bytes go to target/printer.log and its text to this terminal.
java -cp "$CP" $BT -Dprinter.log=target/printer.log printer.PrinterStandIn & pids+=($!)
sleep 2
while [ ! -s target/server.p12 ]; do sleep 1; done

java -cp "$CP" $BT $TLS org.microemu.app.Main --usesystemclassloader "$MIDLET" &
pids+=($!)
if [ -n "$SHOT" ]; then
    sleep "${SHOT_AFTER:-8}"
    import -window root "$SHOT"
    echo "screenshot: $SHOT"
else
    wait "${pids[-1]}"
fi
