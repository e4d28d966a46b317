/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.FullCanvas (Nokia phones' own API, served by no
 * registry): a Canvas that takes the whole screen. Here it is a MIDP 2.0 Canvas in full-screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		// Commands can still be added here; Nokia's FullCanvas throws IllegalStateException from
		// addCommand.
		setFullScreenMode(true);
	}
}
