/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectUtils (Nokia phones' own API, served by no
 * registry): hands out the DirectGraphics of a MIDP Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}
}
