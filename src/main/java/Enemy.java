public class Enemy extends an {
	public static final short[][] stateTable;
	private short[] targetRect;

	private short chargeTimer;

	private int centerOffsetX;
	private int bottomOffsetY;
	private int rectHeight;

	// ### BEGIN GENERIC METHODS ###
	public void _MV() {
		_bSV((short) 10);

		this.m_oar_I = new int[this._QI()];

		this._cSV(this.m_Lar_S[15]);
		this.m_oar_I[1] = this.m_Lar_S[16];
		this.m_oar_I[14] = this.m_Lar_S[17];
		this.m_oar_I[17] = this.m_Lar_S[20];
		this.m_oar_I[15] = this.m_Lar_S[18];
		this.m_oar_I[16] = this.m_Lar_S[19];
		this.m_oar_I[18] = this.m_Lar_S[21];
		this.m_oar_I[19] = this.m_Lar_S[22];

		this.m_oar_I[21] = this.m_Lar_S[31];
		this.m_oar_I[8] = this.m_Lar_S[29];
		this.m_oar_I[9] = this.m_Lar_S[30];

		this.m_oar_I[5] = this.m_Lar_S[24];
		this.m_oar_I[4] = this.m_oar_I[5];

		this.m_oar_I[20] = this.m_Lar_S[39];
	}

	public int _QI() {
		return 22;
	}

	public void _mV() {
		byte typeOffset = 0;
		switch (this.m_Lar_S[3]) {
		case 5: {
			typeOffset = this.m_fB;
			break;
		}
		case 6: {
			typeOffset = this.m_SB;
			break;
		}
		case 8: {
			typeOffset = this.m_iB;
			break;
		}
		}

		if (this.m_Lar_S[3] == 11 && this.m_Lar_S[32] >= 0) {
			this.m_ajS = -1;
			final short targetState = this.m_Lar_S[32];
			this._dSV(targetState);
		} else if (Enemy.stateTable[this.m_Lar_S[3]].length > 0) {
			super._dSV(Enemy.stateTable[this.m_Lar_S[3]][this.m_Lar_S[15]
					+ typeOffset * 4]);
		}
	}

	public boolean _yZ() {
		if (super._yZ()) {
			return true;
		}

		switch (this.m_Lar_S[3]) {
		case 12: {
			this._RV();
			return true;
		}
		case 13: {
			this._VV();
			return true;
		}
		default: {
			return false;
		}
		}
	}
	// ### END GENERIC METHODS ###

	// ### BEGIN STATE METHODS ###
	public void _KV() {
		if (this.m_oar_I[17] >= 0) {
			this._fIV(this.m_oar_I[17]);
			this._bSV((short) 9);
		}

		if (this.m_FS > 0) {
			--this.m_FS;
		} else {
			if (this.m_xcan != null
					&& (!this.isInForwardZone(this.m_xcan)
							|| this.m_xcan._dIZ(128) || this.m_xcan._cIZ(256))) {
				this.m_xcan = null;
			}

			if (this.m_xcan == null) {
				this.m_xcan = this.findNearestTarget();
			}

			if (this.m_xcan != null) {
				this._bSV((short) 12);
			} else {
				this._bSV((short) 1);
			}
		}
	}

	public void _aV() {
		final short pending = (short) this._DI();
		final boolean hasHit = this._bSSS(this.m_Lar_S[15], pending) > 0;

		if (!hasHit && pending > 0) {
			this._cSV((short) this._oB());
			this.m_FS = 10;
			this._bSV((short) 0);
		}

		if (this._kZ()) {
			final int roll = aj._dII(4);
			this._cSV((short) roll);
			this.m_FS = 10;
			this._bSV((short) 0);
		}
	}

	public void _RV() {
		++this.m_adS;

		if (this.m_xcan == null) {
			this._bSV((short) 0);
		} else {
			if (this.m_adS == 1 || this._kZ()) {
				if (this.m_PB == 0) {
					this._cSV(this._ccanS(this.m_xcan));
					this.m_PB = 10;
				}
			}

			if (this.isInBackZone(this.m_xcan) && this.m_QS == 0) {
				this.m_fB = this._WB();
				this._bSV((short) 5);
			} else {
				final short pending = (short) this._DI();
				final boolean hasHit = this._bSSS(this.m_Lar_S[15], pending) > 0;

				if (!this.isInForwardZone(this.m_xcan)
						|| (!hasHit && pending > 0)) {
					this.m_FS = 15;
					this._bSV((short) 0);
				}
			}
		}
	}

	public byte _WB() {
		return 0;
	}

	public void _lV() {
		++this.m_adS;

		this._fV();
		if (this.m_adS > 1 && this._kZ()) {
			this._bSV((short) 0);
			this.m_SB = 0;
		}
	}

	public void _BV() {
		if (!this.m_sZ && this._jI() > 0) {
			this.m_har_S[1] += this._jI();
		}

		if (this._FZ()) {
			this._pV();

			switch (this._JB()) {
			case 1: {
				this.m_sZ = this._eZ();
				if (this.m_sZ) {
				}
				break;
			}
			case 2: {
				this._OZ();
				break;
			}
			default: {
			}
			}
		}

		if (this._kZ() && (this.m_oar_I[21] > 0 || (this.m_xcan._dIZ(256) && !this
					.isInForwardZone(this.m_xcan)))) {
			this.m_QS = (short) this.m_oar_I[21];
			this._bSV((short) 0);
		}
	}

	public void _dV() {
		if (this._kZ()) {
			this._bSV((short) 0);
		}
	}

	public void _qV() {
		this._fV();
		if (this._kZ()) {
			this.m_iB = 0;
			final an linked = v
					._fIcan(this.m_Lar_S[33]);
			if (linked != null && linked._dIZ(8)) {
				this.targetRect = linked._Iar_S();
				this.chargeTimer = (short) (this.m_Lar_S[34] * 14);
				this._bIV(16);
				this._bSV((short) 13);
			} else {
				super._qV();
			}

			if (this.m_Lar_S[36] == 1) {
				ac._aSSSSSIZ(
						v.m_cyS,
						(short) aj._dII(5),
						this.m_Lar_S[8], this.m_Lar_S[9],
						(short) 0, -1);
			}
		}
	}

	public void _VV() {
		--this.chargeTimer;
		if (this.chargeTimer < 0) {
			this._gIV(16);
			this._bIV(128);
			this.m_oar_I[4] = this.m_oar_I[5];
			this.m_Lar_S[4] = 1;

			final short startX = (short) aj._aIII(
					this.targetRect[0], this.targetRect[2]);
			final short startY = (short) aj._aIII(
					this.targetRect[1], this.targetRect[3]);
			this._aSSV(startX, startY);

			this._bSV((short) 0);
		}
	}

	public boolean _eZ() {
		int count = 0;
		an candidate = null;
		for (int i = 0; i < v.m_cQar_can.length; i++) {
			candidate = v._fIcan(i);
			if (candidate != null && candidate._dIZ(8)
					&& candidate._dIZ(16)
					&& !candidate._cIZ(16)
					&& (candidate.m_oar_I[1] == 6
							|| candidate.m_oar_I[1] == 7)
					&& aj._aar_Sar_SZ(this._iar_S(),
							candidate._Car_S())
					&& candidate._dcanI(this) > 0) {
				++count;
			}
		}

		return count >= 1;
	}

	private void computeOffsets() {
		final short[] rect = this._iar_S();
		this.centerOffsetX = rect[0] + (rect[2] - rect[0]) / 2
				- this.m_Lar_S[8];
		this.bottomOffsetY = rect[3] - this.m_Lar_S[9];
		this.rectHeight = rect[3] - rect[1];
	}

	public boolean _OZ() {
		if (this.m_xcan != null) {
			this.computeOffsets();

			final short targetX;
			final short targetY;
			final short targetHeight;
			if (v.m_xar_S[this.m_xcan.m_Lar_S[0]] == 92) {
				final short[] rect = this.m_xcan._Iar_S();
				targetX = (short) aj._aIII(rect[0], rect[2]);
				targetY = (short) aj._aIII(rect[1], rect[3]);
				targetHeight = (short) this.rectHeight;
			} else {
				targetX = this.m_xcan.m_Lar_S[8];
				targetY = this.m_xcan.m_Lar_S[9];
				targetHeight = (short) this.rectHeight;
			}

			final int dx = targetX - this.m_Lar_S[8];
			final int dy = targetY - this.m_Lar_S[9];
			final short angle = (short) aj._dIII(dx, -dy);
			final int frame = v.m_bDar_cao[this.m_Lar_S[6]]
					.getLowNibble(this.m_Lar_S[7], this.m_har_S[0]);

			ak._acanIIIIIIIcak(this,
					this._ES() + this.centerOffsetX,
					this._cS() + this.bottomOffsetY, targetHeight,
					angle, 25 + aj._aIII(0, 16), this.m_oar_I[8], frame);
		}
		return true;
	}

	public boolean isInForwardZone(final an other) {
		return aj._aIIIIIIIZ(an._iIS(this.m_Lar_S[15]),
				this.m_Lar_S[8], this.m_Lar_S[9], this.m_Lar_S[28],
				this.m_Lar_S[27], other.m_Lar_S[8],
				other.m_Lar_S[9]);
	}

	public boolean isInBackZone(final an other) {
		return aj._aIIIIIIIZ(an._iIS(this.m_Lar_S[15]),
				this.m_Lar_S[8], this.m_Lar_S[9], this.m_Lar_S[26],
				this.m_Lar_S[25], other.m_Lar_S[8],
				other.m_Lar_S[9]);
	}
	// ### END STATE METHODS ###

	public int _acakI(final ak args) {
		final short value = args._aIS(-5);
		if (value < 0) {
			if (!this.isFixed()) {
				args._aIIV(-5, -value);
			} else {
				this.m_iB = 1;
			}
		}
		return super._acakI(args);
	}

	public void _acancakV(final an other,
			final ak args) {
		v.m_brch._gcanV(this);
		super._acancakV(other, args);
	}

	public an findNearestTarget() {
		an best = null;
		an candidate = null;
		int bestDist = 100000;

		for (int i = 0; i < v.m_cQar_can.length; i++) {
			candidate = v._fIcan(i);
			if (candidate != null && candidate._dIZ(16)
					&& candidate._dIZ(8)
					&& !candidate._cIZ(16)
					&& (candidate.m_oar_I[1] == 6
							|| candidate.m_oar_I[1] == 7)
					&& this.isInForwardZone(candidate)) {
				final int dx = candidate.m_Lar_S[8]
						- this.m_Lar_S[8];
				final int dy = candidate.m_Lar_S[9]
						- this.m_Lar_S[9];
				final int dist = aj._bIII(dx, dy);
				if (dist < bestDist) {
					best = candidate;
					bestDist = dist;
				}
			}
		}

		return best;
	}

	public void _gcanV(final an target) {
		this.m_xcan = target;
	}

	public boolean isFixed() {
		return this.m_Lar_S[37] == 1;
	}

	static {
		stateTable = new short[][] {
				{ 0, 0, 1, 2 }, { 3, 3, 4, 5 }, {}, { 0, 0, 1, 2 },
				{ 3, 3, 4, 5 }, { 6, 6, 7, 8 },
				{ 9, 9, 10, 11, 12, 12, 13, 14, 15, 15, 16, 17 }, {},
				{ 18, 18, 19, 20, 21, 21, 22, 23 }, {}, {}, {},
				{ 3, 3, 4, 5 }, { 0, 0, 1, 2 } };
	}
}
