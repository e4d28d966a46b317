/**
 * An enemy that loops through spin, hide and reappear modes around the player. From mode 0 it
 * spins (14) when its animation ends. It then hides (16) with flag 16 cleared and param 20 zeroed,
 * waits more than three seconds, appears 16 pixels to one side of the player and jumps (15), then
 * attacks (5). Bullets have no effect in modes 2, 6, 14, 15 and 16. After more than two hurts
 * since the last jump, a hurt ends in a new spin instead of mode 0.
 */
public class Teleporter extends Enemy {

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
	/**
	 * Param 20 is set aside here while hidden and put back on arrival.
	 */
	private int		savedAimPriority;
	private long	hiddenSince;
	/**
	 * Counts hurts since the last jump; it is reset only in jump.
	 */
	private int		hitCount;

	public Teleporter() {
	}

	public void setupSubclass() {
		super.setupSubclass();
	}

	public int getParamCount() {
		return 22;
	}

	public void onModeChanged() {
		byte offset = 0;
		// Attack, hurt and death variants pick a later group of four entries in the mode's row;
		// other modes use offset 0.
		switch (m_attrs[3]) {
		case 5:
			offset = m_attackVariant;
			break;
		case 6:
			offset = m_hurtVariant;
			break;
		case 8:
			offset = m_deathVariant;
			break;
		}
		// Mode 11 with a non-negative attribute 32 plays that animation directly after resetting
		// the anim group; modes with an empty row keep their current animation.
		if (m_attrs[3] == 11 && m_attrs[32] >= 0) {
			m_animGroup = -1;
			setAnim(m_attrs[32]);
		} else if (ANIM_FRAMES[m_attrs[3]].length > 0) {
			// The entry is attribute 15 plus four times the variant: in mode 6, attribute 15 = 2
			// with variant 1 gives entry 6, frame 8.
			super.setAnim(ANIM_FRAMES[m_attrs[3]][m_attrs[15] + offset * 4]);
		}
	}

	public boolean update() {
		if (super.update()) {
			return true;
		}
		switch (m_attrs[3]) {
		case 14:
			spin();
			return true;
		case 15:
			jump();
			return true;
		case 16:
			stayHidden();
			return true;
		}
		return false;
	}

	public void onState0() {
		if (atEnd()) {
			setMode((short) 14);
		}
	}

	public void onState6() {
		m_modeTimer++;
		applyKnockback();
		if (m_modeTimer <= 1) {
			return;
		}
		if (atEnd()) {
			if (hitCount > 2) {
				setMode((short) 14);
			} else {
				setMode((short) 0);
			}
			m_hurtVariant = 0;
		}
	}

	public void spin() {
		if (atEnd()) {
			clearFlag(16);
			setMode((short) 16);
			Effect.spawn(m_attrs[6], (short) 17, m_attrs[8], m_attrs[9],
					(short) 0, -1);
			savedAimPriority = m_params[20];
			m_params[20] = 0;
		}
	}

	public void jump() {
		if (atEnd()) {
			m_attackVariant = 0;
			setMode((short) 5);
			hitCount = 0;
		}
	}

	public void stayHidden() {
		m_modeTimer++;
		// The first hidden frame stamps the time and the target; later frames wait until more than
		// 3000 ms have passed.
		if (m_modeTimer == 1) {
			hiddenSince = System.currentTimeMillis();
			m_aiTarget = findNearestTarget();
		} else if (System.currentTimeMillis() - hiddenSince > 3000) {
			// Directions 0 and 1 move x by -16 and +16, and 2 and 3 move y by +16 and -16; the
			// same value sets the facing.
			int dir = Util.randomInt(4);
			int tx = m_aiTarget.m_attrs[8];
			int ty = m_aiTarget.m_attrs[9];
			switch (dir) {
			case 0:
				tx = m_aiTarget.m_attrs[8] - 16;
				break;
			case 1:
				tx = m_aiTarget.m_attrs[8] + 16;
				break;
			case 2:
				ty = m_aiTarget.m_attrs[9] + 16;
				break;
			case 3:
				ty = m_aiTarget.m_attrs[9] - 16;
				break;
			}
			setPosition((short) tx, (short) ty);
			setDirection((short) dir);
			setMode((short) 15);
			setFlag(16);
			m_params[20] = savedAimPriority;
		}
	}

	public void onState8() {
		super.onState8();
		if (atEnd()) {
			Effect.spawn(m_attrs[6], (short) 14, m_attrs[8], m_attrs[9], (short) 0,
					-1);
		}
	}

	public int hitByBullet(Bullet bullet) {
		switch (m_attrs[3]) {
		case 6:
		case 2:
		case 16:
		case 15:
		case 14:
			return 0;
		default:
			return super.hitByBullet(bullet);
		}
	}

	public void hurt(Actor attacker, Bullet bullet) {
		hitCount++;
		super.hurt(attacker, bullet);
	}

	public boolean isFixed() {
		return false;
	}

	public Actor findNearestTarget() {
		return Engine.m_player;
	}
}
