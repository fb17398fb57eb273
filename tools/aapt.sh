#!/usr/bin/env bash
# Runs in the build: puts each AAR's classes on the class path, makes R and the resource table
# with Debian's aapt, and writes the file through which Robolectric finds them.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
gen=$t/generated-sources/r
mkdir -p "$gen" "$t/classes" "$t/test-classes/com/android/tools" "$base/src/main/assets"
res=(-S "$base/src/main/res")
pkgs=net.dravafen.papertrell.baselibrary:net.dravafen.papertrell.papertrellbookshelf:net.dravafen.papertrell.components.mediagallery
for a in "$t"/aar/*.aar; do
    d=${a%.aar}
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
    [ -d "$d/res" ] && res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && pkgs+=":$p"
done
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" \
    --auto-add-overlay --non-constant-id --extra-packages "$pkgs" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=net.dravafen.papertrell.shelfb326490f07244c49b0906f35b04b0afe
END
