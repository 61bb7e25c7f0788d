#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied into $1: their classes go into $2, so that
# compile and tests see them; then Debian's aapt makes R into $3 from our resources and theirs.
set -euo pipefail
aars=$1 classes=$2 gen=$3
main=src/main
work=target/aar-unpacked
mkdir -p "$classes" "$gen" "$work"
res_args=() packages=()
for aar in "$aars"/*.aar; do
    dir=$work/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # The support library's resources clash with AndroidX's: only its classes are used.
    if [[ $package != android.* ]] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$package")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$main/AndroidManifest.xml" -S "$main/res" "${res_args[@]}" \
    ${extra:+--extra-packages "$extra"} \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F target/garrimex.ap_ -J "$gen"
