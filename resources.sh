#!/usr/bin/env bash
# Build step (generate-sources, run by pom.xml): unpacks the AARs that maven-dependency-plugin copied to
# <build dir>/aar, puts their classes in <build dir>/classes, compiles src/main/res with the AARs' res through
# Debian's aapt into <build dir>/resources.ap_ and writes the R classes.
# com.norderen.nativeekyc.R is hand-written: res/values/public.xml pins its ids.
set -euo pipefail
out=${1:-target}
gen=$out/generated-sources/r
mkdir -p "$out/classes" "$gen" "$out/aar-x"
res=()
pkgs=com.allenix.facelib:com.allenix.common:inapp
for f in "$out"/aar/*.aar; do
  d=$out/aar-x/$(basename "$f" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    # two forms newer than this aapt reads: <id name=".."/> and a format given again on an android: attr
    [ -d "$d/res" ] && find "$d/res" -name 'values*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/' {} +
  fi
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out/classes"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
