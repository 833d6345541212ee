#!/usr/bin/env bash
# Part of the build (pom.xml runs it in generate-sources): puts the classes of the AARs that Maven
# copied into target/aar on the class paths, and builds the resources with Debian's aapt: R for the
# app and for each AAR's package, and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/../target"
rm -rf aar/unpacked generated-sources/r
mkdir -p aar/unpacked classes test-classes/com/android/tools generated-sources/r
res=(-S ../src/main/res)
packages=()
for aar in aar/main/*.aar aar/test/*.aar; do
    dir=aar/unpacked/$(basename "$(dirname "$aar")")-$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    case $aar in aar/main/*) classes=classes ;; *) classes=test-classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    if [ $classes = classes ]; then
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/resources.ap_
PROPERTIES
