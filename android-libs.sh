#!/bin/sh
# Run by Maven in generate-sources, after the aars are copied to target/aar/main and target/aar/test:
# explodes each aar's classes into target/classes (test aars: target/test-classes) and runs aapt once
# over the app's and the libraries' resources, giving the R classes and target/resources.ap_.
set -e
cd "$(dirname "$0")"
top=$(pwd)
rm -rf target/aar/x
mkdir -p target/aar/x target/classes target/test-classes target/generated-sources/r
res=""
packages=""
for scope in main test; do
    out=target/classes
    [ "$scope" = test ] && out=target/test-classes
    for aar in target/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=target/aar/x/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && (cd "$out" && unzip -qo "$top/$dir/classes.jar")
        # A library with resources has an R of its own package, which its classes read.
        if [ "$scope" = main ] && [ -s "$dir/R.txt" ]; then
            res="$res -S $dir/res"
            package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
            packages="${packages:+$packages:}$package"
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res $res --extra-packages "$packages" \
    -J target/generated-sources/r -F target/resources.ap_
