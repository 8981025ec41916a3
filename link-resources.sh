#!/usr/bin/env bash
# Maven runs this in generate-sources, after copying the AAR dependencies to target/aars. It puts
# each AAR's classes into target/classes, links the app's resources with the AARs' through Debian's
# aapt (R for the app and every AAR package, compiled into target/classes; the resources in
# target/resources.ap_), and tells Robolectric where the app is (test_config.properties).
set -euo pipefail
target=$PWD/target
res=(-S src/main/res)
packages=()
mkdir -p "$target/classes" "$target/r"
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$target/classes"
    [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/r" -F "$target/resources.ap_"
javac -nowarn -d "$target/classes" $(find "$target/r" -name '*.java')
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.brimelix.mask
PROPERTIES
