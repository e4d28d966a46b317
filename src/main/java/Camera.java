/**
 * Camera position and zone logic share one set of static fields: the view rectangle, the world
 * bounds it is clamped to, and either a focus actor to follow or a timed scroll toward a goal.
 * Each Camera instance is a zone actor whose state handlers watch the focus actor. When the focus
 * enters a zone, that zone's rectangle becomes the world bounds, and when it leaves, the bounds
 * revert to the target rectangle. setBounds must run before the other static calls because it
 * allocates the view and target arrays. A call to setTarget must set the world bounds before
 * update runs.
 */
public class Camera extends Actor {

	private static short	camX;
	private static short	camY;
	private static short	camWidth;
	private static short	camHeight;
	/**
	 * Each of these arrays holds left, top, right, bottom in that order.
	 */
	private static short[]	viewRect;
	private static short[]	targetRect;
	private static short[]	worldRect;
	private static Actor		focus;
	private static Camera	linkedCamera;

	/**
	 * moveStep is the most pixels the view moves per axis in one non-snapping update; offsetStep
	 * is the focus offset in tenths of the view size.
	 */
	public static int		moveStep		= 10;
	public static int		offsetStep		= 5;
	private static boolean	scrolling;
	/**
	 * goalX and goalY hold -1 while no scroll is running.
	 */
	private static short	goalX			= -1;
	private static short	goalY			= -1;
	/**
	 * The position at the previous scroll step; an unchanged position means the scroll has
	 * stalled.
	 */
	private static short	lastX			= -1;
	private static short	lastY			= -1;
	private static short	speed			= 0;
	private static Actor		scrollTarget;

	public byte[]			flags;

	/**
	 * The target rectangle starts as all zeros until setTargetRect fills it. Any zone link is
	 * dropped.
	 */
	public static void setBounds(short x, short y, short width, short height) {
		camX = x;
		camY = y;
		camWidth = width;
		camHeight = height;
		viewRect = new short[4];
		viewRect[0] = camX;
		viewRect[1] = camY;
		viewRect[2] = (short) (camX + camWidth);
		viewRect[3] = (short) (camY + camHeight);
		targetRect = new short[4];
		linkedCamera = null;
	}

	public static void setTargetRect(int x, int y, int width, int height) {
		targetRect[0] = (short) x;
		targetRect[1] = (short) y;
		targetRect[2] = (short) (x + width);
		targetRect[3] = (short) (y + height);
	}

	/**
	 * Builds the world bounds edge by edge from the zone's rectangle or the target rectangle. With
	 * no zone, every mask entry is 1, so the target rectangle is used whole.
	 */
	public static void setTarget(Camera target, boolean snap) {
		linkedCamera = target;
		short[] rect;
		byte[] mask;
		if (linkedCamera == null) {
			rect = targetRect;
			mask = new byte[] { 1, 1, 1, 1 };
		} else {
			rect = linkedCamera.getZoneRect();
			mask = linkedCamera.flags;
		}
		// The mask order is left, right, top, bottom, which differs from the rectangle's order of
		// left, top, right, bottom.
		short left = mask[0] == 1 ? rect[0] : targetRect[0];
		short top = mask[2] == 1 ? rect[1] : targetRect[1];
		short right = mask[1] == 1 ? rect[2] : targetRect[2];
		short bottom = mask[3] == 1 ? rect[3] : targetRect[3];
		setWorldBounds(new short[] { left, top, right, bottom }, snap);
	}

	/**
	 * The point is clamped so that a 240 by 320 box centred on it stays inside the map, and the
	 * goal is that box's top-left corner. For example, on a map 400 wide, x = 50 becomes 120 and
	 * goalX becomes 0.
	 */
	public static void scrollTo(Actor target, short x, short y, short speedValue) {
		int screenW = Engine.m_map.getPixelWidth();
		int screenH = Engine.m_map.getPixelHeight();
		// On a map narrower than 240, the box is centred on the map instead.
		if (screenW < 240) {
			x = (short) (screenW / 2);
		} else if (x - 120 < 0) {
			x = 120;
		} else if (x + 120 > screenW) {
			x = (short) (screenW - 120);
		}
		if (screenH < 320) {
			y = (short) (screenH / 2);
		} else if (y - 160 < 0) {
			y = 160;
		} else if (y + 160 > screenH) {
			y = (short) (screenH - 160);
		}
		scrolling = true;
		scrollTarget = target;
		goalX = (short) (x - 120);
		goalY = (short) (y - 160);
		lastX = -1;
		lastY = -1;
		speed = speedValue;
	}

	private static void stepScroll() {
		if (scrolling) {
			boolean arrived = false;
			int x = camX;
			int y = camY;
			// If the camera has not moved since the last step, the scroll is ended rather than
			// retried forever.
			if (x == lastX && y == lastY) {
				arrived = true;
			} else {
				int dx = goalX - x;
				int dy = goalY - y;
				// Within one step of the goal, the camera lands exactly on it instead of
				// overshooting.
				if (Util.approxHypot(dx, dy) < speed) {
					arrived = true;
					x = goalX;
					y = goalY;
				} else {
					lastX = (short) x;
					lastY = (short) y;
					// The y difference is negated before the angle and negated back after the
					// sine, so the step is taken in screen coordinates.
					int angle = Util.atan2(goalX - x, -(goalY - y));
					dx = Util.mulCos(speed, angle);
					dy = -Util.mulSin(speed, angle);
					x += dx;
					y += dy;
				}
			}
			setViewPosition((short) x, (short) y);
			if (arrived) {
				// Finishing the scroll clears the target's busy flag; scrollTo needs a non-null
				// target for this.
				scrollTarget.m_busy = false;
				goalX = -1;
				goalY = -1;
				speed = 0;
				scrollTarget = null;
				scrolling = false;
			}
		}
	}

	public static void update(boolean snap) {
		// Scrolling advances only while no actor is in focus.
		if (focus == null) {
			stepScroll();
		}
		int newX = camX;
		int x = camX;
		int newY = camY;
		int y = camY;
		short fx = 0;
		short fy = 0;
		if (focus != null) {
			fx = focus.m_attrs[8];
			fy = focus.m_attrs[9];
		}
		if (focus != null) {
			// Facing selects where the focus sits in the view. With camWidth 240 and offsetStep 3,
			// case 0 gives x = fx - 24*3 = fx - 72 and case 1 gives x = fx - 24*7 = fx - 168. The
			// division by 10 happens first.
			switch (focus.m_attrs[15]) {
			case 0:
				x = fx - camWidth / 10 * offsetStep;
				y = fy - camHeight / 2;
				break;
			case 1:
				x = fx - camWidth / 10 * (10 - offsetStep);
				y = fy - camHeight / 2;
				break;
			case 2:
				y = fy - camHeight / 10 * offsetStep;
				x = fx - camWidth / 2;
				break;
			case 3:
				y = fy - camHeight / 10 * (10 - offsetStep);
				x = fx - camWidth / 2;
				break;
			}
		}
		short left = worldRect[0];
		short top = worldRect[1];
		int worldW = worldRect[2] - worldRect[0];
		int worldH = worldRect[3] - worldRect[1];
		// If the world is no wider than the view, the view is centred on it. For example, left 0,
		// worldW 200 and camWidth 240 give x = 100 - 120 = -20.
		if (worldW <= camWidth) {
			x = left + worldW / 2 - camWidth / 2;
		} else if (x < left) {
			x = left;
		} else if (x + camWidth > left + worldW) {
			x = left + worldW - camWidth;
		}
		if (worldH <= camHeight) {
			y = top + worldH / 2 - camHeight / 2;
		} else if (y < top) {
			y = top;
		} else if (y + camHeight > top + worldH) {
			y = top + worldH - camHeight;
		}
		// Without snapping, each axis moves at most moveStep toward the clamped target and never
		// passes it.
		if (!snap) {
			if (newX > x) {
				newX -= moveStep;
				if (newX < x) {
					newX = x;
				}
			} else if (newX < x) {
				newX += moveStep;
				if (newX > x) {
					newX = x;
				}
			}
			if (newY > y) {
				newY -= moveStep;
				if (newY < y) {
					newY = y;
				}
			} else if (newY < y) {
				newY += moveStep;
				if (newY > y) {
					newY = y;
				}
			}
		} else {
			newX = x;
			newY = y;
		}
		setViewPosition((short) newX, (short) newY);
	}

	/**
	 * The view rectangle is updated in place, so arrays returned by getViewRect see the change.
	 */
	public static void setViewPosition(short x, short y) {
		camX = x;
		camY = y;
		viewRect[0] = camX;
		viewRect[1] = camY;
		viewRect[2] = (short) (camX + camWidth);
		viewRect[3] = (short) (camY + camHeight);
	}

	public static int getViewX() {
		return camX;
	}

	public static int getViewY() {
		return camY;
	}

	public static short[] getViewRect() {
		return viewRect;
	}

	/**
	 * Returns true only when the view was snapped at once.
	 */
	public static boolean setFocus(Actor target, boolean snap) {
		if (target != focus) {
			focus = target;
		}
		if (snap) {
			update(true);
			return true;
		}
		return false;
	}

	public static Actor getFocus() {
		return focus;
	}

	private static boolean setWorldBounds(short[] bounds, boolean snap) {
		worldRect = bounds;
		if (snap) {
			update(true);
			return true;
		}
		return false;
	}

	public Camera() {
	}

	/**
	 * Zone flags are stored in mask order: flags 0 and 1 come from attributes 17 and 18, and flags
	 * 2 and 3 from attributes 15 and 16.
	 */
	public void setupSubclass() {
		m_params = new int[getParamCount()];
		m_params[21] = m_attrs[19];
		m_params[22] = m_attrs[20];
		flags = new byte[4];
		flags[0] = (byte) m_attrs[17];
		flags[1] = (byte) m_attrs[18];
		flags[2] = (byte) m_attrs[15];
		flags[3] = (byte) m_attrs[16];
	}

	public int getParamCount() {
		return 23;
	}

	public void onModeChanged() {
	}

	public void onState0() {
		// A zone claims the camera only when no other zone is linked. It sets the engine variable
		// in parameter 21 unless that index is negative.
		if (focus != null && linkedCamera == null && overlaps(focus)) {
			setTarget(this, false);
			setMode((short) 1);
			if (m_params[21] > -1) {
				Engine.m_vars[m_params[21]] = 1;
			}
		}
	}

	public void onState1() {
		// Leaving the zone restores the target rectangle and returns the zone to mode 0.
		if (focus != null && !overlaps(focus)) {
			setTarget(null, false);
			setMode((short) 0);
			if (m_params[22] > -1) {
				Engine.m_vars[m_params[22]] = 1;
			}
		}
	}

	public boolean overlaps(Actor other) {
		// The zone rectangle is shrunk by attribute 21 on the left and right and by attribute 22
		// on the top and bottom before the test.
		short[] rect = getZoneRect();
		return Util.isInsideRect(other.m_attrs[8], other.m_attrs[9], rect[0]
				+ m_attrs[21], rect[1] + m_attrs[22], rect[2] - m_attrs[21],
				rect[3] - m_attrs[22]);
	}
}
