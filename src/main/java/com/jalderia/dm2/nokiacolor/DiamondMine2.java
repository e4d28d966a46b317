package com.jalderia.dm2.nokiacolor;

import com.jalderia.nokiacolor.BSMenu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/**
 * The MIDlet of Diamond Mine 2: the menus of BSMenu around a DiamondMine2Canvas.
 */
public class DiamondMine2 extends BSMenu {
	public DiamondMine2() {
		super(new DiamondMine2Canvas(), true, true, new int[] {0x203060, 0x664422});
	}

	protected void startApp() {
		//MicroEmulator does not paint a screen set while the constructor still runs; the intro's timer starts in paint
		Displayable d = display.getCurrent();
		if(d instanceof Canvas)
			((Canvas) d).repaint();
	}
}
