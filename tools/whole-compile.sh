#!/usr/bin/env bash
# Compiles the WHOLE tree (the pom's exclude list left out) and prints javac's error count.
# Usage: tools/whole-compile.sh [log file]   (the full javac output goes to the log, target/whole.log by default)
cd "$(dirname "$0")/.." || exit 2
log=${1:-target/whole.log}
mkdir -p "$(dirname "$log")"
mvn -B -o -q -Pwhole compile > "$log" 2>&1
rc=$?
errors=$(grep -c '^\[ERROR\] /' "$log")
echo "javac errors in the whole tree: $errors (log: $log)"
[ $rc -eq 0 ]
