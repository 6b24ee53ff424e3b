#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) after dependency:copy-dependencies has copied every AAR of
# the dependency graph to target/aar-files. It
#  1. unpacks each AAR's classes.jar (and libs/*.jar) into target/classes, which is on the compile
#     and test class paths (Maven itself puts no AAR on a class path);
#  2. compiles the app's and the AARs' res/ with Debian's aapt against framework-res.apk (API 29),
#     writing R.java for the app and every AAR package, and target/resources.ap_;
#  3. writes com/android/tools/test_config.properties, which Robolectric reads from the class path.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP_PACKAGE=com.draralia.magicstv
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/aars" "$T/generated-sources/aapt"
mkdir -p "$T/aars/ids/res/values" "$T/classes" "$T/generated-sources/aapt" "$T/test-classes/com/android/tools"

res=(-S src/main/res)   # the app's own res first: the first -S wins
pkgs=()
: > "$T/aars/ids.txt"
for aar in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$aar" .aar)"
  unzip -qo "$aar" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null \
    || [ $? -eq 11 ]   # 11: some of the names are not in this AAR
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    # aapt 1 knows neither <id name=".."/> (AGP's short form) nor a format on a framework attr
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    res+=(-S "$d/res")
    if [ -f "$d/R.txt" ]; then sed -n 's/^int id \([^ ]*\) .*/\1/p' "$d/R.txt" >> "$T/aars/ids.txt"; fi
    pkgs+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
rm -rf "$T/classes/module-info.class" "$T/classes/META-INF/versions"

# aapt 1 wants each @id/x declared before use (aapt2 does not); the AARs' R.txt name them all
{ echo '<resources>'; sort -u "$T/aars/ids.txt" | sed 's#.*#  <item type="id" name="&"/>#'; echo '</resources>'; } \
  > "$T/aars/ids/res/values/ids.xml"
res+=(-S "$T/aars/ids/res")

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/aapt" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
