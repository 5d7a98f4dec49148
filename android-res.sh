#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) in the project dir, after maven-dependency-plugin
# wrote target/aars.txt (main AARs) and target/test-aars.txt (all AARs, incl. test scope), class-path order.
#  1. installs Debian's aapt, framework-res.apk and unzip if missing (needs root),
#  2. unpacks every AAR; its classes.jar + libs/*.jar go into target/classes (test-only AARs: target/test-classes),
#  3. aapt links src/main/res + every AAR's res/ against framework-res.apk into target/app.ap_ and writes
#     R.java for the app and every library package, compiled here into target/classes,
#  4. writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
rm -rf "$T/aar" "$T/r"; mkdir -p "$T/aar" "$T/r" "$T/classes" "$T/test-classes/com/android/tools"
res=(-S src/main/res); pkgs=()
IFS=: read -ra main_aars < "$T/aars.txt" || true   # files have no trailing newline
IFS=: read -ra all_aars < "$T/test-aars.txt" || true
for aar in "${all_aars[@]}"; do
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  out="$T/test-classes"; [[ " ${main_aars[*]} " == *" $aar "* ]] && out="$T/classes"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FW" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/r" -F "$T/app.ap_"
javac -nowarn --release 8 -d "$T/classes" $(find "$T/r" -name R.java)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.allavia.smsforwarder
PROPS
