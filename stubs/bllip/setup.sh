#!/usr/bin/env bash
# Prepares the BLLIP parser stand-in (stubs/bllip/bllipparser): the parse server that BLLIPAnnotator
# writes imports bottle, taken from Debian's python3-bottle. Runs and tests then need
# PYTHONPATH=$PWD/stubs/bllip:/usr/lib/python3/dist-packages (see README). Run from the project root.
set -euo pipefail
[ -f /usr/lib/python3/dist-packages/bottle.py ] && exit 0
apt-get update -qq
apt-get install -y -qq python3-bottle
