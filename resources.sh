#!/bin/sh
# Unpacks the androidx AARs and jars into target/classes; aapt makes the resources and library R classes.
set -e
cd target
mkdir -p classes r x
for a in aar/*.jar; do unzip -qo $a -d classes; done
for a in aar/*.aar; do
  d=x/$(basename $a .aar)
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d classes; done
  S="$S -S $d/res"
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
sed -i 's/<id name=/<item type="id" name=/g;s/"android:lStar"/"android_lStar" format="float"/' x/*/res/values*/*.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J r -F resources.ap_
javac -d classes $(find r -name R.java ! -path '*/org/calvevex/*')
