public class Enemy extends d {

	public final static short[][] ANIM_FRAMES = { { 0, 0, 0, 0 },
			new short[0],
			new short[0], { 0, 0, 0, 0 },
			new short[0], { 1, 1, 2, 3 },
			{ 4, 4, 5, 6, 7, 7, 8, 9, 10, 10, 11, 12 },
			new short[0],
			{ 13, 13, 13, 13 },
			new short[0],
			new short[0],
			new short[0],
			new short[0],
			{ 0, 0, 0, 0 },
			{ 16, 16, 16, 16 },
			{ 15, 15, 15, 15 },
			new short[0] };
	private int		savedState;
	private long	wanderStart;
	private int		hitCount;

	public Enemy() {
	}

	public void _MV() {
		super._MV();
	}

	public int _QI() {
		return 22;
	}

	public void _mV() {
		byte offset = 0;
		switch (m_Lar_S[3]) {
		case 5:
			offset = m_fB;
			break;
		case 6:
			offset = m_SB;
			break;
		case 8:
			offset = m_iB;
			break;
		}
		if (m_Lar_S[3] == 11 && m_Lar_S[32] >= 0) {
			m_ajS = -1;
			short frame = m_Lar_S[32];
			_dSV(frame);
		} else if (ANIM_FRAMES[m_Lar_S[3]].length > 0) {
			super._dSV(ANIM_FRAMES[m_Lar_S[3]][m_Lar_S[15] + offset * 4]);
		}
	}

	public boolean _yZ() {
		if (super._yZ()) {
			return true;
		}
		switch (m_Lar_S[3]) {
		case 14:
			startSpin();
			return true;
		case 15:
			startHide();
			return true;
		case 16:
			wander();
			return true;
		}
		return false;
	}

	public void _KV() {
		if (_kZ()) {
			_bSV((short) 14);
		}
	}

	public void _lV() {
		m_adS++;
		_fV();
		if (m_adS <= 1) {
			return;
		}
		if (_kZ()) {
			if (hitCount > 2) {
				_bSV((short) 14);
			} else {
				_bSV((short) 0);
			}
			m_SB = 0;
		}
	}

	public void startSpin() {
		if (_kZ()) {
			_bIV(16);
			_bSV((short) 16);
			ac._aSSSSSIZ(m_Lar_S[6], (short) 17, m_Lar_S[8], m_Lar_S[9],
					(short) 0, -1);
			savedState = m_oar_I[20];
			m_oar_I[20] = 0;
		}
	}

	public void startHide() {
		if (_kZ()) {
			m_fB = 0;
			_bSV((short) 5);
			hitCount = 0;
		}
	}

	public void wander() {
		m_adS++;
		if (m_adS == 1) {
			wanderStart = System.currentTimeMillis();
			m_xcan = _Ucan();
		} else if (System.currentTimeMillis() - wanderStart > 3000) {
			int dir = aj._dII(4);
			int tx = m_xcan.m_Lar_S[8];
			int ty = m_xcan.m_Lar_S[9];
			switch (dir) {
			case 0:
				tx = m_xcan.m_Lar_S[8] - 16;
				break;
			case 1:
				tx = m_xcan.m_Lar_S[8] + 16;
				break;
			case 2:
				ty = m_xcan.m_Lar_S[9] + 16;
				break;
			case 3:
				ty = m_xcan.m_Lar_S[9] - 16;
				break;
			}
			_aSSV((short) tx, (short) ty);
			_cSV((short) dir);
			_bSV((short) 15);
			_gIV(16);
			m_oar_I[20] = savedState;
		}
	}

	public void _qV() {
		super._qV();
		if (_kZ()) {
			ac._aSSSSSIZ(m_Lar_S[6], (short) 14, m_Lar_S[8], m_Lar_S[9], (short) 0,
					-1);
		}
	}

	public int _acakI(ak bullet) {
		switch (m_Lar_S[3]) {
		case 6:
		case 2:
		case 16:
		case 15:
		case 14:
			return 0;
		default:
			return super._acakI(bullet);
		}
	}

	public void _bcancakV(an enemy, ak bullet) {
		hitCount++;
		super._bcancakV(enemy, bullet);
	}

	public boolean _TZ() {
		return false;
	}

	public an _Ucan() {
		return v.m_brch;
	}
}
