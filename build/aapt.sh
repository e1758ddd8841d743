#!/bin/bash
# Unpacks the aars that Maven copied to target/aar (classes into the class path, res for aapt),
# then makes pl.elnefen.R, the aars' R classes and target/resources.ap_ with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-res
RES=""; PKGS=""
for a in $T/aar/*.aar; do
	n=$(basename "$a" .aar)
	d=$T/aar-res/$n
	if [ ! -d "$d" ]; then
		mkdir -p "$d" && unzip -qo "$a" -d "$d"
		out=$T/classes
		case "$n" in androidx.test*) out=$T/test-classes ;; esac
		[ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
	fi
	case "$n" in androidx.test*) continue ;; esac
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		RES="$RES -S $d/res"
		p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
		PKGS="$PKGS${PKGS:+:}$p"
	fi
done
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay ${PKGS:+--extra-packages $PKGS} -J $T/generated-sources/r \
	-M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
	-I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=pl.elnefen
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
P
