#!/usr/bin/env bash
# Unpacks the support library's aar files (copied to target/aar by Maven), puts their classes on the
# class path (target/classes) and has aapt write the R classes of the app, of com.lorritor, of the
# pull-to-refresh stand-in and of each aar.
set -euo pipefail
target=${1:-target}
rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/generated-sources/r"
res_args=()
packages=com.lorritor:com.handmark.pulltorefresh.library
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages:$package"
    fi
done
asset_args=()
if [ -d src/main/assets ]; then
    asset_args=(-A src/main/assets)
fi
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${asset_args[@]}" --auto-add-overlay \
    --extra-packages "$packages" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
