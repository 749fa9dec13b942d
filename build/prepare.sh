#!/bin/bash
# Unpacks the AARs that Maven copied, merges their classes into one jar for the class paths, and
# links the resources with Debian's aapt: R.java for the app, the scan SDK and each AAR package,
# and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-merge $T/generated-sources/r && mkdir -p $T/aar-merge $T/generated-sources/r
packages=com.vellaria.transflodocscan
res_args=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/aar-merge
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
(cd $T/aar-merge && jar cf ../aar-classes.jar .)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$packages"
# The stand-ins for the device's native libraries (stubs/native: GeniusScan; ZBar and the iconv it
# loads, for the barcode scanner), loaded from target/native in tests.
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p $T/native
gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" stubs/native/geniusscan.c -o $T/native/libgeniusscanlibrary-jni.so
for lib in iconv zbarjni; do
  gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" stubs/native/$lib.c -o $T/native/lib$lib.so
done
