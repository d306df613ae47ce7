#!/usr/bin/env bash
# Turns src/main/aidl into Java with Debian's aidl.
set -e
out=target/generated-sources/aidl
mkdir -p $out
for f in $(find src/main/aidl -name '*.aidl'); do aidl -o$out -Isrc/main/aidl "$f"; done
