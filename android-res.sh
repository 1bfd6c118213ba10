#!/bin/bash
# Run by Maven (generate-sources) after maven-dependency-plugin copied every AAR into target/aar.
# Puts each AAR's classes on target/classes, merges AAR res with src/main/res through aapt,
# writes R.java for the app and each library package, the resource APK and Robolectric's test_config.
set -euo pipefail
cd "$(dirname "$0")"
T=target; X=$T/aar-x
rm -rf "$X"; mkdir -p "$X" $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(); pkgs=()
for aar in $T/aar/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
# BuildConfig.java and Manifest.java of the sources are the only ones
rm -f $T/generated-sources/r/dramevio/mx/dramevio/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=dramevio.mx.dramevio
EOT
