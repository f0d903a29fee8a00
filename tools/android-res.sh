#!/usr/bin/env bash
# Prepares Android libraries (AARs) and resources for a plain-Maven build.
#   1. unzips every AAR that maven-dependency-plugin copied into target/aar/{main,test}
#   2. extracts each AAR's classes.jar (and libs/*.jar) into target/classes (main)
#      or target/test-classes (test-only AARs, e.g. androidx.test:monitor)
#   3. runs Debian's aapt over the app res + all AAR res folders, generating R.java for
#      the app package, the extra packages given, and every AAR package that has resources,
#      plus a resources apk for Robolectric (binary resources mode)
#   4. writes com/android/tools/test_config.properties into target/test-classes
# usage: android-res.sh <basedir> <builddir> <extra-packages, colon separated, may be empty>
set -euo pipefail
base=$1
build=$2
extra=${3:-}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml
appres=$base/src/main/res
gen=$build/generated-sources/r
work=$build/aar-unpacked
apk=$build/aapt/resources.ap_

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

extract() { # zip dest : unzip everything but META-INF/MANIFEST.MF (unzip, or the JDK's jar tool)
  local zip=$1 dest=$2
  mkdir -p "$dest"
  if [ -z "${ANDROID_RES_USE_JAR:-}" ] && command -v unzip >/dev/null; then
    unzip -q -o "$zip" -x 'META-INF/MANIFEST.MF' -d "$dest" 2>/dev/null || [ $? -eq 11 ]  # 11: nothing matched
  else
    (cd "$dest" && jar xf "$zip")
  fi
}

fixup_res() { # res dir, rewritten in place: resources written for aapt2 (AGP), in forms aapt 10 rejects
  #   <id name="x"/>                         -> <item type="id" name="x"/>
  #   <attr format="..." name="android:x"/>  -> <attr name="android:x"/> ("already defined" error)
  find "$1" -path '*/values*/*.xml' -exec sed -i \
    -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
  #   "@id/x" forward references (aapt2 resolves them, aapt 10 does not) -> "@+id/x"
  find "$1" -name '*.xml' -not -path '*/values*/*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
}

# start from empty class dirs so that AAR classes of a removed/changed dependency do not linger
# (this runs in generate-sources, before anything is compiled or copied into them)
rm -rf "$work" "$gen" "$build/aapt" "$build/classes" "$build/test-classes"
mkdir -p "$work" "$gen" "$build/aapt" "$build/classes" "$build/test-classes/com/android/tools"

resargs=()
pkgs=()
for scope in main test; do
  [ -d "$build/aar/$scope" ] || continue
  if [ $scope = main ]; then classes=$build/classes; else classes=$build/test-classes; fi
  for aar in "$build/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$work/$scope/$name
    extract "$aar" "$dir"
    [ -f "$dir/classes.jar" ] && extract "$dir/classes.jar" "$classes"
    for lib in "$dir"/libs/*.jar; do
      [ -e "$lib" ] && extract "$lib" "$classes"
    done
    if [ $scope = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      fixup_res "$dir/res"
      resargs+=(-S "$dir/res")
      pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)
      [ -n "$pkg" ] && pkgs+=("$pkg")
    fi
  done
done

IFS=: read -r -a extras <<< "$extra"
all=$( (printf '%s\n' "${extras[@]}" "${pkgs[@]}") | grep -v '^$' | sort -u | tr '\n' ':' | sed 's/:$//')

# the app's own res goes through the same rewrite, on a copy
cp -r "$appres" "$work/app-res"
fixup_res "$work/app-res"

set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  $( [ -d "$base/src/main/assets" ] && echo "-A $base/src/main/assets" ) \
  -M "$manifest" -S "$work/app-res" "${resargs[@]}" \
  -I "$framework" \
  -J "$gen" --extra-packages "$all" \
  -F "$apk"
set +x

cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=$(tr '\n' ' ' < "$manifest" | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)
PROPS
# stand-in for kotlinx.android.synthetic.main.<layout>.* (see synthetic-gen.sh)
bash "$(dirname "$0")/synthetic-gen.sh" "$appres" "$(tr '\n' ' ' < "$manifest" | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)" "$build/generated-sources/synthetic" "$base/src/main/java"
echo "android-res: $(ls "$build/aar/main" 2>/dev/null | wc -l) main AARs, $(ls "$build/aar/test" 2>/dev/null | wc -l) test AARs, R packages: $all"
