/*
 * Draws a map overlay for the current region. It draws a grid, one sprite per region, a blinking
 * marker at the focus actor's position scaled into the selected region, and a frame. Rectangles
 * use entries 1 to 4 as x, y, width and height. setRects and setScale must run before setCurrent,
 * because setCurrent indexes the region list with the scale index. setCurrent sets the pan offset,
 * and scroll then adjusts it from held keys.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MapView {

	private static short	offsetX;
	private static short	offsetY;
	private static short	currentIndex;
	private static short	scaleW;
	private static short	scaleH;
	private static short	rectW;
	private static short	rectH;
	private static int[]	firstRect;
	private static int[]	currentRect;
	private static Actor		focus;
	private static int[][]	rects;
	private static Animation		painter;
	private static int		blinkCounter;
	private static int		indexOffset;
	private static int		frameIndex;

	/**
	 * Row 0 of the source is a header that is kept by reference and supplies the grid size from
	 * entries 3 and 4. Rows 1 onward are copied into the region list.
	 */
	public static void setRects(int[][] source) {
		rects = new int[source.length - 1][];
		for (int i = 1; i < source.length; i++) {
			rects[i - 1] = new int[source[i].length];
			for (int j = 0; j < rects[i - 1].length; j++) {
				rects[i - 1][j] = source[i][j];
			}
		}
		rectW = (short) source[0][3];
		rectH = (short) source[0][4];
		firstRect = source[0];
	}

	public static void setPainter(Animation anim) {
		painter = anim;
	}

	public static void setScale(int index, int w, int h) {
		currentIndex = (short) index;
		scaleW = (short) w;
		scaleH = (short) h;
	}

	public static void setFocus(Actor target) {
		focus = target;
	}

	/**
	 * The offset is the centre of the given rectangle minus the centre of the selected region. For
	 * example, centres at 100 and 60 give offsetX = 40.
	 */
	public static void setCurrent(int[] rect) {
		currentRect = rect;
		int cx = rect[1] + rect[3] / 2;
		int cy = rect[2] + rect[4] / 2;
		int ox = rects[currentIndex][1] + rects[currentIndex][3] / 2;
		int oy = rects[currentIndex][2] + rects[currentIndex][4] / 2;
		offsetX = (short) (cx - ox);
		offsetY = (short) (cy - oy);
	}

	public static void paint(Graphics g) {
		if (currentRect != null) {
			Engine.pushClip(g, currentRect, true);
			g.setColor(45, 96, 52);
			int i;
			// Grid lines are 16 pixels apart and fill a box of the header size plus the current
			// rectangle's size, centred on 120, 160.
			for (i = (240 - rectW - currentRect[3]) / 2; i < (240 + rectW + currentRect[3])
					/ 2; i += 16) {
				g.drawLine(i + offsetX, (320 - rectH - currentRect[4]) / 2
						+ offsetY,
						i + offsetX, (320 + rectH + currentRect[4]) / 2
								+ offsetY);
			}
			for (i = (320 - rectH - currentRect[4]) / 2; i < (320 + rectH + currentRect[4])
					/ 2; i += 16) {
				g.drawLine((240 - rectW - currentRect[3]) / 2 + offsetX, i
						+ offsetY,
						(240 + rectW + currentRect[3]) / 2 + offsetX, i
								+ offsetY);
			}
			for (i = 0; i < rects.length; i++) {
				paintRect(g, i, rects[i][1], rects[i][2], rects[i][3],
						rects[i][4]);
			}
			if (focus != null) {
				short fx = focus.m_attrs[8];
				short fy = focus.m_attrs[9];
				// The position is scaled by 100000 first so that integer division keeps precision.
				// For example, fx 500 with scaleW 1000 gives 50000, and a region 80 wide then
				// gives px 40 before the region's x is added.
				int sx = fx * 100000 / scaleW;
				int sy = fy * 100000 / scaleH;
				int px = sx * rects[currentIndex][3] / 100000;
				int py = sy * rects[currentIndex][4] / 100000;
				px += rects[currentIndex][1];
				py += rects[currentIndex][2];
				// The counter is tested before it increments, so the marker is drawn on 5 of every
				// 11 paints.
				if (blinkCounter++ > 5) {
					g.setColor(0xFFFF00);
					g.fillArc(px - 6 + offsetX, py - 6 + offsetY, 12, 12, 0,
							360);
					g.setColor(0xFF0000);
					g.fillArc(px - 4 + offsetX, py - 4 + offsetY, 8, 8, 0, 360);
					Font oldFont = g.getFont();
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
							Font.SIZE_LARGE));
					Util.drawOutlinedString(g, "\u0412\u044b",
							px + 10 + offsetX,
							py - g.getFont().getHeight() / 2 + offsetY,
							Graphics.TOP | Graphics.LEFT, 0xFFFF00, 0);
					g.setFont(oldFont);
				}
				if (blinkCounter > 10) {
					blinkCounter = 0;
				}
				// The shift binds before the OR, so frameIndex 0 gives 0x50100.
				GameUi.drawFrame(g, 0x50000 | (1 + frameIndex)
						<< 8, 120 + offsetX, 160 + offsetY);
				Engine.popClip(g);
			}
		}
	}

	public static void setIndexOffset(int value) {
		indexOffset = value;
	}

	public static void setFrame(int value) {
		frameIndex = value;
	}

	/**
	 * Draws nothing when no painter is set. The sprite index is shifted by indexOffset and centred
	 * on the region.
	 */
	public static void paintRect(Graphics g, int index, int x, int y, int w,
			int h) {
		if (painter != null) {
			painter.drawSubframe(g, index + indexOffset, 0, x + w / 2
					+ offsetX, y + h / 2 + offsetY, false);
		}
	}

	/**
	 * Only one direction moves per call, checked in the order of keys 1, 2, 4 and 8. A 6-pixel
	 * step is undone if the grid's edge would pass the current rectangle's centre.
	 */
	public static void scroll() {
		if (currentRect != null) {
			int cx = currentRect[1] + currentRect[3] / 2;
			int cy = currentRect[2] + currentRect[4] / 2;
			int left = 120 - (rectW) / 2;
			int top = 160 - (rectH) / 2;
			if (KeyState.isHeld(1)) {
				offsetY += 6;
				if (offsetY + top > cy) {
					offsetY -= 6;
				}
			} else if (KeyState.isHeld(2)) {
				offsetY -= 6;
				if (offsetY + top + rectH < cy) {
					offsetY += 6;
				}
			} else if (KeyState.isHeld(4)) {
				offsetX += 6;
				if (offsetX + left > cx) {
					offsetX -= 6;
				}
			} else if (KeyState.isHeld(8)) {
				offsetX -= 6;
				if (offsetX + left + rectW < cx) {
					offsetX += 6;
				}
			}
		}
	}
}
