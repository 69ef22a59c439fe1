#!/bin/bash
# Makes R and the resource APK with Debian's aapt, and puts the AARs' classes on the class path.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x && mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
ARGS=() PKGS=()
for scope in main test; do
  for aar in $T/aars/$scope/*.aar; do
    [ $scope = test ] && [ -f "$T/aars/main/$(basename "$aar")" ] && continue
    d=$T/aar-x/$(basename "$aar" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$aar")
    dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
    [ -f "$d/classes.jar" ] && (cd $dest && jar xf "$OLDPWD/$d/classes.jar")
    if [ $scope = main ] && [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      ARGS+=(-S "$d/res")
      PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
    fi
  done
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${ARGS[@]}" \
  ${EXTRA:+--extra-packages $EXTRA} -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.rmdigital.max624
P
