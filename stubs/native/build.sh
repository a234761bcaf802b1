#!/bin/sh
# Builds the native audio engine stand-in into stubs/native/build/libtaltevex_audio.so, the file
# DesktopPlatform.loadNativeAudio() loads from -Dtaltevex.engine.dir, with the system's libmp3lame
# beside it as libmp3lame.so for MP3 export. Needs gcc, the JDK's JNI headers and libssl-dev.
set -e
cd "$(dirname "$0")"
JAVA_HOME="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac || command -v java)")")")}"
[ -f "$JAVA_HOME/include/jni.h" ] || JAVA_HOME=$(ls -d /usr/lib/jvm/java-17-openjdk-* | head -n 1)
mkdir -p build
gcc -O2 -shared -fPIC -Wall -Wno-unused-parameter \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -DROOT_SEED_HEX="\"$(tr -d ' \n' < ../root-key.hex)\"" \
    -o build/libtaltevex_audio.so taltevex_audio.c -lcrypto -ldl -lm
lame=$(ls /usr/lib/*/libmp3lame.so.0 /usr/lib/libmp3lame.so.0 2>/dev/null | head -n 1 || true)
[ -n "$lame" ] && ln -sf "$lame" build/libmp3lame.so
echo "built $(pwd)/build/libtaltevex_audio.so"
