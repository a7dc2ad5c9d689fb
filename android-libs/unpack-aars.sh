#!/usr/bin/env bash
# Unpacks each copied AAR to <android>/aars/<group.artifact>/ and its classes into <classes>.
# aapt v1 rejects AAPT2's short <id name="x"/>, so it is rewritten to <item type="id" name="x"/>.
set -euo pipefail
android=$1
classes=$2
mkdir -p "$android/aars" "$classes"
for aar in "$android"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  out="$android/aars/$name"
  rm -rf "$out"
  mkdir -p "$out"
  unzip -q -o "$aar" -d "$out"
  for jar in "$out/classes.jar" "$out"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
  done
  if [ -d "$out/res" ]; then
    find "$out/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  fi
done
rm -f "$classes/META-INF/MANIFEST.MF"
