#!/usr/bin/env bash
# What the desktop parts need on a machine without a screen or a sound card (Debian):
#   - Xvfb on display :99 and the GTK 3 libraries JavaFX loads (then use DISPLAY=:99)
#   - Java Sound output: with no sound card, ALSA's default device becomes a null device
#     (/etc/asound.conf), so clips open and play into nothing
set -euo pipefail

apt_install() {
  if [ -z "${APT_UPDATED:-}" ]; then apt-get update -q >/dev/null; APT_UPDATED=1; fi
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q "$@" >/dev/null
}

command -v Xvfb >/dev/null || apt_install xvfb libgtk-3-0 libgl1 libxtst6 libxxf86vm1 libasound2 fonts-dejavu-core
if ! pgrep -f "^Xvfb :99" >/dev/null; then
  rm -f /tmp/.X11-unix/X99 /tmp/.X99-lock   # left by an Xvfb that was stopped
  nohup Xvfb :99 -screen 0 1920x1080x24 -nolisten tcp > "${TMPDIR:-/tmp}/xvfb.log" 2>&1 &
  for _ in $(seq 1 30); do [ -e /tmp/.X11-unix/X99 ] && break; sleep 0.5; done
fi

if ! [ -e /dev/snd ] && ! [ -e /etc/asound.conf ]; then
  printf 'pcm.!default {\n  type null\n}\n' > /etc/asound.conf
fi
echo "Xvfb on DISPLAY=:99; ALSA default: $( [ -e /dev/snd ] && echo sound card || echo null device )"
