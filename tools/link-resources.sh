#!/usr/bin/env bash
# Links the app's resources with those of the unpacked AARs and apklib through Debian's aapt:
# writes R classes (the app's and each library package's), a resources .ap_ and the
# test_config.properties through which Robolectric loads them. Run by the pom in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/test-config/com/android/tools" "$target/aar-classes"
for f in "$target"/android-libraries/*; do
  name=$(basename "$f"); kind=${name##*.}; dir="$target/$kind/${name%.*}"
  [ -d "$dir" ] && continue
  mkdir -p "$dir" && unzip -qo "$f" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$target/aar-classes"; fi
done
res_args=(-S src/main/res)
packages=()
for lib in "$target"/aar/* "$target"/apklib/*; do
  [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ] && res_args+=(-S "$lib/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
# the app uses only the viewpagerindicator's CirclePageIndicator; its IcsLinearLayout no longer compiles
# against today's LinearLayout, so only the indicator and its interface join the build
vpi=$target/generated-sources/vpi/com/viewpagerindicator
mkdir -p "$vpi"
cp "$target"/apklib/library-2.4.1/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java "$vpi/"
abs=$(pwd)
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$abs/src/main/AndroidManifest.xml
android_resource_apk=$abs/$target/resources.ap_
android_custom_package=nz.co.dalrelin.android.crichq
PROPS
