#!/usr/bin/env bash
# Build step run by Maven at generate-sources (exec-maven-plugin):
# unpacks the AARs that maven-dependency-plugin copied into target/aar (their classes go into
# target/classes), then has aapt compile the app's resources with theirs into R and target/resources.ap_,
# and tells Robolectric where these are (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res_args=() pkgs=()
for aar in "$t"/aar/*.aar; do
  d="${aar%.aar}"
  if [ ! -f "$d/.unpacked" ] || [ "$aar" -nt "$d/.unpacked" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$t/classes"
    done
    touch "$d/.unpacked"
  fi
  # androidx AARs come only for Nordic DFU's classes; their res clash with the support library's
  if [[ "$(basename "$d")" != androidx.* ]] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
manifest="$PWD/001_com/src/main/AndroidManifest.xml"
extra=$(IFS=:; echo "${pkgs[*]}")
[ -d 001_com/src/main/assets ] && res_args+=(-A 001_com/src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" -S 001_com/src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.dortabex.center
PROPS
