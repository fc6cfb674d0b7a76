#!/usr/bin/env bash
# Unpacks the jars inside the copied aars: the support library into classes, androidx.test into test-classes.
target="$1"
unpack() { # aar-dir out-dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    tmp="$target/aar/tmp/$(basename "$aar" .aar)"
    rm -rf "$tmp"; mkdir -p "$tmp"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null; fi
    done
  done
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"
mkdir -p "$target/generated-sources/r"
exit 0
