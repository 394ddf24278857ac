#!/usr/bin/env bash
# Called by Maven (generate-sources): puts the AARs' classes on the class paths and packages the
# Android resources with Debian's aapt, as BUILD-NOTES.md describes. Usage: android-resources.sh FRAMEWORK_RES_APK
set -euo pipefail
framework=$1
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
packages=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $t/classes -x 'META-INF/MANIFEST.MF'
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dir/res" ]; then
    # aapt 1 rejects <id name="x"/> and the API 31 attribute android:lStar.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; /android:lStar/d' {} +
    res+=(-S "$dir/res")
  fi
done
# Robolectric's own AARs: classes only, for the tests.
for aar in $t/aar-test/*.aar; do
  unzip -p "$aar" classes.jar > $t/aar-test/classes.jar && unzip -qo $t/aar-test/classes.jar -d $t/test-classes -x 'META-INF/MANIFEST.MF'
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
# The app's own R.java is checked in.
rm $t/generated-sources/r/ru/lorrotor/investigator/mobile/R.java
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=ru.lorrotor.investigator.mobile
PROPS
