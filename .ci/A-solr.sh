#!/usr/bin/env bash
# Starts a Solr 4.10.4 server (the solr war under jetty-runner) on 127.0.0.1:${SOLR_PORT:-18983}/solr
# with the cores collection1 (018_crawler/src/main/solr) and input, output (007_driver/src/main/solr).
# The jars come from Maven Central through `mvn dependency:copy`. Safe to run again.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
PORT=${SOLR_PORT:-18983}
DIR=${A_SOLR_DIR:-/tmp/parts-A-solr}
URL=http://127.0.0.1:$PORT/solr

answers() {
  python3 -c 'import sys,urllib.request as u; [u.urlopen(sys.argv[1]+"/"+c+"/select?q=*:*&rows=0",timeout=5) for c in ("collection1","input","output")]' "$URL" 2>/dev/null
}
if answers; then echo "solr already answers on $PORT"; exit 0; fi
[ -f "$DIR/solr.pid" ] && kill "$(cat "$DIR/solr.pid")" 2>/dev/null && sleep 2 || true

mkdir -p "$DIR/lib"
get() { # groupId:artifactId:version[:packaging] -> $DIR/$2
  [ -s "$DIR/$2" ] && return 0
  (cd "$DIR" && mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy \
    -Dartifact="$1" -DoutputDirectory="$DIR/$(dirname "$2")" -Dmdep.stripVersion=true)
}
get org.apache.solr:solr:4.10.4:war solr.war
get org.eclipse.jetty:jetty-runner:9.4.53.v20231009 jetty-runner.jar
for a in slf4j-api slf4j-simple jcl-over-slf4j; do get org.slf4j:$a:1.7.36 lib/$a.jar; done

rm -rf "$DIR/home"
mkdir -p "$DIR/home"
cp -r "$ROOT/018_crawler/src/main/solr/." "$ROOT/007_driver/src/main/solr/." "$DIR/home/"
setsid nohup java -Xmx512m -Dsolr.solr.home="$DIR/home" -jar "$DIR/jetty-runner.jar" \
  --host 127.0.0.1 --port "$PORT" --lib "$DIR/lib" --path /solr "$DIR/solr.war" \
  >"$DIR/solr.log" 2>&1 < /dev/null &
echo $! > "$DIR/solr.pid"
for i in $(seq 120); do answers && { echo "solr answers on $PORT"; exit 0; }; sleep 1; done
echo "solr did not start; see $DIR/solr.log" >&2; tail -50 "$DIR/solr.log" >&2; exit 1
