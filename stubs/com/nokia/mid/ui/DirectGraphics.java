/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectGraphics (Nokia phones' own API, served by no
 * registry; there an interface). fillPolygon does the real work through the MIDP Graphics, as a fan of
 * triangles (right for convex polygons such as Util's rectangles); the alpha of the colour is ignored.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {
	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
		int color = g.getColor();
		g.setColor(argbColor & 0xFFFFFF);
		for(int i = 2; i < nPoints; i++)
			g.fillTriangle(xPoints[xOffset], yPoints[yOffset], xPoints[xOffset + i - 1], yPoints[yOffset + i - 1],
					xPoints[xOffset + i], yPoints[yOffset + i]);
		g.setColor(color);
	}
}
