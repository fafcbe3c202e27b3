#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar: its classes.jar goes into target/classes
# (Maven puts no AAR on a class path), its res/ is linked with the app's by Debian's aapt,
# which writes the R classes and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" src/main/assets
# support-library AARs (target/jetify-in) are rewritten to androidx into target/aar first
jetify=()
for a in "$T"/jetify-in/*.aar; do
  [ -e "$a" ] && jetify+=("$a" "$T/aar/$(basename "$a")")
done
[ ${#jetify[@]} -gt 0 ] && java -cp "$T/jetifier/*" scripts/Jetify.java "${jetify[@]}"
res_args=()
pkgs=()
for a in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$a" .aar)"
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt1 takes ids in values only as <item type="id">
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$FRAMEWORK" --custom-package com.dravitra.larkapp --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# the first commit keeps its own Manifest class of permission names
find "$T/generated-sources/r" -name Manifest.java -delete
