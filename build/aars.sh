#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars (main ones into
# target/classes, test ones into target/test-classes), then has aapt compile src/main/res with the
# main AARs' res into R.java (also for the libraries' packages) and the resource apk for Robolectric.
set -euo pipefail
res=(-S src/main/res)
packages=()
for kind in main test; do
  out=target/classes
  [ "$kind" = test ] && out=target/test-classes
  mkdir -p "$out"
  for aar in target/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out"
    done
    if [ "$kind" = main ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
      [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
    fi
  done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J target/generated-sources/r -F target/resources.ap_
# The project holds its own com.talrinor.launch.Manifest: aapt's copy is not compiled.
rm -f target/generated-sources/r/com/talrinor/launch/Manifest.java
