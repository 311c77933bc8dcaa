#!/usr/bin/env bash
# Unpacks the support-library AARs (classes into target/classes, res/ for aapt) and runs
# Debian's aapt: R.java for the app and the AARs' packages, and a resource package for Robolectric.
set -euo pipefail
T=${1:-target}
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=()
for a in "$T"/aars/*.aar; do
	d="$T/aar/$(basename "$a" .aar)"
	if [ ! -d "$d" ]; then
		mkdir -p "$d" && unzip -q -o "$a" -d "$d"
		[ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
	fi
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		res+=(-S "$d/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
	-F "$T/resources.ap_" --extra-packages "$extra"
# the checked-in Manifest.java stands for the app's permission class
rm -f "$T/generated-sources/r/cn/jaltavia/android/mainapp/Manifest.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CFG
android_resource_apk=$(realpath "$T/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=cn.jaltavia.android.mainapp
CFG
