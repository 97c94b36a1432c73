#!/usr/bin/env bash
# Maven calls this in generate-sources: unpacks the AARs that Maven copied, puts each one's classes.jar on the class paths,
# runs Debian's aapt on the app's res/ and the AARs' res/ (R for the app and the AARs' packages,
# plus the resource package), and writes the test_config.properties that Robolectric reads.
set -euo pipefail
base=$1; target=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for file in "$target"/aar/*.aar "$target"/aar-test/*.aar; do
    rm -rf "${file%.aar}"; unzip -q -o "$file" -d "${file%.aar}"
done
for aar in "$target"/aar/*/; do
    [ -f "$aar/classes.jar" ] && unzip -q -o "$aar/classes.jar" -d "$target/classes" -x 'META-INF/*'
done
for aar in "$target"/aar-test/*/; do
    [ -f "$aar/classes.jar" ] && unzip -q -o "$aar/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
done
res=(-S "$base/src/main/res"); packages=()
for aar in "$target"/aar/support-*/ "$target"/aar/*-v7/ "$target"/aar/design/ "$target"/aar/transition/ \
           "$target"/aar/*vector-drawable/ "$target"/aar/play-services-*/; do
    [ -d "$aar" ] || continue
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$package" ] && packages+=("$package")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -A "$base/src/main/assets" -I "$framework" -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.quatador.stardrive
PROPS
