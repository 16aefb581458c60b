#!/usr/bin/env bash
# Runs in Maven's initialize phase (exec-maven-plugin), after maven-dependency-plugin
# copy-dependencies has put every AAR under target/aar/<scope>/.
#  1. unzip each AAR; merge every classes.jar + libs/*.jar into target/classes (seen by javac,
#     surefire and kotlinc's test-compile) and the compile/runtime ones also into
#     target/aar-classes (kotlinc's main compile gets that one through -classpath, because
#     kotlinc mis-resolves nested classes that sit in its own output dir target/classes)
#  2. aapt: app res + every AAR's res -> target/resources.ap_ and R.java for the app package
#     and every AAR package (target/generated-sources/r)
#  3. Robolectric's com/android/tools/test_config.properties
#  4. native-lib (src/main/jni) built for this machine: target/native/libnative-lib.so
set -euo pipefail
cd "$(dirname "$0")"
APP_PKG=com.cyroza.nightcam
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
T=$PWD/target
# copy-dependencies never deletes AARs of an older build (a version change would leave both
# in target/aar): consume them and remove them, so each build sees only the current set
trap 'rm -rf "$T/aar"' EXIT
rm -rf "$T/aar-x" "$T/aar-classes" "$T/generated-sources/r" "$T/res-app"
mkdir -p "$T/aar-x" "$T/aar-classes" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/native"

unzip_into() { # jar dest
  unzip -q -o "$1" -d "$2"
}

res_args=()
pkgs=()
for scope in compile runtime test; do
  [ -d "$T/aar/$scope" ] || continue
  for aar in "$T/aar/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    d="$T/aar-x/$name"
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip_into "$j" "$T/classes"
      [ "$scope" = test ] || unzip_into "$j" "$T/aar-classes"
    done
    [ "$scope" = test ] && continue
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    if [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then
      # aapt1 does not know the <id name="x"/> shorthand that AAPT2-built AARs use
      # (lifecycle-runtime/-viewmodel 2.3.x, savedstate 1.1.x): rewrite to <item type="id" .../>
      find "$d/res" -path '*/values*' -name '*.xml' -exec \
        sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$d/res")
    fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx "$APP_PKG" | sort -u | paste -sd:)

# aapt1 (Debian's, from Android 10) rejects the res/navigation type ("invalid resource
# directory name"). Stage the app's res: navigation*/ -> xml*/ and @navigation/ -> @xml/,
# then add an R.navigation class that aliases those R.xml ids.
cp -r src/main/res "$T/res-app"
nav_names=()
for nd in "$T"/res-app/navigation*; do
  [ -d "$nd" ] || continue
  xd="$T/res-app/xml${nd##*/navigation}"
  mkdir -p "$xd"
  for f in "$nd"/*.xml; do nav_names+=("$(basename "$f" .xml)"); mv "$f" "$xd/"; done
  rmdir "$nd"
done
{ grep -rl '@navigation/' "$T/res-app" || true; } | xargs -r sed -i 's#@navigation/#@xml/#g'
# aapt1 also rejects forward references (@id/x before @+id/x in the same file), which
# navigation graphs have in app:startDestination: use @+id everywhere outside values*/
find "$T/res-app" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +

assets_args=()
[ -d src/main/assets ] && assets_args=(-A src/main/assets)
# -S order = priority: the app's res first, then the libraries'.
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S "$T/res-app" "${res_args[@]}" \
  "${assets_args[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

if [ ${#nav_names[@]} -gt 0 ]; then
  r_java="$T/generated-sources/r/${APP_PKG//.//}/R.java"
  nav_class="    public static final class navigation {"
  for n in $(printf '%s\n' "${nav_names[@]}" | sort -u); do
    id=$(sed -n '/class xml {/,/}/s/.*int '"$n"'=\(0x[0-9a-f]*\);.*/\1/p' "$r_java")
    nav_class+=$'\n'"        public static final int $n=$id;"
  done
  nav_class+=$'\n''    }'
  # insert before the last closing brace of R.java
  head -n -1 "$r_java" > "$r_java.tmp"
  printf '%s\n}\n' "$nav_class" >> "$r_java.tmp"
  mv "$r_java.tmp" "$r_java"
fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS

# native-lib for this machine, found by the JVM through java.library.path
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" \
  src/main/jni/native-lib.c src/main/jni/pixel-math.c -o "$T/native/libnative-lib.so" -lGLESv2 -lm
