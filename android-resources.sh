#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aar (target/aar-test for tests), puts
# their classes on the class path (the test AARs' beside it, for Surefire) and makes R for the app
# and each library with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
target=target
mkdir -p "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r" "$target/unpacked"

unpack() { # aar, classes dir
    local dir="$target/unpacked/$(basename "$1" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$1" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$2"
    done
    return 0
}

res_args=(-S src/main/res)
packages=()
for aar in "$target"/aar/*.aar; do
    unpack "$aar" "$target/classes"
    dir="$target/unpacked/$(basename "$aar" .aar)"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in "$target"/aar-test/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$target/test-aar-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res_args[@]}" \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"
