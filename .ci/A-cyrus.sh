#!/usr/bin/env bash
# Starts a private Cyrus IMAP server on 127.0.0.1:${IMAP_PORT:-10143} for the crawler tests
# (018_crawler, 019_main): admin expresso-admin/admin123, users alice, bob, carol (password secret)
# in a private sasldb. Runs as root; cyrmaster drops to the cyrus user. Safe to run again.
set -euo pipefail
PORT=${IMAP_PORT:-10143}
DIR=${A_CYRUS_DIR:-/tmp/parts-A-cyrus}

if ! [ -x /usr/sbin/cyrmaster ] || ! command -v saslpasswd2 >/dev/null; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y cyrus-imapd sasl2-bin
fi
answers() { timeout 2 bash -c "exec 3<>/dev/tcp/127.0.0.1/$PORT && head -c 4 <&3" 2>/dev/null | grep -q '^\* OK'; }
if answers; then echo "cyrus already answers on $PORT"; exit 0; fi
[ -f "$DIR/master.pid" ] && kill "$(cat "$DIR/master.pid")" 2>/dev/null && sleep 1 || true

mkdir -p "$DIR"/{conf,spool,run,lock,log}
cat > "$DIR/imapd.conf" <<CONF
configdirectory: $DIR/conf
partition-default: $DIR/spool
mboxname_lockpath: $DIR/lock
proc_path: $DIR/run
statuscache_db_path: $DIR/conf/statuscache.db
duplicate_db_path: $DIR/conf/deliver.db
tls_sessions_db_path: $DIR/conf/tls_sessions.db
ptscache_db_path: $DIR/conf/ptscache.db
idlesocket: $DIR/run/idle
notifysocket: $DIR/run/notify
lmtpsocket: $DIR/run/lmtp
servername: crawlertest
admins: expresso-admin cyrus
unixhierarchysep: yes
altnamespace: no
allowplaintext: yes
sasl_pwcheck_method: auxprop
sasl_auxprop_plugin: sasldb
sasl_sasldb_path: $DIR/sasldb2
sasl_mech_list: PLAIN LOGIN
delete_mode: immediate
expunge_mode: immediate
syslog_prefix: parts-A
CONF
cat > "$DIR/cyrus.conf" <<CONF
START {
  recover cmd="ctl_cyrusdb -C $DIR/imapd.conf -r"
}
SERVICES {
  imap cmd="imapd -C $DIR/imapd.conf -U 30" listen="127.0.0.1:$PORT" prefork=0
}
EVENTS {
}
CONF
echo admin123 | saslpasswd2 -f "$DIR/sasldb2" -p -c -u crawlertest expresso-admin
for u in alice bob carol; do echo secret | saslpasswd2 -f "$DIR/sasldb2" -p -c -u crawlertest "$u"; done
chown -R cyrus:mail "$DIR"
chmod 640 "$DIR/sasldb2"

setsid nohup /usr/sbin/cyrmaster -C "$DIR/imapd.conf" -M "$DIR/cyrus.conf" -p "$DIR/master.pid" \
  >"$DIR/log/master.log" 2>&1 < /dev/null &
for i in $(seq 60); do answers && { echo "cyrus answers on $PORT"; exit 0; }; sleep 1; done
echo "cyrus did not start; see $DIR/log/master.log" >&2; cat "$DIR/log/master.log" >&2; exit 1
