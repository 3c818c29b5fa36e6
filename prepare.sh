#!/usr/bin/env bash
# Build step (Maven generate-sources): installs the npm packages whose Android Java the build
# compiles, puts the AARs' classes on the class path, then lets Debian's aapt make R and a
# resource package from the app's and the AARs' resources, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
[ -d node_modules ] || npm ci --ignore-scripts --legacy-peer-deps --no-audit --no-fund
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() pkgs=()
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
jar() { unzip -qo "$1" -d $t/classes -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || jar "$j"; done
  if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(pkg "$d/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$(pkg src/main/AndroidManifest.xml)
EOF
