#!/usr/bin/env bash
# Makes R.java for the app and for every library package, and packs the resources Robolectric loads.
set -euo pipefail
package=$1
aars=$2
out=$3
mkdir -p "$out/r"
args=(-S src/main/res)
extra=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${args[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -J "$out/r" -F "$out/resources.ap_"
echo "aapt: R for $package and ${#extra[@]} library packages"
