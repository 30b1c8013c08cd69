#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the build's class path
# and runs aapt over the app's resources and theirs, making R for every package that reads one.
# Called by the pom (generate-sources); $1 is the project's base directory.
set -e
cd "$1"
aar=target/aar
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p target/classes target/generated-sources/r
for f in "$aar"/*.aar; do
  d="${f%.aar}"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    (cd "$d" && jar xf "../$(basename "$f")")
    # aapt 1 refuses <id name="x"/> in values XML
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} + 2>/dev/null || true
  fi
  stamp="target/classes/.aar-$(basename "$d")"
  if [ ! -f "$stamp" ] || [ "$f" -nt "$stamp" ]; then
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd target/classes && jar xf "../../$j")
    done
    touch "$stamp"
  fi
done
rm -rf target/classes/META-INF/*.SF target/classes/META-INF/*.RSA target/classes/META-INF/*.DSA
pkgs=com.solreren.uicommon:com.solreren.devicecontrol
res=""
for d in "$aar"/*/; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
  [ -d "$d/res" ] && res="$res -S $d/res"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I "$fw" -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$pkgs"
# assets go in by jar: aapt 1 refuses file names that are not ASCII, which some assets have
[ -d src/main/assets ] && jar uMf target/resources.ap_ -C src/main assets
