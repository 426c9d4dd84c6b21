#!/usr/bin/env bash
# Unpacks the AAR dependencies, makes R with aapt, lays the library classes into target/classes,
# and makes the stand-in server's key store and the trust store that points the app at it (stubs/).
set -euo pipefail
T=target; A=$T/aar
rm -rf $A $T/generated-sources/r; mkdir -p $A $T/classes $T/generated-sources/r
for f in $T/aar-files/*.aar; do
  n=$(basename "$f" .aar); mkdir -p $A/$n; unzip -qo "$f" -d $A/$n
  [ -f $A/$n/classes.jar ] && unzip -qo $A/$n/classes.jar -d $T/classes -x 'META-INF/*'
  if [ -d $A/$n/res ]; then
    find $A/$n/res -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    find $A/$n/res -path '*layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
done
S=(); P=()
for d in $A/*; do
  [ -d $d/res ] && S+=(-S $d/res)
  P+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
done
extra=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=storysaverforinstagram.storydownloaderforinstagram
EOT
# The stand-in server's certificate carries the service's host names; the JVM trusts it through stub-trust.jks.
if [ ! -f $T/stub-trust.jks ]; then
  keytool -genkeypair -keystore $T/stub-server.jks -storepass changeit -keypass changeit -alias stub -keyalg RSA \
    -dname CN=i.instagram.com -validity 3650 -ext SAN=dns:i.instagram.com,dns:www.instagram.com,dns:instagram.com -noprompt
  keytool -exportcert -keystore $T/stub-server.jks -storepass changeit -alias stub -file $T/stub.cer
  keytool -importcert -keystore $T/stub-trust.jks -storepass changeit -alias stub -file $T/stub.cer -noprompt
fi
