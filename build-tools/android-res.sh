#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun-plugin in generate-sources):
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aars/{main,test}: classes.jar and libs/*.jar
#     into target/classes (main) or target/test-classes (test-only); the main ones' res/ goes to aapt;
#  2. runs Debian's aapt (v1) once for the app (with its assets) and every library: target/resources.ap_ (Robolectric reads it),
#     target/R.txt and the libraries' R.java in target/generated-sources/r (the app's own R.java is hand-kept);
#  3. fails when an id in the hand-kept R.java differs from R.txt.
# Usage: android-res.sh <basedir> <build dir> <android-all jar>
set -euo pipefail
base=$1 out=$2 android_all=$3
framework=/usr/share/android-framework-res/framework-res.apk
app_pkg=ru.prinelin.lkivvodokanalkotlin
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

res_dirs=() packages=()

# unpack <aar> <classes dir>: once per build dir (stamps under <classes dir>/.aar).
unpack() {
    local name dir jar
    name=$(basename "$1" .aar)
    dir=$out/aar/$name
    if [ ! -e "$2/.aar/$name" ]; then
        rm -rf "$dir"
        unzip -q -o "$1" -d "$dir"
        # aapt v1 does not know the <id name="x"/> shorthand.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' \
                -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -qq -o "$jar" -d "$2" || [ $? -eq 11 ] # 11: nothing to extract
        done
        # META-INF/*.kotlin_module stays (kotlinc finds top-level functions through it); manifests and signatures go.
        rm -f "$2"/META-INF/MANIFEST.MF "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA
        mkdir -p "$2/.aar" && touch "$2/.aar/$name"
    fi
    # Resources and R classes: main libraries only.
    if [ "$2" = "$out/classes" ] && [ -n "$(find "$dir/res" -type f 2>/dev/null | head -1)" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
}

mkdir -p "$out/classes" "$out/test-classes" "$out/aar"
for a in "$out"/aars/main/*.aar; do unpack "$a" "$out/classes"; done
for a in "$out"/aars/test/*.aar; do
    [ -e "$out/aars/main/$(basename "$a")" ] || unpack "$a" "$out/test-classes"
done

# framework-res.apk is API 29: a shim package "android" declares the newer framework attrs the libraries use
# (android:lStar, android:windowSplashScreen*, ...) at their real ids, read from android-all's android.R$attr.
shim=$out/android-shim
if [ ! -f "$shim/shim.apk" ]; then
    rm -rf "$shim" && mkdir -p "$shim/res/values"
    echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' \
        > "$shim/AndroidManifest.xml"
    aapt dump resources "$framework" | sed -n -E 's#^ +spec resource 0x[0-9a-f]+ android:attr/([A-Za-z0-9_]+):.*#\1#p' \
        | sort -u > "$shim/framework-attrs.txt"
    javap -constants -cp "$android_all" 'android.R$attr' \
        | sed -n -E 's#^ +public static final int ([A-Za-z0-9_]+) = ([0-9]+);#\1 \2#p' \
        | sort -k1,1 | join -v1 - "$shim/framework-attrs.txt" > "$shim/missing-attrs.txt"
    {
        echo '<resources>'
        while read -r name id; do printf '  <attr name="%s"/>\n' "$name"; done < "$shim/missing-attrs.txt"
        echo '</resources>'
    } > "$shim/res/values/attrs.xml"
    {
        echo '<resources>'
        while read -r name id; do printf '  <public type="attr" name="%s" id="0x%08x"/>\n' "$name" "$id"; done \
            < "$shim/missing-attrs.txt"
        echo '</resources>'
    } > "$shim/res/values/public.xml"
    aapt package -f -x -M "$shim/AndroidManifest.xml" -S "$shim/res" -F "$shim/shim.apk"
fi

gen=$out/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
# aapt warns at length about the shim's ids beyond framework-res's range: its output goes to target/aapt.log.
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_dirs[@]}" -A "$base/src/main/assets" \
    -I "$framework" -I "$shim/shim.apk" --extra-packages "$extra" \
    -J "$gen" --output-text-symbols "$out" -F "$out/resources.ap_" > "$out/aapt.log" 2>&1 \
    || { grep -v 'ResourceType W\|Package not found for resource' "$out/aapt.log" >&2; exit 1; }
rm -f "$gen/${app_pkg//.//}/R.java"

# Every id the hand-kept R.java declares must be the one aapt gave (R.txt lines: "int <type> <name> <id>").
awk '
    FNR == NR { if ($1 == "int") id[$2 " " $3] = $4; next }
    match($0, /static final class [a-z]+/) { split(substr($0, RSTART, RLENGTH), w, " "); type = w[4]; next }
    match($0, /static (final )?int [A-Za-z0-9_]+ = 0x[0-9a-fA-F]+/) {
        n = split(substr($0, RSTART, RLENGTH), w, " "); name = w[n - 2]; value = tolower(w[n])
        if (id[type " " name] != value) {
            printf "R.java: %s.%s = %s, aapt R.txt: %s\n", type, name, value, (type " " name) in id ? id[type " " name] : "missing"
            bad = 1
        }
    }
    END { exit bad }
' "$out/R.txt" "$base/src/main/java/${app_pkg//.//}/R.java" >&2 || { echo "R.java ids differ from aapt's R.txt" >&2; exit 1; }
