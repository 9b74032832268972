#!/usr/bin/env bash
# Compiles the WHOLE tree (the pom's exclude list left out) and prints javac's error count.
# Usage: tools/whole-compile.sh [build dir]   (default target/whole; javac's output in <build dir>/whole.log)
cd "$(dirname "$0")/.." || exit 2
dir=${1:-$PWD/target/whole}
mkdir -p "$dir"
mvn -B -o -q -Pwhole -Dbuild.dir="$dir" compile > "$dir/whole.log" 2>&1
rc=$?
errors=$(grep '^\[ERROR\] /' "$dir/whole.log" | sort -u | wc -l)
echo "javac errors in the whole tree: $errors (log: $dir/whole.log)"
[ $rc -eq 0 ]
