#!/usr/bin/env bash
# Puts the AARs' classes on the class path and compiles the resources with aapt (v1):
# the committed R.java ids are pinned through a public.xml made from R.java; the libraries' R classes
# are generated into target/generated-sources/aapt. Run by Maven in generate-sources.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar-x" "$t/app-res" "$t/app-assets" "$t/generated-sources/aapt"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar-x" "$t/app-res" "$t/app-assets" "$t/generated-sources/aapt"

unz() { unzip -qo "$@" || [ $? -eq 11 ]; }
overlays=() packages=()
for aar in "$t"/aar/*.aar "$t"/test-aar/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar) x="$t/aar-x/$name"
  unz "$aar" -d "$x"
  dest="$t/classes"; [[ "$aar" == */test-aar/* ]] && dest="$t/test-classes"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$jar" ] && unz "$jar" -d "$dest"; done
  # Library assets (jlatexmath's fonts) go into the app's package.
  [ -d "$x/assets" ] && [[ "$aar" != */test-aar/* ]] && cp -r "$x/assets/." "$t/app-assets/"
  if [ -d "$x/res" ] && [[ "$aar" != */test-aar/* ]]; then
    for f in "$x"/res/values*/*.xml; do
      [ -f "$f" ] && sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; /<attr name="android:lStar"\s*\/>/d' "$f"
    done
    overlays+=(-S "$x/res")
    pkg=$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

# The app's resources, with the committed ids pinned for each resource that src/main/res defines.
cp -r "$base/src/main/res/." "$t/app-res/"
defined=$( (cd "$base/src/main/res" && for d in */; do d=${d%/}; type=${d%%-*}
    if [ "$type" = values ]; then
      grep -ohE '<(string|plurals|color|style|dimen|array|string-array) name="[^"]+"' "$d"/*.xml |
        sed -E 's/<(string-array|array)/<array/; s/<([a-z-]+) name="([^"]+)"/\1 \2/'
    else for f in "$d"/*; do n=$(basename "$f"); echo "$type ${n%%.*}"; done; fi
  done) | sed 's/\./_/g' | sort -u)
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  { awk '/static final class [a-z]+/{t=$5} /public static int/{gsub(";","");printf "%s %s 0x%08x\n",t,$4,$6}' "$base/src/main/java/com/allevex/app/R.java"
    awk '/public static int/{gsub(";","");printf "id %s 0x%08x\n",$4,$6}' "$base/src/main/java/coil3/core/R.java"; } |
  while read -r type name id; do
    if grep -qx "$type $name" <<<"$defined" || [ "$type" = id ]; then
      [ "$type" = style ] && name=${name//_/.}
      echo "  <public type=\"$type\" name=\"$name\" id=\"$id\"/>"
    fi
  done
  echo '</resources>'
} > "$t/app-res/values/public.xml"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  -S "$t/app-res" "${overlays[@]}" -A "$t/app-assets" \
  --extra-packages "$extra" \
  -J "$t/generated-sources/aapt" -F "$t/resources.ap_"
rm -f "$t/generated-sources/aapt/com/allevex/app/R.java" "$t/generated-sources/aapt/coil3/core/R.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.allevex.app
PROPS
