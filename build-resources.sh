#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that copy-dependencies put under
# target/aars, puts their classes on the main (aars/main) or test (aars/test) class path, and runs
# aapt over the app's resources and the AARs', making R for the app and the AARs' packages
# (androidx.core's R ships in src/main/java) and target/resources.ap_ for Robolectric.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
packages=()
for scope in main test; do
  dest=$t/classes
  [ $scope = test ] && dest=$t/test-classes
  for aar in $t/aars/$scope/*.aar; do
    dir=$t/aar/$scope/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null
    if [ $scope = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ "$package" != androidx.core ] && packages+=("$package")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.norlavik.povil.evilrussianpush_upprogram
PROPERTIES
