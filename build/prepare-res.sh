#!/usr/bin/env bash
# Build step (run by pom.xml at generate-sources): unpacks the AAR libraries, puts their classes
# in the class output folder, mends what Debian's aapt1 can't read in their resources, and runs
# aapt over the app's and the libraries' resources to make R and the resource package.
# Usage: prepare-res.sh <build dir> <project dir> <framework-res.apk>
set -euo pipefail
out=$1; base=$2; fw=$3
aars=$out/aars; un=$out/aar
mkdir -p "$un" "$out/classes" "$out/generated-sources/aapt" "$out/aapt"
stamp=$out/aapt/.unpacked
if [ ! -f "$stamp" ] || [ -n "$(find "$aars" -newer "$stamp" -name '*.aar' | head -1)" ]; then
  for f in "$aars"/*.aar; do
    d=$un/$(basename "$f" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    cj=$d/classes.jar; [ -f "$out/jetified/$(basename "$d").jar" ] && cj=$out/jetified/$(basename "$d").jar
    [ -f "$cj" ] && unzip -q -o "$cj" -d "$out/classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out/classes"; done
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]+)">[^<]*</id>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g'
      # aapt1 wants an id declared before a layout refers to it with @id/ ahead of its @+id/.
      ids=$( (grep -rhoE '@\+id/[A-Za-z0-9_]+' "$d/res" || true) | sed 's#@+id/##' | sort -u)
      if [ -n "$ids" ]; then
        mkdir -p "$d/res/values"
        { echo '<resources>'; for i in $ids; do
            grep -rqE "(type=\"id\" name=\"$i\"|name=\"$i\" type=\"id\")" "$d/res/values" 2>/dev/null || echo "<item type=\"id\" name=\"$i\"/>"
          done; echo '</resources>'; } > "$d/res/values/build-ids.xml"
      fi
    fi
  done
  touch "$stamp"
fi
resargs=(); pkgs=()
for d in "$un"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    resargs+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p "$base/src/main/res"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  -S "$base/src/main/res" -A "$base/src/main/assets" "${resargs[@]}" --extra-packages "$extra" \
  -J "$out/generated-sources/aapt" -F "$out/aapt/resources.ap_"
