#!/usr/bin/env bash
# Run by pom.xml before compiling: unpacks the support library's AARs (Maven puts no AAR on a
# class path), then has Debian's aapt make R and the resource package that Robolectric reads.
set -e
T=target
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
rm -rf $T/aar/x
mkdir -p $T/aar/x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=""
PKGS=""
for a in $T/aar/main/*.aar $T/aar/test/*.aar; do
    d=$T/aar/x/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    case $a in */test/*) out=$T/aar/test-classes ;; *) out=$T/classes ;; esac
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out"; fi
    case $a in */main/*)
        if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
        PKGS=${PKGS:+$PKGS:}$p ;;
    esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I "$FRAMEWORK_RES" -J $T/generated-sources/r --extra-packages "$PKGS" -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
    "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
    > $T/test-classes/com/android/tools/test_config.properties
