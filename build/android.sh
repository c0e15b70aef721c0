#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (see shared facts: AARs, aapt v1, Robolectric config).
#   android.sh main: unpack the AARs' classes into target/classes, make R.java for the app and every
#                    library with aapt, and the resource apk that Robolectric loads.
#   android.sh test: unpack test-scope AARs into target/test-classes, write Robolectric's test config,
#                    and the stub server's certificate, trust store and hosts file (target/stub).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of AARs, $2: class output folder; prints each unpacked AAR folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$1" != "$T/aar-main" ] && [ -e "$T/aar-main/$(basename "$aar")" ] && continue  # already in classes
    d=$T/aar/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    rm -f "$2/module-info.class"
    echo "$d"
  done
}

if [ "$1" = main ]; then
  res_args=() packages=()
  for d in $(unpack "$T/aar-main" "$T/classes"); do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt v1 reads neither aapt2's <id name=".."/> nor API-30+ android:lStar.
      find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"( */>|>[^<]*</id>)#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"/d' {} +
      res_args+=(-S "$d/res")
    fi
  done
  mkdir -p "$T/generated-sources/r"
  aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" -F "$T/resources.apk"
  # androidx.core reads R.styleable.ColorStateListItem_android_lStar: point it at its own lStar attribute.
  sed -i -E 's#^( *public static (final )?int ColorStateListItem_lStar *= *([0-9]+);)#\1 public static final int ColorStateListItem_android_lStar = \3;#' \
    "$T/generated-sources/r/androidx/core/R.java"
else
  unpack "$T/aar-test" "$T/test-classes" > /dev/null
  mkdir -p "$T/test-classes/com/android/tools" "$T/stub"
  cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
android_custom_package=com.telridor.ministers
PROPS
  if [ ! -e "$T/stub/stub.p12" ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
      -ext SAN=dns:ministers-api.example,dns:docs-host.example -storetype PKCS12 \
      -keystore "$T/stub/stub.p12" -storepass stubpass -keypass stubpass -noprompt
    keytool -exportcert -alias stub -keystore "$T/stub/stub.p12" -storepass stubpass -file "$T/stub/stub.cer"
    keytool -importcert -alias stub -file "$T/stub/stub.cer" -keystore "$T/stub/trust.p12" \
      -storetype PKCS12 -storepass stubpass -noprompt
  fi
  printf '127.0.0.2 ministers-api.example\n127.0.0.2 docs-host.example\n' > "$T/stub/hosts"
fi
