#!/usr/bin/env bash
# Developer check: compiles the WHOLE tree (excluded files too) with fresh R into a private folder and
# writes all javac errors to $OUT/errors.txt, with a count per file. Usage: tools/check.sh [outdir]
set -uo pipefail
cd "$(dirname "$0")/.."
OUT=${1:-$(mktemp -d /tmp/check.XXXX)}
mkdir -p "$OUT/r" "$OUT/classes"
res=()
for d in target/aar-x/*/; do [ -d "$d/res" ] && res+=(-S "$d/res"); done
pk=$(for d in target/aar-x/*/; do sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1; done | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$OUT/r" --extra-packages "$pk" > "$OUT/aapt.txt" 2>&1 \
  || { echo "AAPT FAILED:"; cat "$OUT/aapt.txt"; }
CP="target/classes:$(grep -v '^$' target/cp.txt | tr ':' '\n' | grep -v '\.aar$' | paste -sd:)"
find src/main/java stubs "$OUT/r" -name '*.java' > "$OUT/files.txt"
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -proc:none -cp "$CP" -d "$OUT/classes" @"$OUT/files.txt" > "$OUT/errors.txt" 2>&1
echo "errors: $(grep -c ': error:' "$OUT/errors.txt")  (full list: $OUT/errors.txt)"
grep ': error:' "$OUT/errors.txt" | sed 's/:[0-9]*: error:.*//' | sort | uniq -c | sort -rn
