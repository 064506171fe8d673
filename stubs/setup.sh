#!/usr/bin/env bash
# Prepares the stand-ins under stubs/ that the runs and tests use (see README). Run from the project root.
set -euo pipefail
bash stubs/html/build-assets.sh
bash stubs/bllip/setup.sh
[ -f /usr/share/wordnet/data.noun ] || { apt-get update -qq; apt-get install -y -qq --no-install-recommends wordnet-base; }
bash stubs/wordnet/setup.sh
bash stubs/ppdb/setup.sh
