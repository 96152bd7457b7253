#!/bin/bash -e
# Runs after maven-dependency-plugin copied the AARs to target/aar/<scope>/: puts each AAR's classes
# on the class path, then aapt compiles R.java (app, its modules, libraries) and target/app.ap_ for Robolectric.
T=target X=target/aar/x S= P=com.pelnerex.santilib:com.pelnerex.ai.commonlib:com.pelnerex.ai.audiorecordlib
rm -rf $X $T/generated-sources/r && mkdir -p $X $T/generated-sources/r
for a in $T/aar/*/*.aar; do
  d=$X/$(basename $a .aar) && unzip -qo $a -d $d
  case $a in */test/*) unzip -qo $d/classes.jar -d $T/test-classes; continue;; esac
  unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] && S="$S -S $d/res"
  p=$(grep -m1 -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)
  unzip -p $d/classes.jar | grep -aqF "${p//.//}/R$" && P=$P:$p   # an R only where the library uses it
done
# aapt v1 does not know some aapt2-era syntax found in AAR resources: rewrite it.
find $X -path '*/res/*.xml' -exec sed -i -E -e 's#<id name=("[^"]*") ?/>#<item type="id" name=\1/>#' \
  -e '/<attr [^>]*name="android:/s/ format="[^"]*"//' -e 's#"@id/#"@+id/#g' {} +
A=; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S $A \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages $P -F $T/app.ap_
