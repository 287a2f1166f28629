#!/usr/bin/env bash
# Android pre-build step, run by Maven (exec-maven-plugin) in generate-sources.
#
#  1. unpack every AAR that maven-dependency-plugin copied into AAR_DIR/main and
#     AAR_DIR/test (one folder per AAR);
#  2. put their classes.jar and libs/*.jar on the class paths by unzipping them into
#     CLASSES_DIR (main AARs) and TEST_CLASSES_DIR (test-only AARs, e.g. androidx.test:monitor);
#  3. compile the app's resources together with the main AARs' resources using
#     Debian's aapt (apt package "aapt") against Debian's framework-res.apk
#     (apt package "android-framework-res"), producing
#       OUT_DIR/AndroidManifest.xml  the manifest handed to Robolectric (android_merged_manifest)
#       OUT_DIR/resources.ap_        binary resources + manifest + assets (android_resource_apk)
#       R_JAVA_DIR/**/R.java         R for the app package and for every library package
#
# Usage: android-prebuild.sh MANIFEST RES_DIR ASSETS_DIR AAR_DIR CLASSES_DIR TEST_CLASSES_DIR OUT_DIR R_JAVA_DIR
set -euo pipefail

manifest=$1 res=$2 assets=$3 aar_dir=$4 classes=$5 test_classes=$6 out=$7 r_dir=$8
aapt=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

need() { echo "android-prebuild.sh: $1 not found; run: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
command -v unzip >/dev/null 2>&1 || need unzip
command -v "$aapt" >/dev/null 2>&1 || need "$aapt"
[ -f "$framework" ] || need "$framework"

# --- 1 + 2: unpack AARs, then their jars onto the class paths -----------------
unpack_aars() { # $1 = folder of *.aar, $2 = class output folder
  local aar lib jar
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    lib=${aar%.aar}
    rm -rf "$lib"
    unzip -q -o "$aar" -d "$lib"
    for jar in "$lib"/classes.jar "$lib"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -q -o "$jar" -d "$2"
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
unpack_aars "$aar_dir/main" "$classes"
unpack_aars "$aar_dir/test" "$test_classes"

# --- 3: aapt ------------------------------------------------------------------
rm -rf "$r_dir"
mkdir -p "$out" "$r_dir"
# No manifest merger: the app manifest is used as the merged one (what the
# libraries' manifests declare and the app needs is written into it by hand).
cp "$manifest" "$out/AndroidManifest.xml"

res_args=()
[ -d "$res" ] && res_args+=(-S "$res")   # first -S wins: the app overrides its libraries
asset_args=()
[ -d "$assets" ] && asset_args+=(-A "$assets")
packages=()
for lib in "$aar_dir"/main/*/; do
  lib=${lib%/}
  [ -d "$lib/res" ] && res_args+=(-S "$lib/res")
  [ -d "$lib/assets" ] && asset_args+=(-A "$lib/assets")
  # A library needs its own R class only if it declares resources (non-empty R.txt).
  if [ -s "$lib/R.txt" ] && [ -f "$lib/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

[ -n "${ANDROID_PREBUILD_VERBOSE:-}" ] && set -x
"$aapt" package -f -m --auto-add-overlay \
  -M "$out/AndroidManifest.xml" \
  -I "$framework" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$r_dir" \
  -F "$out/resources.ap_"
