#!/usr/bin/env bash
# Stands in for the PPDB release downloads: gzips the sample ppdb-1.0-s-lexical.txt (the database's own
# "LHS ||| source ||| target ||| features ||| alignment" lines) into the ppdb-1.0-s-lexical.gz that
# PennParaphraseDatabase fetches from the folder the ppdb.v1.url setting names (file:stubs/ppdb).
set -euo pipefail
cd "$(dirname "$0")"
gzip -nc ppdb-1.0-s-lexical.txt > ppdb-1.0-s-lexical.gz
