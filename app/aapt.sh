#!/bin/sh
# Builds R and the resource apk with Debian's aapt, over the app's resources and those of each Android library.
set -e
mkdir -p target/generated-sources/r
S="" P=""
for d in ../libs/target/aar/*/; do
  [ -d "$d/res" ] || continue
  S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  --extra-packages "${P#:}" -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
