#!/bin/bash
# Unzips every AAR of target/aars into target/aar/<name>/ and its classes.jar into target/classes.
set -e
target="$1"
rm -rf "$target/aar"; mkdir -p "$target/aar" "$target/classes"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  # monitor (Robolectric's) goes on the test class path only (app/pom.xml)
  if [ -f "$dir/classes.jar" ] && [[ "$name" != monitor-* ]]; then unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' ; fi
  # aapt v1 rejects <id name="..."/> in values.xml
  for v in "$dir"/res/values*/values*.xml; do
    if [ -f "$v" ]; then sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$v"; fi
  done
done
exit 0
