/*
 * Stand-in for the Nokia UI API's com.nokia.mid.sound.Sound (Nokia phones' own API, served by no
 * registry): the device's speaker playing a tone sequence. Plain stand-in: it keeps nothing and plays
 * nothing.
 */
package com.nokia.mid.sound;

public class Sound {
	public static final int FORMAT_TONE = 1;

	public Sound(byte[] data, int type) {
	}

	public void init(byte[] data, int type) {
	}

	public void play(int loop) {
	}
}
