#!/usr/bin/env bash
# Unpacks the AARs in target/aars: classes into target/classes; Debian's aapt makes R and target/resources.apk.
set -eu
cd "$(dirname "$0")/../target"
rm -rf aar generated-sources/r && mkdir -p aar classes generated-sources/r
res=(-S ../src/main/res) packages=() seen=" "
for file in aars/*.aar; do
  dir=aar/$(basename "$file" .aar)
  unzip -qo "$file" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes; fi
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    # aapt refuses an attr defined twice: give each identical res/ (androidx.core, support-compat) once
    sum=$(cd "$dir/res" && find . -type f | sort | xargs md5sum | md5sum | cut -d ' ' -f 1)
    case $seen in *" $sum "*) ;; *) seen="$seen$sum " res+=(-S "$dir/res") ;; esac
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F resources.apk
