#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path
# and makes R with aapt from the app's resources and theirs.
set -e
aar=$1; target=$2
mkdir -p "$target/classes" "$target/generated-sources/r"
res=()
for f in "$aar"/*.aar; do
  d="${f%.aar}"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$target/classes"
done
for n in com.android.support.appcompat-v7 com.android.support.support-compat com.android.support.coordinatorlayout \
         com.android.support.support-media-compat asia.ivity.android.drag-sort-listview; do
  [ -d "$aar/$n/res" ] && res+=(-S "$aar/$n/res")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:com.mobeta.android.dslv \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" -F "$target/resources.ap_"
