#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class path, turns Debian's
# Reina-Valera 1909 module into one asset per book, and links the resources with aapt2 into
# target/app.ap_ (read by Robolectric) and the R classes into target/gen.
set -euo pipefail
t=target
rm -rf $t/res $t/gen $t/assets
mkdir -p $t/classes $t/res $t/gen $t/assets/reina1909
libs=() packages=()
for aar in $t/aar/*.aar; do
    d=$t/res/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
    done
    if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
        rm -rf "$d"/res/*-v3[0-9]*
        aapt2 compile --dir "$d/res" -o "$d.zip"
        libs+=(-R "$d.zip")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done

# "$$$Genesis 1:1" key lines, each followed by its verse; the n-th book is idBook n. Chapter 0 and
# verse 0 are headings; Strong's numbers such as "<G1692>" are dropped. Asset line: "1:1 text".
mod2imp spaRV1909eb -s | awk -v out=$t/assets/reina1909 '
/^\$\$\$/ {
    key = 0
    if ($NF !~ /^[0-9]+:[0-9]+$/) next
    book = $0; sub(/ [^ ]*$/, "", book)
    if (book != last) { last = book; if (file) close(file); file = out "/" ++n ".txt" }
    split($NF, cv, ":"); key = cv[1] > 0 && cv[2] > 0
    next
}
key && $0 != "" { gsub(/ *<[GH][0-9]+>/, ""); print cv[1] ":" cv[2] " " $0 > file; key = 0 }'

aapt2 compile --dir src/main/res -o $t/res/app.zip
ids=$(IFS=:; echo "${packages[*]}")
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
    --auto-add-overlay "${libs[@]}" $t/res/app.zip -A $t/assets --java $t/gen \
    --extra-packages "$ids" -o $t/app.ap_
