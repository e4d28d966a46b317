/**
 * Runs a trigger zone that binds the player to a rectangle while the player is inside it. In state
 * 0 it waits until no other Arena owns the shared bounds and the player touches it. It then
 * activates: it sets an optional engine variable, takes ownership of the static rectangle and
 * switches to mode 1. In state 1 it counts ticks and deactivates once the player leaves or its
 * configured end condition is met. Deactivating releases ownership, which restores the default
 * rectangle.
 */
public class Arena extends Actor {
	// === CONSTANTS ===
	private static final byte PARAM_COUNT = 27;
	private static final short FLAG_DEAD = 256;

	// m_params indices
	private static final int IDX_AFTER_DEACTIVATE = 21;
	private static final int IDX_DEACTIVATE_MODE = 22;
	private static final int IDX_DEACTIVATE_ACTOR = 24;
	private static final int IDX_DEACTIVATE_ARG = 23;
	private static final int IDX_ACTIVATE_FLAG = 25;
	private static final int IDX_DEACTIVATE_FLAG = 26;

	// === STATE ===
	private byte[] mEdgeFlags;
	/**
	 * Shared player bounds as {left, top, right, bottom}; setOwner rewrites it in place whenever
	 * ownership changes.
	 */
	private static short[] sCurrentRect = new short[4];
	private static short[] sDefaultRect = new short[4];
	/**
	 * At most one Arena owns the bounds at a time; onState0 refuses to activate while this is
	 * non-null.
	 */
	private static Arena sOwner;
	/**
	 * Ids taken from m_attrs[1] of registered actors; -1 marks a free slot.
	 */
	private short[] mSlots;
	private int mTicks;

	public Arena() {
		mEdgeFlags = new byte[4];
	}

	// === SETUP ===

	public void setupSubclass() {
		m_params = new int[getParamCount()];
		m_params[IDX_AFTER_DEACTIVATE] = m_attrs[15];
		m_params[IDX_DEACTIVATE_MODE] = m_attrs[16];
		m_params[IDX_DEACTIVATE_ARG] = m_attrs[17];
		m_params[IDX_DEACTIVATE_ACTOR] = m_attrs[18];
		m_params[IDX_ACTIVATE_FLAG] = m_attrs[19];
		m_params[IDX_DEACTIVATE_FLAG] = m_attrs[20];
		// Order matters: setOwner reads index 0 for left, 1 for right, 2 for top and 3 for bottom,
		// so attrs 23, 24, 21 and 22 map to left, right, top and bottom.
		mEdgeFlags[0] = (byte) m_attrs[23];
		mEdgeFlags[1] = (byte) m_attrs[24];
		mEdgeFlags[2] = (byte) m_attrs[21];
		mEdgeFlags[3] = (byte) m_attrs[22];
		// The array is kept across repeated setup calls but always cleared, so earlier
		// registrations are dropped.
		if (mSlots == null) mSlots = new short[24];
		for (int i = 0; i < mSlots.length; i++) {
			mSlots[i] = -1;
		}
		mTicks = 0;
	}

	public int getParamCount() {
		return PARAM_COUNT;
	}

	// === ACTIVATION ===

	public void activate() {
		// A negative index means no variable is signalled.
		if (m_params[IDX_ACTIVATE_FLAG] >= 0) Engine.m_vars[m_params[IDX_ACTIVATE_FLAG]] = 1;
		mTicks = 0;
		setOwner(this);
		setMode((short) 1);
	}

	public void deactivate() {
		if (m_params[IDX_DEACTIVATE_FLAG] >= 0) Engine.m_vars[m_params[IDX_DEACTIVATE_FLAG]] = 1;
		setOwner(null);
		// Any value other than 0 or 1 leaves the mode unchanged.
		if (m_params[IDX_AFTER_DEACTIVATE] == 0) {
			setMode((short) 0);
		} else if (m_params[IDX_AFTER_DEACTIVATE] == 1) {
			setMode((short) 8);
		}
	}

	// === PLAYER BOUNDS RECT (static) ===

	public byte[] getEdgeFlags() {
		return mEdgeFlags;
	}

	public short[] getArenaRect() {
		return getZoneRect();
	}

	public static short[] getCurrentRect() {
		return sCurrentRect;
	}

	/**
	 * With a null owner every edge flag counts as 1, so the current rect becomes an exact copy of
	 * sDefaultRect.
	 */
	public static void setOwner(Arena arena) {
		if (arena != sOwner) sOwner = arena;
		short[] bounds;
		byte[] types;
		if (sOwner == null) {
			bounds = sDefaultRect;
			types = new byte[] { 1, 1, 1, 1 };
		} else {
			bounds = arena.getArenaRect();
			types = arena.getEdgeFlags();
		}

		// the rect array is shared, so it is updated in place
		sCurrentRect[0] = (types[0] == 1) ? bounds[0] : sDefaultRect[0];
		sCurrentRect[1] = (types[2] == 1) ? bounds[1] : sDefaultRect[1];
		sCurrentRect[2] = (types[1] == 1) ? bounds[2] : sDefaultRect[2];
		sCurrentRect[3] = (types[3] == 1) ? bounds[3] : sDefaultRect[3];
	}

	/**
	 * Converts the size into right and bottom edges: x=10 and w=100 give 10 and 110. sCurrentRect
	 * only picks this up on the next setOwner call.
	 */
	public static void setDefaultRect(int x, int y, int w, int h) {
		sDefaultRect[0] = (short) x;
		sDefaultRect[1] = (short) y;
		sDefaultRect[2] = (short) (x + w);
		sDefaultRect[3] = (short) (y + h);
	}

	// === REGISTER ===

	public boolean register(Actor actor) {
		int freeSlot = -1;
		for (int i = 0; i < mSlots.length; i++) {
			if (mSlots[i] == -1 && freeSlot == -1) freeSlot = i;
			if (mSlots[i] != -1 && mSlots[i] == actor.m_attrs[1]) {
				freeSlot = -1;
				break;
			}
		}
		if (freeSlot == -1) return false;
		mSlots[freeSlot] = actor.m_attrs[1];
		return true;
	}

	// === UPDATE ===

	public void onModeChanged() {
	}

	@Override
	public boolean update() {
		return super.update();
	}

	public void onState0() {
		if (sOwner == null && touches(Engine.m_player)) {
			activate();
		}
	}

	public void onState1() {
		mTicks++;
		boolean done = false;
		// Leaving the zone ends the arena regardless of the mode below.
		if (!touches(Engine.m_player)) {
			done = true;
		}
		switch (m_params[IDX_DEACTIVATE_MODE]) {
		case 1:
			if (m_params[IDX_DEACTIVATE_ACTOR] <= -1) {
				done = true;
			} else {
				Actor member = Engine.getActor(m_params[IDX_DEACTIVATE_ACTOR]);
				if (member == null) {
					done = true;
				} else if (member.hasFlag(FLAG_DEAD)) {
					done = true;
				}
			}
			break;
		case 2:
			done = true;
			// Ends only when every registered actor has the dead flag. With no registered actors
			// it ends immediately.
			for (int i = 0; i < mSlots.length; i++) {
				if (mSlots[i] != -1) {
					Actor member = Engine.getActor(mSlots[i]);
					if (!member.hasFlag(FLAG_DEAD)) {
						done = false;
						break;
					}
				}
			}
			break;
		case 3:
			// The variable is reset to 0 once read, so a later activation needs it to be set
			// again.
			if (m_params[IDX_DEACTIVATE_ARG] > -1 && Engine.m_vars[m_params[IDX_DEACTIVATE_ARG]] > 0) {
				done = true;
				Engine.m_vars[m_params[IDX_DEACTIVATE_ARG]] = 0;
			}
			break;
		case 4:
			// Integer division by 14, so an argument of 5 ends the arena at tick 70.
			int seconds = mTicks / 14;
			if (seconds >= m_params[IDX_DEACTIVATE_ARG]) {
				done = true;
			}
			break;
		}
		if (done) {
			deactivate();
		}
	}
}
