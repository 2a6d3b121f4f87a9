#!/bin/bash
# Maven puts no AAR on a class path: unpack the AARs that maven-dependency-plugin copied to
# target/aars, put their classes in target/classes (Robolectric's own AARs in target/test-classes),
# then run Debian's aapt over the app's and the libraries' resources. It writes R.java for the app
# and each library, the resource apk and the test_config.properties that Robolectric reads.
set -e
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
for aar in $(cd "$T/aars" && find . -name '*.aar' | sort); do
    dir=$T/aar/${aar%.aar}
    mkdir -p "$dir" && unzip -qo "$T/aars/$aar" -d "$dir"
    case $aar in ./androidx/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    if [ -s "$dir/R.txt" ]; then
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=cell47.com.apnatime
PROPS
