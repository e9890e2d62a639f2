#!/usr/bin/env bash
# Runs in Maven's generate-sources phase: unpacks the AARs onto the class path, builds the
# catalogue database from SQL, compiles the resources with aapt (which writes R) and builds the
# native stand-in library.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/android $T/generated-sources/r $T/assets
mkdir -p $T/classes $T/test-classes $T/aar $T/android $T/generated-sources/r $T/native $T/assets

res_args=()
pkgs=()
for aar in $T/aars/main/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
  for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes; done
  if [ -d "$d/res" ] || [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
  fi
done
for aar in $T/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] && continue
  d=$T/aar/test-$(basename "$aar" .aar)
  unzip -q -o "$aar" classes.jar -d "$d"
  unzip -q -o "$d/classes.jar" -d $T/test-classes
done

cp -r src/main/assets/. $T/assets/
sqlite3 $T/assets/1.db < src/main/catalog/ruscollector.sql

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A $T/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/android/resources.ap_

jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" stubs/native/ruscollector.c -o $T/native/libruscollector.so
