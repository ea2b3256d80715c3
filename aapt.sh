#!/usr/bin/env bash
# Run by the build in target/aars: unpacks each AAR, puts its classes into target/classes and has
# Debian's aapt make R for the app and each library package, and target/resources.ap_ for Robolectric.
# Usage: aapt.sh <target dir> <R sources dir>
set -e
target=$1 rsrc=$2 base=$(dirname "$0")
res=() pkgs=()
mkdir -p "$target/classes" "$rsrc"
for aar in *.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$target/classes"
  if [ -d "$d/res" ]; then
    # aapt 1 knows no <id name=.../> tag in values files.
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  -J "$rsrc" -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
