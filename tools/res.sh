#!/usr/bin/env bash
# Build step (generate-sources): unpacks each AAR that Maven copied, puts its classes where javac and surefire see
# them, then compiles src/main/res and the AARs' res/ with Debian's aapt into the R classes and
# target/resources.ap_, and writes the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
gen=target/generated-sources/r
mkdir -p target/classes "$gen" target/test-classes/com/android/tools
res=()
pkgs=(com.icbc.ndf.jft com.syvemex.uniplugin_hwscan)
for a in target/aars/*.aar; do
    d=target/aar/$(basename "$a" .aar)/
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    for j in "$d"classes.jar "$d"libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d target/classes
    done
    if [ -d "$d"res ]; then
        # Debian's aapt reads neither <id name=".."/> nor the API 31 attribute lStar.
        find "$d"res -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)" */>#<item name="\1" type="id"/>#g; /lStar/d' {} +
        res+=(-S "$d"res)
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -n 1)")
done
[ -d src/main/res ] && res=(-S src/main/res "${res[@]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/resources.ap_
android_custom_package=com.quanovex.uni_tencent_call
PROPS
