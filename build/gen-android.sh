#!/bin/bash
# Generates what the app compiles beside its sources:
#  - Java from src/main/aidl/**/*.aidl with Debian's aidl (framework parcelables: build/framework.aidl)
#  - every R class and target/resources.ap_ with Debian's aapt (v1), from src/main/res and the AARs' res
#  - com/android/tools/test_config.properties, so that Robolectric loads this app's manifest and resources
set -e
root="$1"; target="$2"
main="$root/src/main"; gen="$target/generated-sources"
rm -rf "$gen/aidl" "$gen/r"; mkdir -p "$gen/aidl" "$gen/r"

if [ -d "$main/aidl" ]; then
  find "$main/aidl" -name '*.aidl' | sort | while read -r f; do
    aidl --lang=java -p"$root/build/framework.aidl" -I"$main/aidl" -o"$gen/aidl" "$f"
  done
fi

aars="$root/android-libs/target/aar"
res_args=(); pkgs="com.dorsazo.autodebug:com.dorsazo.base:com.dorsazo.im:com.dorsazo.netcore:com.dorsazo.pkg:com.dorsazo.screen:com.dorsazo.showtopdevelopsdk:ashy.earl.magicshell.clientapi:ashy.earl.magicshell.module:ashy.earl.magicshell.clienthostbridg:androidx.leanback.preference"
for d in "$aars"/*/; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
assets=(); [ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt package -f -m -M "$main/AndroidManifest.xml" -S "$main/res" "${res_args[@]}" "${assets[@]}" \
  --auto-add-overlay --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen/r" -F "$target/resources.ap_"

# Tests resolve names only through this file (jdk.net.hosts.file in app/pom.xml): the fixed hosts
# the code names that a test serves from this machine map to 127.0.0.1; others don't resolve.
printf '127.0.0.1 localhost %s\n127.0.0.1 ntp.example www.baidu.com\n' "$(hostname)" > "$target/test-hosts"

cfg="$target/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$main/assets
android_custom_package=com.dorsazo.leansettings
CFG
