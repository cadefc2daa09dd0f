#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, res to aapt) and runs Debian's aapt to make R.
set -e
cd "$(dirname "$0")"
rm -rf target/aars target/generated-sources/r
mkdir -p target/aars target/generated-sources/r target/classes target/test-classes
S=""; P=""
for f in target/aar-files/*.aar; do
  n=$(basename "$f" .aar); mkdir -p "target/aars/$n"; unzip -q -o "$f" -d "target/aars/$n"
  out=target/classes; case "$n" in androidx.test.*) out=target/test-classes;; esac
  [ -f "target/aars/$n/classes.jar" ] && unzip -q -o "target/aars/$n/classes.jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]
  if [ -d "target/aars/$n/res" ] && [ -n "$(ls "target/aars/$n/res")" ]; then
    S="$S -S target/aars/$n/res"; P="$P:$(grep -o 'package="[^"]*"' "target/aars/$n/AndroidManifest.xml" | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "${P#:}"
# the first commit keeps its own com.mivanor.css.Manifest
rm -f target/generated-sources/r/com/mivanor/css/Manifest.java
mkdir -p target/classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.mivanor.css\n' \
  "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/classes/com/android/tools/test_config.properties
