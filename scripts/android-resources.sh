#!/bin/bash
# Maven puts no AAR on a class path: this unpacks each AAR copied by the build into target/aars-*
# (classes into target/classes or target/test-classes) and compiles the app's and the libraries'
# resources with Debian's aapt into target/resources.ap_ and R classes for the library packages.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes $T/test-classes/com/android/tools
res=() pkgs=()
for scope in main test; do
  for a in $T/aars-$scope/*.aar; do
    n=$(basename "$a" .aar) d=$T/aar/$(basename "$a" .aar)
    [ $scope = test ] && [ -f $T/aars-main/$n.aar ] && continue
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
    if [ $scope = main ] && [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
      # aapt 1 reads neither aapt2's <id name="x"/> nor core's android:lStar (not in Android 10).
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' \
        -e 's|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g' {} +
      find "$d/res" -name "*.xml" -exec sed -i "s| android:lStar=\"[^\"]*\"||g" {} +
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
# The committed R classes stay: they hold the app's ids.
rm -f $T/generated-sources/r/com/meldetra/R.java $T/generated-sources/r/androidx/loader/R.java
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.meldetra
PROPS
