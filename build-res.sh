#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied, puts
# their classes on the class paths, makes R with Debian's aapt and tells Robolectric where the
# manifest and the resources are. $1: the framework-res.apk to compile against.
set -euo pipefail
cd "$(dirname "$0")"
root=$(pwd)
t=$root/target
packages=()
res_dirs=()

# $1: folder of copied AARs, $2: folder their classes go to. The test folder holds the app's
# AARs too: those are unpacked once, for the app.
unpack() {
    mkdir -p "$2"
    for aar in "$1"/*/*.aar; do
        [ -f "$aar" ] || continue
        [ "$1" != "$t/aars" ] && [ -d "$t/aars/$(basename "$(dirname "$aar")")" ] && continue
        dir=${aar%.aar}
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/versions/*' 'module-info.class'
        done
        if [ -d "$dir/res" ]; then
            # This aapt knows only the long form of an id declaration.
            find "$dir/res" -path '*/values*/*.xml' -exec \
                sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
            res_dirs+=(-S "$dir/res")
        fi
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    done
}

unpack "$t/aars" "$t/classes"
main_packages=("${packages[@]}")
main_res=("${res_dirs[@]}")
unpack "$t/test-aars" "$t/test-classes"

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "$t/generated-sources/aapt"
extra=$(IFS=:; echo "${main_packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
    -S src/main/res "${main_res[@]}" "${assets[@]}" \
    -J "$t/generated-sources/aapt" --extra-packages "$extra" -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.talvovio.exerciseforkids
PROPS
