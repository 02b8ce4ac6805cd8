#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that maven-dependency-plugin copied, mends
# what aapt v1 cannot read in their resources, links them with the app's resources into R and
# target/resources.ap_, puts their classes in target/classes, writes Robolectric's
# test_config.properties, and makes the hosts file and keys through which the tests reach the
# stand-in servers of stubs/servers.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
A=$T/aars
for f in "$A"/*.aar "$A"/test/*.aar; do
  d=${f%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d"
done
mkdir -p "$T/classes"
for d in "$A"/*/; do
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes"; fi
done

rm -rf "$A"/*/res/*-v31
find "$A"/*/res -path '*/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  -e 's#<dimen name="([^"]+)">([^<]*%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
find "$A"/*/res -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +

res=()
for r in material zxing-android-embedded glide constraintlayout appcompat appcompat-resources recyclerview \
  viewpager2 coordinatorlayout drawerlayout fragment transition cardview lifecycle-viewmodel lifecycle-runtime \
  savedstate core annotation-experimental; do
  res+=(-S "$A/$r/res")
done
pkgs=androidx.annotation.experimental:androidx.appcompat:androidx.appcompat.resources:androidx.cardview
pkgs=$pkgs:androidx.constraintlayout.widget:androidx.coordinatorlayout:androidx.core:androidx.drawerlayout
pkgs=$pkgs:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview
pkgs=$pkgs:androidx.savedstate:androidx.transition:androidx.viewpager2:com.bumptech.glide
pkgs=$pkgs:com.google.android.material:com.google.zxing.client.android
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.obtabex.sming
PROPS

S=$T/standin
mkdir -p "$S"
echo "127.0.0.1 localhost www.melon.com banner-host.example" > "$S/hosts"
if [ ! -f "$S/trust.p12" ]; then
  rm -f "$S/key.p12"
  keytool -genkeypair -keystore "$S/key.p12" -storetype PKCS12 -storepass standin -keypass standin \
    -alias standin -keyalg RSA -keysize 2048 -dname CN=standin -validity 3650 \
    -ext SAN=dns:www.melon.com,dns:banner-host.example,dns:localhost,ip:127.0.0.1 2>/dev/null
  keytool -exportcert -keystore "$S/key.p12" -storepass standin -alias standin -file "$S/cert.der" 2>/dev/null
  keytool -importcert -noprompt -keystore "$S/trust.p12" -storetype PKCS12 -storepass standin \
    -alias standin -file "$S/cert.der" 2>/dev/null
fi
