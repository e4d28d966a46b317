public class y extends Actor {
	// === CONSTANTS ===
	private static final byte SLOT_COUNT = 27;
	private static final short FLAG_ANY = 256;

	// Slot indices
	private static final int IDX_AUTO_DEACTIVATE = 21;
	private static final int IDX_DEACTIVATE_TIMER = 22;
	private static final int IDX_DEACTIVATE_TIMER_FLAG = 24;
	private static final int IDX_DEACTIVATE_COUNT = 23;
	private static final int IDX_ACTIVATE_FLAG = 25;
	private static final int IDX_DEACTIVATE_FLAG = 26;

	// === STATE ===
	private byte[] mSlotTypes;
	private static short[] sCurrentRect = new short[4];
	private static short[] sDefaultRect = new short[4];
	private static y sOwner;
	private short[] mSlots;
	private int mTicks;

	public y() {
		mSlotTypes = new byte[4];
	}

	// === SETUP ===

	public void setupSubclass() {
		m_params = new int[getParamCount()];
		m_params[IDX_AUTO_DEACTIVATE] = m_attrs[15];
		m_params[IDX_DEACTIVATE_TIMER] = m_attrs[16];
		m_params[IDX_DEACTIVATE_COUNT] = m_attrs[17];
		m_params[IDX_DEACTIVATE_TIMER_FLAG] = m_attrs[18];
		m_params[IDX_ACTIVATE_FLAG] = m_attrs[19];
		m_params[IDX_DEACTIVATE_FLAG] = m_attrs[20];
		mSlotTypes[0] = (byte) m_attrs[23];
		mSlotTypes[1] = (byte) m_attrs[24];
		mSlotTypes[2] = (byte) m_attrs[21];
		mSlotTypes[3] = (byte) m_attrs[22];
		if (mSlots == null) mSlots = new short[24];
		for (int i = 0; i < mSlots.length; i++) {
			mSlots[i] = -1;
		}
		mTicks = 0;
	}

	public int getParamCount() {
		return SLOT_COUNT;
	}

	// === ACTIVATION ===

	public void _QV() {
		if (m_params[IDX_ACTIVATE_FLAG] >= 0) v.m_aRar_S[m_params[IDX_ACTIVATE_FLAG]] = 1;
		mTicks = 0;
		_acyV(this);
		setMode((short) 1);
	}

	public void _TV() {
		if (m_params[IDX_DEACTIVATE_FLAG] >= 0) v.m_aRar_S[m_params[IDX_DEACTIVATE_FLAG]] = 1;
		_acyV((y) null);
		if (m_params[IDX_AUTO_DEACTIVATE] == 0) {
			setMode((short) 0);
		} else if (m_params[IDX_AUTO_DEACTIVATE] == 1) {
			setMode((short) 8);
		}
	}

	// === CAMERA RECT (static) ===

	public byte[] _Par_B() {
		return mSlotTypes;
	}

	public short[] _Uar_S() {
		return getZoneRect();
	}

	public static short[] _Rar_S() {
		return sCurrentRect;
	}

	public static void _acyV(y camera) {
		if (camera != sOwner) sOwner = camera;
		short[] bounds;
		byte[] types;
		if (sOwner == null) {
			bounds = sDefaultRect;
			types = new byte[] { 1, 1, 1, 1 };
		} else {
			bounds = camera._Uar_S();
			types = camera._Par_B();
		}

		// the rect array is shared, so it is updated in place
		sCurrentRect[0] = (types[0] == 1) ? bounds[0] : sDefaultRect[0];
		sCurrentRect[1] = (types[2] == 1) ? bounds[1] : sDefaultRect[1];
		sCurrentRect[2] = (types[1] == 1) ? bounds[2] : sDefaultRect[2];
		sCurrentRect[3] = (types[3] == 1) ? bounds[3] : sDefaultRect[3];
	}

	public static void _aIIIIV(int x, int y, int w, int h) {
		sDefaultRect[0] = (short) x;
		sDefaultRect[1] = (short) y;
		sDefaultRect[2] = (short) (x + w);
		sDefaultRect[3] = (short) (y + h);
	}

	// === ADD SLOT ===

	public boolean _ecanZ(Actor script) {
		int freeSlot = -1;
		for (int i = 0; i < mSlots.length; i++) {
			if (mSlots[i] == -1 && freeSlot == -1) freeSlot = i;
			if (mSlots[i] != -1 && mSlots[i] == script.m_attrs[1]) {
				freeSlot = -1;
				break;
			}
		}
		if (freeSlot == -1) return false;
		mSlots[freeSlot] = script.m_attrs[1];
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
		if (sOwner == null && touches(v.m_brch)) {
			_QV();
		}
	}

	public void onState1() {
		mTicks++;
		boolean done = false;
		if (!touches(v.m_brch)) {
			done = true;
		}
		switch (m_params[IDX_DEACTIVATE_TIMER]) {
		case 1:
			if (m_params[IDX_DEACTIVATE_TIMER_FLAG] <= -1) {
				done = true;
			} else {
				Actor slot = v._fIcan(m_params[IDX_DEACTIVATE_TIMER_FLAG]);
				if (slot == null) {
					done = true;
				} else if (slot.hasFlag(FLAG_ANY)) {
					done = true;
				}
			}
			break;
		case 2:
			done = true;
			for (int i = 0; i < mSlots.length; i++) {
				if (mSlots[i] != -1) {
					Actor slot = v._fIcan(mSlots[i]);
					if (!slot.hasFlag(FLAG_ANY)) {
						done = false;
						break;
					}
				}
			}
			break;
		case 3:
			if (m_params[IDX_DEACTIVATE_COUNT] > -1 && v.m_aRar_S[m_params[IDX_DEACTIVATE_COUNT]] > 0) {
				done = true;
				v.m_aRar_S[m_params[IDX_DEACTIVATE_COUNT]] = 0;
			}
			break;
		case 4:
			int val = mTicks / 14;
			if (val >= m_params[IDX_DEACTIVATE_COUNT]) {
				done = true;
			}
			break;
		}
		if (done) {
			_TV();
		}
	}
}
