#!/usr/bin/env bash
# Unpacks the AARs of a folder and puts their classes into a classes folder; given an R folder
# too, builds R and target/resources.ap_ from src/main/res and the AARs' resources with aapt.
# Usage: android-resources.sh AAR_FOLDER CLASSES_FOLDER [R_FOLDER]
set -euo pipefail
aars=$1 classes=$2 rdir=${3:-}
res=() packages=()
mkdir -p "$classes"
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [ -f "$dir/classes.jar" ]; then (cd "$classes" && jar xf "$dir/classes.jar"); fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
[ -n "$rdir" ] || exit 0
mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$rdir" -F "$(dirname "$aars")/resources.ap_"
