#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources):
#   aapt.sh <basedir> <build dir> <framework-res.apk> <aar1:aar2:...>   (AARs in Maven resolution order)
# 1. unpacks every AAR into <build>/aar/<name>/ and its classes.jar (+ libs/*.jar) into <build>/classes
# 2. runs aapt 1 over the app's res + every AAR's res: R.java for the app package and for each library
#    package (--extra-packages), and the resource APK that Robolectric loads (<build>/resources.ap_).
set -euo pipefail
base=$1; out=$2; fw=$3; aars=${4:-}
ux() { if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else mkdir -p "$2" && (cd "$2" && jar xf "$1"); fi; }
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r"
res=(-S "$base/src/main/res"); pkgs=(co.belrabex.hvqrmodule evmevel.activeliveliness.android)
IFS=: read -ra list <<< "$aars"
for a in "${list[@]}"; do
  [ -n "$a" ] || continue
  d="$out/aar/$(basename "$a" .aar)"
  ux "$a" "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && ux "$j" "$out/classes"; done
  if [ -d "$d/res" ]; then
    # aapt2-only syntax that aapt 1 rejects: <id name="x"/> -> <item type="id" name="x"/>;
    # a format= on an android: attr inside <declare-styleable> ("Attribute android:alpha has already been defined")
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e '/android:lStar/d' {} +
    # aapt2 accepts forward references to ids declared later with @+id; aapt 1 does not
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  # a library's own R class is needed if it has resources (R.txt lists its and its deps' ids)
  if [ -s "$d/R.txt" ]; then
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && [[ " ${pkgs[*]-} " != *" $p "* ]] && pkgs+=("$p")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]-}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I "$fw" \
  -A "$base/src/main/assets" -J "$out/generated-sources/r" -F "$out/resources.ap_" ${extra:+--extra-packages "$extra"}
