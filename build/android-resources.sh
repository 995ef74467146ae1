#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpacks each AAR (classes.jar and libs/*.jar into target/classes,
# or target/test-classes for test-only AARs; res/ for linking), then Debian's aapt makes R.java for the app and every library package and the resources APK
# that Robolectric reads (com/android/tools/test_config.properties).
set -euo pipefail
T=$1; B=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/aar" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=(); packages=()
for aar in "$T"/test-aars/*/*.aar; do
  name=$(basename "$aar" .aar); dir="$T/aar/$name"; out="$T/classes"
  if [ ! -e "$T/aars/$(basename "$(dirname "$aar")")" ]; then out="$T/test-classes"; fi
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
    done
    if [ -d "$dir/res" ]; then
      # aapt 1 and the API 29 framework here: drop folders for newer APIs and the API 31 attribute lStar,
      # write <id> as <item type="id"> and give framework attributes no format of their own.
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
      find "$dir/res" -name '*.xml' -exec perl -0pi -e 's/android:lStar="[^"]*"//g; s/<attr name="android:lStar"\s*\/>//g;
        s/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g' {} +
    fi
    touch "$dir/.done"
  fi
  [ "$out" = "$T/classes" ] || continue
  [ -s "$dir/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  packages+=("$pkg")
  # The support library's resources are androidx's under older formats: its R is made from androidx's.
  case "$pkg" in android.support.*) continue;; esac
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
# Nothing to do when no resource, manifest, asset or AAR is newer than the last resources APK.
if [ -f "$T/test-classes/com/android/tools/test_config.properties" ] && [ -f "$T/resources.ap_" ] && [ -z "$(find \
    "$B/src/main/res" "$B/src/main/AndroidManifest.xml" "$B/src/main/assets" "$T/aars" -newer "$T/resources.ap_" -print -quit)" ]; then
  exit 0
fi
extra=$(printf '%s\n' com.valrarix.utilities "${packages[@]}" | sort -u | paste -sd: -)
assets=(); [ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$B/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$B/src/main/res" "${res_args[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# Drop aapt's comments (a faster compile); androidx.core reads android:lStar on API 31+, so it reads its own lStar.
find "$T/generated-sources/r" -name R.java -exec perl -0pi -e 's#\s*/\*\*.*?\*/##gs;
  s/(int ColorStateListItem_lStar = (\d+);)/$1\n        public static final int ColorStateListItem_android_lStar = $2;/' {} +
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.torvonia.myline
PROPS
