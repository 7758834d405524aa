#!/usr/bin/env bash
# Compiles main and test sources into a private temporary folder and runs the given test classes under Robolectric,
# so that several runs can go on at once beside Maven. Usage: build/test.sh com.brinovik.ahaguru.StartAppTest [...]
set -u
cd "$(dirname "$0")/.."
[ -s target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
W=$(mktemp -d /tmp/test.XXXXXX)
trap 'rm -rf "$W"' EXIT
R_OUT=$W/r AP_OUT=$W/app.ap_ bash build/prepare.sh > $W/aapt.log 2>&1 || { grep -v '^caution' $W/aapt.log; exit 1; }
jars=$(tr ':' '\n' < target/cp.txt | grep '\.jar$' | paste -sd:)
cp="target/aar-classes:target/aar-test-classes:$jars"
find src/main/java stubs/android $W/r -name '*.java' > $W/main.src
javac -nowarn -encoding UTF-8 --release 17 -proc:none -d $W/main -cp "$cp" @$W/main.src 2>&1 | grep -v '^Note:' || true
find src/test/java stubs/server -name '*.java' > $W/test.src
mkdir -p $W/test/com/android/tools
javac -nowarn -encoding UTF-8 --release 17 -proc:none -d $W/test -cp "$W/main:$cp" @$W/test.src 2>&1 | grep -v '^Note:' || true
cp src/test/resources/robolectric.properties $W/test/
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.brinovik.ahaguru\n' \
  "$W/app.ap_" "$PWD/src/main/AndroidManifest.xml" > $W/test/com/android/tools/test_config.properties
java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -Xmx2g -cp "$W/test:$W/main:$cp" org.junit.runner.JUnitCore "$@"
