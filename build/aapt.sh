#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the unpacked AARs' classes on the class path (in
# target/classes), links the app's resources with theirs through aapt, writes R for the app and
# every library package, and tells Robolectric where the linked resources are.
set -euo pipefail
base=$1
target=$2
aars=$target/aar
classes=$target/classes
mkdir -p "$classes/com/android/tools" "$target/generated-sources/r"

res=(-S "$base/src/main/res")
packages=()
for file in "$aars"/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && { unzip -qo "$aar/classes.jar" -d "$classes" || [ $? = 11 ]; }
    for jar in "$aar"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qo "$jar" -d "$classes" || [ $? = 11 ]; }
    done
    [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res+=(-S "$aar/res")
    if [ -f "$aar/AndroidManifest.xml" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=app.solutions.visit.com.visitsolutions
PROPS
