#!/usr/bin/env bash
# Build step run by Maven (maven-antrun-plugin): unpacks the AAR libraries that maven-dependency-plugin
# copied, puts their classes where javac and the tests find them, and runs Debian's aapt to make R.java for
# the app and for every library package, and the resource package that Robolectric loads.
# usage: android-resources.sh unpack AAR_DIR CLASSES_DIR
#        android-resources.sh aapt AAR_DIR R_DIR RESOURCE_APK FRAMEWORK_RES
set -euo pipefail
mode=$1 aars=$2
case "$mode" in
unpack)
  mkdir -p "$3"
  for aar in "$aars"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$aars/unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$3" -x 'META-INF/*'
  done
  ;;
aapt)
  rdir=$3 apk=$4 framework=$5
  args=() packages=()
  for dir in "$aars"/unpacked/*/; do
    [ -d "$dir/res" ] || continue
    args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  done
  mkdir -p "$rdir"
  extra=$(IFS=:; echo "${packages[*]}")
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    -I "$framework" -J "$rdir" -F "$apk" ${extra:+--extra-packages "$extra"}
  ;;
esac
