#!/usr/bin/env bash
# Unzips the AARs that Maven copied to <target>/aar-files (classes into <target>/classes,
# resources beside them), then has Debian's aapt build R classes and <target>/resources.ap_
# from src/main/res and the AARs' resources.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
# R packages that the code imports, besides the manifest's own and the AARs'.
# The first commit's hand-written R classes (com.elnovex.*, com.rentedex.lib_sqlitecipher) are not made here.
project_packages="com.rentedex.cmp.common com.rentedex.cmp.lib_http com.rentedex.cmp.m3_base
 com.rentedex.cmp.downloadmanagment com.rentedex.cpm.lib_cardbag com.rentedex.lib_meeting
 com.rentedex.push com.rentedex.touchgallery com.rentedex.cmp.lib_screendisplay io.rong.imkit cn.sharesdk cn.jzvd"

mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aars/$name"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        touch "$dir/.done"
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    case $name in androidx.core.*|androidx.fragment.*|androidx.lifecycle.*) continue ;; esac
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(echo ${packages[@]+"${packages[@]}"} $project_packages | tr ' ' '\n' | grep -v '^$' | sort -u | paste -sd: -)
asset_args=()
[ -d "$root/src/main/assets" ] && asset_args=(-A "$root/src/main/assets")
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" ${res_args[@]+"${res_args[@]}"} ${asset_args[@]+"${asset_args[@]}"} \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"
