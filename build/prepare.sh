#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path and links the app's and the libraries'
# resources with Debian's aapt: writes the R classes, the resources APK and the
# test_config.properties that Robolectric reads.
set -euo pipefail
target="$1"
top="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

resdirs=()
packages=()
for file in "$target"/aars/*.aar; do
    name=$(basename "$file" .aar)
    aar="$target/aars/$name"
    if [ ! -d "$aar" ] || [ "$file" -nt "$aar" ]; then
        rm -rf "$aar" && mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
    fi
    out="$target/classes"
    case "$name" in monitor*|espresso*) out="$target/test-classes" ;; esac
    if [ -f "$aar/classes.jar" ] && [ ! -f "$aar/.unzipped" ]; then
        unzip -qo "$aar/classes.jar" -d "$out" -x 'META-INF/*'
        touch "$aar/.unzipped"
    fi
    case "$name" in monitor*|espresso*) continue ;; esac
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        resdirs+=(-S "$aar/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    -M "$top/src/main/AndroidManifest.xml" \
    -S "$top/src/main/res" "${resdirs[@]}" \
    -I "$framework" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dranodex.informer.wear
PROPS
