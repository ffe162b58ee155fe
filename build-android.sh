#!/usr/bin/env bash
# Called by pom.xml (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes on the class path (support libraries into target/classes, Robolectric's androidx test AARs only into
# target/test-classes) and generates R plus target/resources.ap_ with aapt. $1: aapt's framework-res.apk.
set -euo pipefail
cd "$(dirname "$0")"
T=target; A=$T/aars; X=$T/aar-x
rm -rf "$X"; mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=(); pkgs=()
for aar in $(find "$A" -name '*.aar' | sort); do
    d=$X/$(echo "${aar#$A/}" | tr / _)
    unzip -q -o "$aar" -d "$d"
    if [[ $aar == $A/androidx/* ]]; then unzip -q -o "$d/classes.jar" -d "$T/test-classes"; continue; fi
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$T/classes"; fi
    if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I "$1" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
