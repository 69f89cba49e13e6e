#!/bin/sh
# Run by Maven after it copies the aars to target/aars: unpacks each one, puts its classes on the
# class path (Robolectric's own test aars on the test class path only) and compiles the app's
# resources together with theirs into R.java and target/resources.ap_.
set -e
cd target/aars
res=
packages=
for aar in *.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    case $dir in
        monitor|espresso-idling-resource) unzip -qo "$dir/classes.jar" -d ../test-classes; continue ;;
    esac
    unzip -qo "$dir/classes.jar" -d ../classes
    if [ -d "$dir/res" ]; then
        res="$res -S target/aars/$dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
cd ../..
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
    -J target/generated-sources/r -F target/resources.ap_
