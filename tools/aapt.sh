#!/bin/bash
# Build step (generate-sources): unpacks each AAR (classes into target/classes, res/ as an overlay),
# then runs Debian's aapt v1 to make the R classes and the resource apk that Robolectric loads.
set -euo pipefail
FRAMEWORK_RES="$1"
T=target
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
RES_ARGS=(-S src/main/res)
PKGS=()
for a in "$T"/aar-files/*.aar; do
  n=$(basename "$a" .aar); d="$T/aar/$n"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    # aapt v1 reads neither <id name=.../> in values nor format= on redeclared android: attrs.
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    fi
    touch "$d/.done"
  fi
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    # a library whose own code reads its R gets that R generated too
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ -f "$d/classes.jar" ] \
       && [ "$(unzip -p "$d/classes.jar" | grep -ac "${p//.//}/R\\\$")" != 0 ]; then PKGS+=("$p"); fi
  fi
done
# the project's own packages whose code reads a generated R (not committed)
PKGS+=(com.icbc.financesign)
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=()
[ ${#PKGS[@]} -gt 0 ] && EXTRA=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" -I "$FRAMEWORK_RES" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" "${EXTRA[@]}" "${ASSETS[@]}"
