#!/usr/bin/env bash
# Stands in for the WordNet download: points stubs/wordnet/dict (the folder the wnhome setting names) at Debian's
# wordnet-base files, and builds from them stubs/resources/wnjpn-0.9.db, the stand-in for the NICT WordNet
# database that WS4J (jawjaw) reads from the classpath. Needs `apt-get install wordnet-base` and python3.
set -euo pipefail
cd "$(dirname "$0")"
WN=/usr/share/wordnet
[ -f "$WN/data.noun" ] || { echo "WordNet missing: apt-get install wordnet-base" >&2; exit 1; }
ln -sfn "$WN" dict
[ -f ../resources/wnjpn-0.9.db ] || python3 ws4j-db.py "$WN" ../resources/wnjpn-0.9.db
