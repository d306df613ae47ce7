#!/usr/bin/env bash
# Builds the resources apk with aapt2; every resource keeps the id that R.java gives its name.
set -e
framework=$1 apk=$2
work=target/aapt
rm -rf $work && mkdir -p $work/flat
# R.java is the one source of ids: "com.tencent.q5:TYPE/NAME = 0xID" for aapt2's --stable-ids
awk '/static final class/ {type=$5} /static final int/ {sub(/;/,"",$7); printf "com.tencent.q5:%s/%s = 0x%08x\n", type, $5, $7}' \
  src/main/java/com/tencent/q5/R.java > $work/ids.txt
aapt2 compile --dir src/main/res -o $work/flat/res.zip
aapt2 link -I $framework --manifest src/main/AndroidManifest.xml -A src/main/assets \
  --stable-ids $work/ids.txt -o $apk $work/flat/res.zip
