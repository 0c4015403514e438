#!/usr/bin/env bash
# Source step of the Maven build (generate-sources, before android-res.sh):
# mirrors src/main/java and stubs/ as symlinks into <build-dir>/src-java, the one source
# directory that kotlinc and javac read, leaving out the paths of the pom's exclusion list
# (property sources.excluded: globs relative to the source root, '*' also crosses '/').
# Compiler messages name <build-dir>/src-java/X: the file is src/main/java/X or stubs/X.
# Usage: filter-sources.sh <basedir> <build-dir> "<glob> <glob> ..."
set -euo pipefail
BASEDIR=${1:?basedir}
OUT=${2:?build dir}/src-java
set -f; EXCLUDED=(${3:-}); set +f
rm -rf "$OUT"
mkdir -p "$OUT"
n=0; skipped=0
for root in "$BASEDIR/src/main/java" "$BASEDIR/stubs"; do
  [ -d "$root" ] || continue
  while IFS= read -r rel; do
    for g in "${EXCLUDED[@]}"; do
      # shellcheck disable=SC2053
      if [[ $rel == $g ]]; then skipped=$((skipped + 1)); continue 2; fi
    done
    mkdir -p "$OUT/$(dirname "$rel")"
    ln -s "$root/$rel" "$OUT/$rel"
    n=$((n + 1))
  done < <(cd "$root" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||')
done
echo "filter-sources: $n source files, $skipped excluded"
