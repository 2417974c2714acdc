#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): unpacks the AARs and the apklib that Maven copied to
# target/aar/<scope>, puts their classes on the class path (target/classes, or target/test-classes
# for test-scope ones), and runs Debian's aapt over the app's and the libraries' resources: R for
# javac and target/resources.ap_ for Robolectric (src/test/resources/.../test_config.properties).
set -e
cd "$(dirname "$0")/target"
res=(-S ../src/main/res)
pkgs=()
for f in aar/*/*; do
  d=lib/$(basename "$f")
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d"
  case $f in aar/test/*) out=test-classes ;; *) out=classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
# The app uses only CirclePageIndicator and PageIndicator; these three don't compile against android-all.
rm -f lib/library.apklib/src/com/viewpagerindicator/{IcsLinearLayout,TabPageIndicator,IconPageIndicator}.java
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" -A ../src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F resources.ap_
