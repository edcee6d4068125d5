#!/usr/bin/env bash
# Builds the stand-in for the media library's native code into target/native/librecorder.so for
# the machine it runs on, and links the FFmpeg names Recorder loads (libavutil.so, ...) to Debian's
# versioned libraries there; and libmemchunk.so, the stand-in for Fresco's. Usage: build.sh <java.home>
set -euo pipefail
JH="${JAVA_HOME:-$1}"
OUT="$PWD/target/native"
SRC="$(dirname "$0")"
MA="$(gcc -print-multiarch)"
mkdir -p "$OUT"
for n in avutil avcodec avformat swresample swscale avfilter; do
  lib="$(ls /usr/lib/"$MA"/lib$n.so.[0-9]* 2>/dev/null | sort | head -1)"
  [ -n "$lib" ] || { echo "lib$n not found: install ffmpeg" >&2; exit 1; }
  ln -sf "$lib" "$OUT/lib$n.so"
done
gcc -shared -fPIC -O2 -Wall -Wno-unused-parameter -I"$JH/include" -I"$JH/include/linux" \
  "$SRC"/mp4.c "$SRC"/swrecorder.c -o "$OUT/librecorder.so" \
  -lavformat -lavcodec -lswscale -lswresample -lavutil -lpthread
gcc -shared -fPIC -O2 -Wall -Wno-unused-parameter -I"$JH/include" -I"$JH/include/linux" \
  "$SRC"/memchunk.c -o "$OUT/libmemchunk.so"
