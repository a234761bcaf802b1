#!/usr/bin/env python3
"""Stand-ins for the built-in warm-ups the server hands out, which can't be had here.

For each warm-up of the catalogue (data/WarmupCatalog.kt, numbers 1 to 7) this writes what
resolveWarmupId fetches from /files/warmups/ on the server:

    warmup-N.txt             an UltraStar text with a few notes
    warmup-N.mp3             a tone at the notes' pitch (ffmpeg's sine source)
    warmup-N.jpg             a plain solid cover
    warmup-N-background.jpg  a plain solid background

    python3 stubs/warmups/make_warmups.py DIR    # DIR is the server's --files (default <data>/files);
                                                 # writes DIR/files/warmups/...

Needs ffmpeg.
"""
import os
import subprocess
import sys

NAMES = ["Humming", "Lip trill", "Ma me mi mo mu", "Nay", "Octave jump", "Staccato", "Cool down"]
SYLLABLES = ["mm", "brr", "ma", "nay", "ya", "ha", "mm"]
COLOURS = ["0x3B5BA9", "0x7A3FA0", "0x2E8B57", "0xB5651D", "0x1F7A8C", "0xA83250", "0x4B5563"]
SECONDS = 8
BPM = 120  # a beat of the notes is 60 / (120 * 4) = 0.125 s


def ffmpeg(*args):
    subprocess.run(["ffmpeg", "-hide_banner", "-loglevel", "error", "-y", *args], check=True)


def ultrastar(number):
    name, syllable = NAMES[number - 1], SYLLABLES[number - 1]
    lines = [f"#TITLE:{name}", "#ARTIST:Vocal warm-up", f"#MP3:warmup-{number}.mp3", f"#BPM:{BPM}", "#GAP:500"]
    # Four notes of 6 beats with 2 beats apart, on the tone's pitch (UltraStar 0 = C4).
    for i in range(4):
        lines.append(f": {i * 8} 6 0 {syllable}")
    lines.append("- 34")
    for i in range(4):
        lines.append(f": {36 + i * 8} 6 0 {syllable}")
    lines.append("E")
    return "\n".join(lines) + "\n"


def main(files):
    folder = os.path.join(files, "files", "warmups")
    os.makedirs(folder, exist_ok=True)
    for number in range(1, len(NAMES) + 1):
        base = os.path.join(folder, f"warmup-{number}")
        with open(base + ".txt", "w", encoding="utf-8") as out:
            out.write(ultrastar(number))
        ffmpeg("-f", "lavfi", "-i", f"sine=frequency=261.63:duration={SECONDS}", "-ac", "1", "-b:a", "64k", base + ".mp3")
        colour = COLOURS[number - 1]
        ffmpeg("-f", "lavfi", "-i", f"color=c={colour}:s=512x512", "-frames:v", "1", base + ".jpg")
        ffmpeg("-f", "lavfi", "-i", f"color=c={colour}:s=1280x720", "-frames:v", "1", base + "-background.jpg")


if __name__ == "__main__":
    if len(sys.argv) != 2:
        sys.exit(__doc__)
    main(sys.argv[1])
