#!/bin/sh
# Compila el robot y lanza una batalla de Robocode.
# Uso: ./batalla.sh [archivo.battle] [opciones de Robocode, p. ej. -nodisplay -results resultados.txt]
set -e
case "$1" in
    "" | -*) batalla="$(dirname "$0")/batallas/ejemplo.battle" ;;
    *) batalla=$1; shift ;;
esac
batalla=$(realpath "$batalla")
cd "$(dirname "$0")"
mvn -q compile
# Robocode usa target/robocode como carpeta de trabajo: config/ y robots/
cd target/robocode
exec java --add-opens=java.base/sun.net.www.protocol.jar=ALL-UNNAMED --add-opens=java.base/java.lang.reflect=ALL-UNNAMED \
    --add-opens=java.desktop/sun.awt=ALL-UNNAMED -cp "$(cat ../classpath.txt)" robocode.Robocode -battle "$batalla" "$@"
