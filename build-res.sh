#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources): unpacks the AARs, puts their classes on the class
# paths and runs Debian's aapt once for R (app and libraries) and the resource package Robolectric
# loads. Usage: build-res.sh <target dir> <framework-res.apk>
set -e
t=$1; framework=$2
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=(); pkgs=''
for f in "$t"/aars/*.aar; do
  a=${f%.aar}/
  [ "$a" -nt "$f" ] || { rm -rf "$a"; unzip -qo "$f" -d "$a"; }

  n=$(basename "$a"); dest=$t/classes
  case $n in monitor-*|espresso-*) dest=$t/test-classes;; esac
  for j in "$a"classes.jar "$a"libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
  done
  # the support library is there for Glide 3's class references only; its resources stay out
  case $n in support-*|*-28.0.0) continue;; esac
  if [ -d "$a"res ] && [ -n "$(ls "$a"res)" ]; then
    # aapt v1 does not know the <id name="x"/> tag
    for v in "$a"res/values*/*.xml; do
      sed -i -E 's#<id name=("[^"]*")\s*/>#<item type="id" name=\1/>#g; s#<id name=("[^"]*")>[^<]*</id>#<item type="id" name=\1/>#g' "$v"
    done
    res+=(-S "$a"res)
    p=$(grep -o 'package="[^"]*"' "$a"AndroidManifest.xml | head -1 | cut -d'"' -f2)
    pkgs="$pkgs${pkgs:+:}$p"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/yourday.ap_" --extra-packages "$pkgs"
# the committed Manifest.java is the one Manifest class
rm -f "$t/generated-sources/r/ru/lordetro/android/yourday/Manifest.java"
