#!/usr/bin/env bash
# Build step run by Maven (generate-sources): the AARs unpacked,
# R classes and the resource APK made by aapt, and kotlin-android-extensions un-shaded. See README.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# R packages that the code imports besides the app's own
EXTRA_R=com.alveza.common:com.alveza.datasdk:com.alveza.libijk:com.alveza.login:com.valrarix.custom.widget.picker:butterknife

# 1. AARs: classes to the class path, res/ to aapt
mkdir -p $T/aar $T/classes $T/test-classes $T/aar-res
main_aars=$(tr ':' '\n' < $T/aars-main.txt)
res_args=() ; pkgs=$EXTRA_R
for aar in $(tr ':' '\n' < $T/aars-test.txt); do
  name=$(basename "$aar" .aar); dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
    dest=$T/test-classes; grep -qxF "$aar" <<<"$main_aars" && dest=$T/classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && (cd $dest && unzip -qo "$OLDPWD/$jar" && rm -f META-INF/MANIFEST.MF); done
    if [ -d "$dir/res" ]; then
      rm -rf "$T/aar-res/$name" && cp -r "$dir/res" "$T/aar-res/$name"
      find "$T/aar-res/$name" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
    fi
  fi
  [ -d "$T/aar-res/$name" ] && res_args+=(-S "$T/aar-res/$name")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$T/aar-res/$name" ] && pkgs="$pkgs:$pkg"
done

# 2. aapt: R.java for every package, and the resource APK that Robolectric loads
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/app.ap_ --extra-packages "$pkgs" \
  $( [ -d src/main/assets ] && echo -A src/main/assets )

# android:lStar (0x01010647) back into ColorStateListItem, which aapt could not resolve against API 29
find $T/generated-sources/r -name R.java -exec perl -0pi -e '
  if (/int\[\] ColorStateListItem=\{\s*([^}]*)\}/) {
    my @v = map { s/\s//gr } split /,/, $1; push @v, "0x01010647";
    my @s = sort { hex($a) <=> hex($b) } @v; my %idx; @idx{@s} = (0..$#s);
    my $arr = join(", ", @s);
    s/int\[\] ColorStateListItem=\{[^}]*\}/int[] ColorStateListItem={ $arr }/;
    s/(public static (?:final )?int ColorStateListItem_(\w+)=)(\d+);/ $1 . (my $n = $3 + ($3 >= $idx{"0x01010647"} ? 1 : 0)) . ";" /ge;
    s/(public static (?:final )?int ColorStateListItem_android_color=\d+;)/$1\n    public static final int ColorStateListItem_android_lStar=$idx{"0x01010647"};/;
  }' {} +

# 3. kotlin-android-extensions for the un-shaded compiler
K=$T/kae
if [ ! -f $K/kotlin-android-extensions-unshaded.jar ]; then
  java -cp "$K/asm.jar:$K/asm-commons.jar:$K/asm-tree.jar" tools/Unshade.java \
    $K/kotlin-android-extensions.jar $K/kotlin-android-extensions-unshaded.jar
fi
