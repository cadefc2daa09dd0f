#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, res to aapt) and runs Debian's aapt to make R.
set -e
cd "$(dirname "$0")"
T=$(realpath -m "${1:-target}")
rm -rf $T/aars $T/generated-sources/r
mkdir -p $T/aars $T/generated-sources/r $T/classes $T/test-classes
S=""; P=""
for f in $T/aar-files/*.aar; do
  n=$(basename "$f" .aar); mkdir -p "$T/aars/$n"; unzip -q -o "$f" -d "$T/aars/$n"
  out=$T/classes; case "$n" in androidx.test.*) out=$T/test-classes;; esac
  [ -f "$T/aars/$n/classes.jar" ] && unzip -q -o "$T/aars/$n/classes.jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]
  if [ -d "$T/aars/$n/res" ] && [ -n "$(ls "$T/aars/$n/res")" ]; then
    S="$S -S $T/aars/$n/res"; P="$P:$(grep -o 'package="[^"]*"' "$T/aars/$n/AndroidManifest.xml" | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "${P#:}"
# the first commit keeps its own com.mivanor.css.Manifest
rm -f $T/generated-sources/r/com/mivanor/css/Manifest.java
mkdir -p $T/classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.mivanor.css\n' \
  "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/classes/com/android/tools/test_config.properties
