#!/usr/bin/env bash
# Copies src/main/res to target/res and writes target/res/values/public.xml there: every resource that exists, and
# every id of R.java (declared as an id item), at the value the given R.java holds for it, so that aapt's table
# matches the R class the code compiles against.
set -eu
root=${1:-.}
res=$root/src/main/res
out=$root/target/res
rm -rf "$out"; mkdir -p "$out"; cp -r "$res"/. "$out"/; mkdir -p "$out/values"
# names defined in the values files, as type/name with dots made underscores (R's form of style names)
defined=$(cat "$res"/values*/*.xml 2>/dev/null | tr '\n' ' ' | grep -oE '<(string|string-array|integer-array|array|color|dimen|style|attr|bool|integer|item type="[a-z]+")[^>]*name="[^"]+"' |
  sed -E 's/<item type="([a-z]+)"/<\1/; s/<(string-array|integer-array)/<array/; s/^<([a-z]+).* name="([^"]+)"/\1\/\2/; s/\./_/g' | sort -u)
files=$(cd "$res" && ls -d */* 2>/dev/null | sed -E 's/-[^/]*\//\//; s/\.9\.png$//; s/\.[a-z]+$//' | sort -u)
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk '/static final class /{type=$5} /public static final int [A-Za-z_0-9]+=0x/ && type!="styleable" {
         sub(/.*int /,""); sub(/;.*/,""); split($0,a,"="); print type, a[1], a[2] }' "$root/src/main/java/com/melvavan/android/R.java" |
  while read -r type name id; do
    if [ "$type" = id ]; then
      echo "  <item type=\"id\" name=\"$name\"/>"
    elif ! grep -qxF "$type/$name" <<<"$defined"$'\n'"$files"; then
      continue
    fi
    xmlname=$name
    [ "$type" = style ] && xmlname=$(grep -oE "<style name=\"[^\"]+\"" "$res"/values*/*.xml | sed -E 's/.*name="([^"]+)"/\1/' | awk -v n="$name" '{m=$0; gsub(/\./,"_",m)} m==n {print; exit}')
    echo "  <public type=\"$type\" name=\"$xmlname\" id=\"$id\"/>"
  done
  echo '</resources>'
} > "$out/values/public.xml"
