#!/bin/bash
# prepare-android.sh AAR_FILES_DIR AAR_DIR MANIFEST RES_DIR OUT_JAVA OUT_APK EXTRA_PACKAGES
#  - explodes each AAR of AAR_FILES_DIR into AAR_DIR/<name>/ and patches its res for Debian's aapt (v1, API 29)
#  - links src/main/res and every AAR's res against framework-res.apk
#  - writes one R.java per package (the manifest's, each AAR's with an R.txt, EXTRA_PACKAGES), all with the same ids,
#    and the resource APK that Robolectric reads
set -euo pipefail
AAR_FILES=$(realpath -m "$1"); AARS=$(realpath -m "$2"); MANIFEST=$(realpath -m "$3"); RES=$(realpath -m "$4")
OUT_JAVA=$(realpath -m "$5"); OUT_APK=$(realpath -m "$6"); EXTRA=${7:-}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$AARS"
for f in "$AAR_FILES"/*.aar; do
  [ -e "$f" ] || continue
  d="$AARS/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
    if [ -d "$d/res" ]; then
      # aapt v1 knows neither aapt2's <id name="x"/> nor attributes newer than API 29
      find "$d/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
        -e 's#<attr format="[^"]*" name="android:\([^"]*\)"#<attr name="android:\1"#g'
      # aapt v1 wants an id declared before "@id/x" points at it
      find "$d/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    fi
  fi
done
S_ARGS=()
[ -d "$RES" ] && S_ARGS+=(-S "$RES")
# the program's assets (the icon font) sit beside res/
[ -d "$(dirname "$RES")/assets" ] && S_ARGS+=(-A "$(dirname "$RES")/assets")
PKGS=()
for d in "$AARS"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S_ARGS+=(-S "$d/res"); fi
  if [ -n "$pkg" ] && [ -s "$d/R.txt" ]; then PKGS+=("$pkg"); fi
done
[ -n "$EXTRA" ] && PKGS+=($(echo "$EXTRA" | tr ':' ' '))
EXTRA_JOINED=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
rm -rf "$OUT_JAVA"; mkdir -p "$OUT_JAVA" "$(dirname "$OUT_APK")"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" "${S_ARGS[@]}" \
  -J "$OUT_JAVA" -F "$OUT_APK" \
  --extra-packages "$EXTRA_JOINED"
