#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): puts the AARs' classes on the class path,
# merges their res/ (rewritten for Debian's aapt1) with src/main/res, writes R for every package
# and the resource apk, and tells Robolectric where they are (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.lorvinor.olamoney
# packages whose R the code uses besides the app's own
OWN_PACKAGES=com.lorvinor.olamoneyrest:com.lorvinor.connect:com.lorvinor.firebase:com.lorvinor.customer.auth.impl.auth:com.lorvinor.resources:com.moengage.richnotification

mkdir -p "$T/classes" "$T/aar" "$T/aar-res" "$T/generated-sources/r" "$T/generated-test-resources/com/android/tools" "$T/assets"
packages=$OWN_PACKAGES
res_args=()
for file in "$T"/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  dir="$T/aar/$name"
  [ -d "$dir" ] || unzip -qo "$file" -d "$dir"
  if [ -f "$dir/classes.jar" ] && [ ! -f "$T/aar-res/$name.unpacked" ]; then
    unzip -qo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]
    for jar in "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]; fi
    done
    touch "$T/aar-res/$name.unpacked"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    out="$T/aar-res/$name"
    if [ ! -d "$out" ]; then
      cp -r "$dir/res" "$out"
      # android:lStar is newer than Debian's framework: androidx.core's styleable keeps an attr of
      # that field name (ColorStateListItem_android_lStar) that no item sets, so it reads app:lStar
      find "$out" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#' \
        -e '/android:lStar/d' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
      find "$out" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    fi
    res_args+=(-S "$out")
  fi
done

rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -A "$T/assets" \
  -F "$T/resources.ap_" -m -J "$T/generated-sources/r" \
  --custom-package "$APP_PACKAGE" --extra-packages "$packages"

cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=$APP_PACKAGE
EOF
