#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (their classes onto the class paths, their res and assets for aapt),
# then runs Debian's aapt once: R.java for the app and every library package, and the resource apk
# that Robolectric reads (with the config file that points it there).
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
rm -rf "$aars" "$target/generated-sources/r" "$target/assets"
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/assets" \
    "$target/robolectric/com/android/tools"

list() { tr ':' '\n' < "$1"; echo; }
main=$(list "$target/aars-main.txt")

res_args=(-S "$root/src/main/res")
packages=()
unpack() { # aar, classes folder
    local d=$aars/$(basename "$1" .aar)
    mkdir -p "$d"
    unzip -qo "$1" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
    for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
    if [ -d "$d/res" ]; then
        python3 "$root/android/fix_values.py" "$d/res"
        res_args+=(-S "$d/res")
    fi
    [ -d "$d/assets" ] && cp -r "$d/assets/." "$target/assets/"
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    return 0
}
while read -r aar; do [ -n "$aar" ] && unpack "$aar" "$target/classes"; done <<< "$main"
while read -r aar; do
    [ -n "$aar" ] && ! grep -qxF "$aar" <<< "$main" && unpack "$aar" "$target/test-classes"
done < <(list "$target/aars-test.txt")
[ -d "$root/src/main/assets" ] && cp -r "$root/src/main/assets/." "$target/assets/"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^$' | paste -sd ':')
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$target/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/robolectric/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.bellavan.zhimeinurseries
CONF
