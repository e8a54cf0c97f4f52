#!/usr/bin/env bash
# Build step that Maven runs before compiling (pom.xml, exec-maven-plugin):
# unpacks the libraries' AARs (copied to target/aars) so their classes are on the class path,
# makes R for the app and for every AAR package with Debian's aapt, and writes the
# test_config.properties through which Robolectric finds the manifest, resources and assets.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r"
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" \
    "${res_args[@]}" \
    --extra-packages "$extra" \
    -A "$base/src/main/assets" \
    -I "$framework" \
    -F "$target/sketch.ap_"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/sketch.ap_
android_custom_package=com.talvetor.sketch
PROPS
