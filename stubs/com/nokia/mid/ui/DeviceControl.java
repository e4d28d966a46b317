/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.DeviceControl (Nokia phones' own API, served by no
 * registry): the device's vibrator and lights. Plain stand-in: the calls do nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
	public static void startVibra(int freq, long duration) {
	}

	public static void setLights(int num, int level) {
	}
}
