#!/usr/bin/env bash
# Writes the voice clips that util/audio/VoicePlayer reads from the app's assets (src/main/assets/*.mp3): the pay
# success clips, the amount broadcast's digits and units (tts_*) and the queuing machine's number call (cn_*).
# The first commit has none of them; each is a placeholder, NOT speech: a 0.3 s sine tone, its own pitch per clip
# (a semitone apart, in the order below), mono, 22.05 kHz, 32 kbit/s MP3 (about 1.5 KB).
# Needs Debian's sox and lame (apt-get install sox lame); it installs nothing itself.
# lame -t writes no Xing/LAME header frame: VoicePlayer joins clips byte by byte into one MP3, and a header frame
# of the first clip would give the whole file that clip's length. sox -D (no dither): the same bytes every run.
set -euo pipefail
OUT="$(cd "$(dirname "$0")/.." && pwd)/src/main/assets"
mkdir -p "$OUT"
TMP=$(mktemp -d); trap 'rm -rf "$TMP"' EXIT
names=(pay_success fubei_success account_pay_success
       tts_0 tts_1 tts_2 tts_3 tts_4 tts_5 tts_6 tts_7 tts_8 tts_9
       tts_ten tts_hundred tts_thousand tts_ten_thousand tts_ten_million tts_yuan tts_dot
       cn_please cn_take_dinner cn_0 cn_1 cn_2 cn_3 cn_4 cn_5 cn_6 cn_7 cn_8 cn_9 cn_10 cn_100 cn_1000)
i=0
for n in "${names[@]}"; do
  f=$(awk -v i=$i 'BEGIN { printf "%.1f", 220 * 2 ^ (i / 12) }')
  sox -D -n -r 22050 -c 1 -b 16 "$TMP/tone.wav" synth 0.3 sine "$f" fade 0.01 0.3 0.05 vol 0.5
  lame --quiet -t -m m -b 32 "$TMP/tone.wav" "$OUT/$n.mp3"
  i=$((i + 1))
done
echo "wrote ${#names[@]} clips to $OUT"
