#!/usr/bin/env bash
# Fast compile check of every source file, the pom's excludes ignored, into a private folder.
# Usage: build/check.sh [grep -E pattern for the error lines to show]. Needs one `mvn generate-sources` first.
set -u
cd "$(dirname "$0")/.."
[ -s target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
W=$(mktemp -d /tmp/check.XXXXXX)
trap 'rm -rf "$W"' EXIT
R_OUT=$W/r AP_OUT=$W/app.ap_ bash build/prepare.sh > $W/aapt.log 2>&1 || { grep -v '^caution' $W/aapt.log; exit 1; }
find src/main/java stubs/android $W/r -name '*.java' 2>/dev/null > $W/sources
jars=$(tr ':' '\n' < target/cp.txt | grep '\.jar$' | paste -sd:)
javac -nowarn -encoding UTF-8 --release 17 -Xmaxerrs 100000 -proc:none -d $W/out -cp "target/aar-classes:$jars" @$W/sources > $W/javac.log 2>&1
rc=$?
if [ $# -gt 0 ]; then grep -E -A3 "$1" $W/javac.log | grep -v '^Note:'; else grep -v '^Note:' $W/javac.log; fi
echo "javac exit $rc; $(grep -c ': error:' $W/javac.log) errors in all"
exit $rc
