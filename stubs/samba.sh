#!/usr/bin/env bash
# Stand-in for the server's private disk: Debian's Samba sharing FOLDER as "disk" on 127.0.0.1:4450 for USER/PASSWORD.
# Run as root. Usage: bash stubs/samba.sh start [FOLDER [USER [PASSWORD]]]  |  bash stubs/samba.sh stop
set -eu
cd "$(dirname "$0")/.."
run="$PWD/target/samba"
if [ "${1:-}" = stop ]; then
  [ -f "$run/smbd.pid" ] && kill "$(cat "$run/smbd.pid")" 2>/dev/null || true
  exit 0
fi
folder="$(realpath -m "${2:-target/standin-disk}")"
user="${3:-alice}"
password="${4:-secret}"
mkdir -p "$run" "$folder"
# sample files for a new disk: a picture, a text, a sound (a second of silence), a folder
if [ -z "$(ls -A "$folder")" ]; then
  mkdir -p "$folder/Samples/Pictures"
  cp src/main/res/drawable/photo.png "$folder/Samples/Pictures/sample.png"
  printf 'A sample text on the stand-in disk.\n' >"$folder/Samples/readme.txt"
  { printf 'RIFF\x64\x1f\x00\x00WAVEfmt \x10\x00\x00\x00\x01\x00\x01\x00\x40\x1f\x00\x00\x80\x3e\x00\x00\x02\x00\x10\x00data\x40\x1f\x00\x00'
    head -c 8000 /dev/zero; } >"$folder/Samples/silence.wav"
fi
conf="$run/smb.conf"
cat >"$conf" <<EOF
[global]
  server min protocol = NT1
  ntlm auth = yes
  smb ports = 4450
  interfaces = 127.0.0.1
  bind interfaces only = yes
  disable netbios = yes
  pid directory = $run
  lock directory = $run
  state directory = $run
  cache directory = $run
  private dir = $run
  passdb backend = tdbsam:$run/passdb.tdb
  log file = $run/log
[disk]
  path = $folder
  read only = no
  force user = root
EOF
id "$user" >/dev/null 2>&1 || useradd -M "$user"
printf '%s\n%s\n' "$password" "$password" | smbpasswd -c "$conf" -s -a "$user" >/dev/null
[ -f "$run/smbd.pid" ] && kill "$(cat "$run/smbd.pid")" 2>/dev/null && sleep 1 || true
setsid smbd -s "$conf" -D --no-process-group # its own session: on stop it signals its process group
for i in $(seq 50); do
  (exec 3<>/dev/tcp/127.0.0.1/4450) 2>/dev/null && exit 0
  sleep 0.2
done
echo "smbd did not start; see $run/log" >&2
exit 1
