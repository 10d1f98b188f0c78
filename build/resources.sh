#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes into the
# class paths, their resources beside src/main/res; then aapt makes R for the app and for each
# AAR package, and the resource package that Robolectric loads (target/resources.ap_).
set -euo pipefail
framework=$1
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=()
packages=()
for f in $t/aars/*.aar; do
	name=$(basename "$f" .aar)
	d=$t/aar/$name
	unzip -qo "$f" -d "$d"
	case $name in androidx.test*) out=$t/test-classes;; *) out=$t/classes;; esac
	for j in "$d"/classes.jar "$d"/libs/*.jar; do
		[ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*' > /dev/null 2>&1
	done
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		# aapt v1: <id name=".."/> is unknown to it, android:lStar (API 31) is not in its framework
		find "$d/res" -path '*values*' -name '*.xml' -exec sed -i \
			-e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
			-e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
		res+=(-S "$d/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
	fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-I "$framework" -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
# androidx.core reads ColorStateListItem_android_lStar: the same index as ColorStateListItem_lStar
find $t/generated-sources/r -name R.java -exec sed -i \
	's/\(public static final int ColorStateListItem_lStar\s*=\s*\([0-9]*\);\)/\1 public static final int ColorStateListItem_android_lStar=\2;/' {} +
