#!/usr/bin/env bash
# Stand-in for the web downloads of HTMLLogger (jquery, the bootstrap dist zip, the Radian zip and
# sorttable.js), which this machine cannot reach. It builds the four files under stubs/html/assets
# from served packages: the Maven Central webjars org.webjars:jquery:2.1.4 and
# org.webjars:bootstrap:3.3.5, and npm's sorttable@1.0.2. Radian is served nowhere, so its zip is a
# plain stand-in that holds the paths the page loads and draws no plots. learnlab.conf at the
# project root points the html.*.url settings at these files. Run from the project root.
set -euo pipefail
out=stubs/html/assets
[ -f "$out/radian-0.1.3.zip" ] && exit 0
tmp=$(mktemp -d)
mkdir -p "$out"
for a in jquery:2.1.4 bootstrap:3.3.5; do
  mvn -q -B dependency:copy -Dartifact=org.webjars:$a -DoutputDirectory="$tmp"
done
(cd "$tmp" && python3 -m zipfile -e jquery-2.1.4.jar jq && python3 -m zipfile -e bootstrap-3.3.5.jar bs)
cp "$tmp/jq/META-INF/resources/webjars/jquery/2.1.4/jquery.min.js" "$out/jquery-2.1.4.min.js"
mkdir -p "$tmp/dist/bootstrap-3.3.5-dist"
for d in css js fonts; do
  cp -r "$tmp/bs/META-INF/resources/webjars/bootstrap/3.3.5/$d" "$tmp/dist/bootstrap-3.3.5-dist/"
done
(cd "$tmp/dist" && python3 -m zipfile -c bootstrap-3.3.5-dist.zip bootstrap-3.3.5-dist)
cp "$tmp/dist/bootstrap-3.3.5-dist.zip" "$out/"
(cd "$tmp" && npm pack -q sorttable@1.0.2 >/dev/null && tar xzf sorttable-1.0.2.tgz)
cp "$tmp/package/sorttable.js" "$out/sorttable.js"
mkdir -p "$tmp/radian/lib/angular"
for f in radian.css radian.min.js lib/jquery.csv.js lib/escodegen.browser.js lib/d3.v2.js lib/angular/angular.min.js lib/hljs.js; do
  echo "/* Radian stand-in: Radian is served by no reachable registry; this file only fills the path. */" > "$tmp/radian/$f"
done
(cd "$tmp/radian" && python3 -m zipfile -c ../radian-0.1.3.zip radian.css radian.min.js lib)
cp "$tmp/radian-0.1.3.zip" "$out/"
rm -rf "$tmp"
