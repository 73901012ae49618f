#!/bin/sh
# Run by Maven (generate-sources) in the project dir, after copy-dependencies put the AARs in target/aar.
# Puts every AAR's classes into target/classes, and makes R.java (app + libraries) and target/resources.ap_.
set -eu
S="-S src/main/res" P=""
mkdir -p target/classes target/generated-sources/r
for a in target/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -q "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d target/classes
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then   # a library with resources uses its own R class
    S="$S -S $d/res"
    P="$P:$(grep -o -m1 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
  fi
done
# aapt v1 does not know the short form <id name="x"/> (lifecycle 2.3, savedstate 1.1)
find target/aar -path '*/res/values*/*.xml' -exec sed -i 's|<id name=\("[^"]*"\) */>|<item type="id" name=\1/>|g' {} +
aapt package -f -m --auto-add-overlay --extra-packages "${P#:}" \
  -M src/main/AndroidManifest.xml $S -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
