#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R with Debian's aapt (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
R_OUT=${R_OUT:-$T/generated-sources/r}
AP_OUT=${AP_OUT:-$T/ahaguru.ap_}
mkdir -p $T/aar $T/aar-classes $T/aar-test-classes $T/classes $T/test-classes "$R_OUT"
pkgs=()
resargs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    out=$T/aar-classes
    case "$name" in monitor-*|espresso-*) out=$T/aar-test-classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*' || true
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/*' || true; done
    if [ -d "$dir/res" ]; then
      # aapt v1 knows neither <id name=".."/> tags nor android:lStar (absent from the framework it links against)
      { grep -rl 'android:lStar' "$dir/res" || true; } | xargs -r sed -i '/android:lStar/d'
      find "$dir/res" -name '*.xml' -path '*values*' | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    fi
    touch "$dir/.done"
  fi
  case "$name" in monitor-*|espresso-*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resargs+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# the first commit holds androidx.lifecycle.viewmodel.savedstate.R itself
pkgs+=(com.facebook com.hbb20)
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^androidx.lifecycle.viewmodel.savedstate$' | sort -u | paste -sd:)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
# as an Android build merges the libraries' assets (libphonenumber's metadata) into the app
for a in $T/aar/*/assets; do [ -d "$a" ] && assets+=(-A "$a"); done
katex=$(ls -d $T/webjar/META-INF/resources/webjars/katex/*/dist 2>/dev/null | head -1)
if [ -n "$katex" ]; then
  mkdir -p $T/katex-assets && rm -rf $T/katex-assets/katex && cp -r "$katex" $T/katex-assets/katex
  assets+=(-A $T/katex-assets)
fi
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$R_OUT" --extra-packages "$extra" \
  "${assets[@]}" -F "$AP_OUT"
if [ "$R_OUT" = "$T/generated-sources/r" ]; then
  cp -r $T/aar-classes/. $T/classes/
  cp -r $T/aar-test-classes/. $T/test-classes/
fi
