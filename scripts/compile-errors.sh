#!/usr/bin/env bash
# Prints the compile errors of the whole tree, the files in excluded-sources.txt included:
# first Kotlin's (kotlinc sees every .kt and .java file), then javac's for every .java file,
# with the classes of the last normal build (mvn compile) standing in for the Kotlin ones.
# BUILD_DIR (default target) is the normal build's directory, as given to mvn with -DbuildDir.
cd "$(dirname "$0")/.."
build=$(realpath -m "${BUILD_DIR:-target}")
out=$build/whole-tree
mvn -q -B -Pwhole-tree -DbuildDir="$build" dependency:build-classpath -Dmdep.outputFile=$out/classpath.txt >/dev/null
echo "== Kotlin =="
mvn -q -B -Pwhole-tree -DbuildDir="$build" compile 2>&1 | grep -E '^\[ERROR\] /' | sed -E 's/^\[ERROR\] //'
echo "== Java =="
find $out/src-filtered stubs $out/generated-sources/r -name '*.java' 2>/dev/null > $out/java-files.txt
rm -rf $out/javac && mkdir -p $out/javac
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -source 8 -target 8 -proc:none -d $out/javac \
    -cp "$out/classes:$build/classes:$(cat $out/classpath.txt)" @$out/java-files.txt 2>&1 | grep -v '^Note:\|^warning: \[options\]'
