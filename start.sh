#!/usr/bin/env bash
# Starts the API server stand-in (stubs/apiserver) on 127.0.0.1:8765 and the MIDlet in
# MicroEmulator's window at 240x320. Record store, file system and installed suites are kept
# under run/, so a restart shows the kept settings. Needs a display (or Xvfb).
# With --requests, the home-screen app stand-in (stubs/homescreen) starts it instead and sends the
# requests typed on standard input (START, SHOW, STOP, CONFIG, SESSION, PHOTO file.jpg).
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=target/classes:$(cat target/classpath.txt)
mkdir -p run/ams
cp -n stubs/ams/KxHS.jad run/ams/ 2>/dev/null || true
java -Dfile.encoding=UTF-8 -cp "$CP" apiserver.ApiServer 8765 &
trap 'kill $!' EXIT
java -Duser.home=run -Dfile.encoding=UTF-8 -Dcom.sonyericsson.net.rat=3G -Dcom.sonyericsson.ams.dir=run/ams \
  -cp "$CP" $([ "$1" = --requests ] && echo homescreen.HomeScreenApp || echo org.microemu.app.Main) --resizableDevice 240 320 --usesystemclassloader --rms file \
  --impl org.microemu.cldc.file.FileSystem --propertiesjad KxClient.jad com.sonyericsson.kx.KxMIDlet
