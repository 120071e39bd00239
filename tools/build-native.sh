#!/usr/bin/env bash
# Builds the native scoring engine (src/main/cpp) into target/native/libCricEngine.so.
# Needs g++ with C++17, the JDK's JNI headers and Debian's nlohmann-json3-dev. The build is skipped
# when the library is newer than every source file.
set -euo pipefail

ROOT="$(cd "$(dirname "$0")/.." && pwd)"
SRC="$ROOT/src/main/cpp"
OUT_DIR="$ROOT/target/native"
OUT="$OUT_DIR/libCricEngine.so"

if [ -f "$OUT" ] && [ -z "$(find "$SRC" -type f \( -name '*.cpp' -o -name '*.h' \) -newer "$OUT" -print -quit)" ]; then
    echo "libCricEngine.so is up to date"
    exit 0
fi

if [ -z "${JAVA_HOME:-}" ]; then
    JAVAC="$(readlink -f "$(command -v javac)")"
    JAVA_HOME="$(dirname "$(dirname "$JAVAC")")"
fi

if [ ! -f /usr/include/nlohmann/json.hpp ]; then
    echo "nlohmann/json.hpp is missing: apt-get install nlohmann-json3-dev" >&2
    exit 1
fi

mkdir -p "$OUT_DIR"
g++ -std=c++17 -O1 -shared -fPIC \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$OUT.tmp" "$SRC"/*.cpp
mv "$OUT.tmp" "$OUT"
echo "built $OUT"
