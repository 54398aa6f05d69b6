#!/usr/bin/env bash
# Run by pom.xml at generate-sources, after copy-dependencies put the AARs in target/aars: puts each
# AAR's classes.jar and libs/*.jar on the class path (target/classes; androidx.test's, which only
# the tests use, in target/test-classes), makes R for the app and every AAR with one aapt run, and
# tells Robolectric where the manifest and the resources apk are.
set -e
top=$(cd "$(dirname "$0")" && pwd)
cd "$top/target"
rm -rf aar generated-sources/r
mkdir -p aar generated-sources/r classes test-classes/com/android/tools
res=()
pkgs=()
for f in aars/*.aar; do
    d=aar/$(basename "$f" .aar)
    mkdir -p "$d"
    (cd "$d" && jar xf "../../$f")
    case $d in aar/androidx.test.*) out=test-classes ;; *) out=classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$out" && jar xf "../$j"); fi
    done
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J generated-sources/r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.dalladex.luxuryphotoframes
END
