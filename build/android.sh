#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the AARs' classes, compiles the resources with
# Debian's aapt into target/resources.ap_, writes R for the app and each library, generates the
# protobuf classes and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/android
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $GEN
mkdir -p $T/aar-x $GEN $T/classes $T/test-aar-classes $T/test-classes/com/android/tools

# 1. AAR classes: main AARs into target/classes, test-only ones into target/test-aar-classes
for aar in $T/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  dest=$T/test-aar-classes
  [ -f "$T/aars/main/$name.aar" ] && dest=$T/classes
  mkdir -p $T/aar-x/$name
  unzip -qo "$aar" -d $T/aar-x/$name
  for jar in $T/aar-x/$name/classes.jar $T/aar-x/$name/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $dest
  done
done
rm -f $T/classes/module-info.class $T/test-aar-classes/module-info.class

# 2. resources: the app's first, then every main AAR's
res=(-S src/main/res)
for d in $T/aar-x/*/; do
  name=$(basename "$d")
  [ -f "$T/aars/main/$name.aar" ] && [ -d "$d/res" ] && res+=(-S "$d/res")
done
rm -f $T/classes/module-info.class $T/test-aar-classes/module-info.class
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I $FRAMEWORK \
  -J $GEN -F $T/resources.ap_ --output-text-symbols $T

# 3. the anim the code holds at 0x7f010020 was built as type 5: swap types 1 and 5
java build/SwapTypes.java 1 5 $T/resources.ap_ $T/R.txt $GEN/com/solnefen/xinglian/R.java

# 4. library R classes, from each AAR's R.txt with the ids of the app's table
for d in $T/aar-x/*/; do
  name=$(basename "$d")
  [ -f "$T/aars/main/$name.aar" ] && [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  out=$GEN/${pkg//.//}/R.java
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { key = $2 " " $3; sub(/^[^ ]+ [^ ]+ [^ ]+ /, ""); have[key] = $0; next }
    { key = $2 " " $3; if (!(key in have)) next
      if (pkg == "com.google.android.material" && $2 == "string") next
      if (!($2 in seen)) { seen[$2] = 1; order[++n] = $2 }
      body[$2] = body[$2] "    public static " ($1 == "int[]" ? "int[] " : "int ") $3 " = " have[key] ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (i = 1; i <= n; i++) print "  public static final class " order[i] " {\n" body[order[i]] "  }"
          print "}" }' $T/R.txt "$d/R.txt" > "$out"
done
rm -f $T/classes/module-info.class $T/test-aar-classes/module-info.class

# 5. protobuf
protoc --java_out=$GEN --proto_path=src/main/proto src/main/proto/*.proto

# 6. Robolectric reads the manifest and the compiled resources from here
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.solnefen.xinglian
PROPS
