/*
 * Runs an enemy that wanders, chases, attacks and can respawn, on top of Actor. setupSubclass
 * copies level attributes into m_params. onModeChanged picks each state's animation from
 * stateTable by direction and variant, and update handles states 12 (chase) and 13 (respawn wait)
 * itself once Actor.update returns false. Idle state 0 looks for a target and goes to chase or
 * wander, chase leads to attack state 5, and death either hands off to Actor or waits in state 13
 * before respawning inside a zone actor's rectangle. save and load persist respawnArea and
 * respawnTimer after Actor's own data.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Enemy extends Actor {
	/**
	 * Animation ids per state, indexed by m_attrs[3]. Each row holds four entries per variant, and
	 * an empty row leaves the animation unchanged.
	 */
	public static final short[][] stateTable;
	private short[] respawnArea;

	private short respawnTimer;

	private int centerOffsetX;
	private int bottomOffsetY;
	private int rectHeight;

	// ### BEGIN GENERIC METHODS ###
	public void setupSubclass() {
		setMode((short) 10);

		this.m_params = new int[this.getParamCount()];

		this.setDirection(this.m_attrs[15]);
		this.m_params[1] = this.m_attrs[16];
		this.m_params[14] = this.m_attrs[17];
		this.m_params[17] = this.m_attrs[20];
		this.m_params[15] = this.m_attrs[18];
		this.m_params[16] = this.m_attrs[19];
		this.m_params[18] = this.m_attrs[21];
		this.m_params[19] = this.m_attrs[22];

		this.m_params[21] = this.m_attrs[31];
		this.m_params[8] = this.m_attrs[29];
		this.m_params[9] = this.m_attrs[30];

		// params[4] starts equal to params[5], and awaitRespawn restores it in the same way.
		this.m_params[5] = this.m_attrs[24];
		this.m_params[4] = this.m_params[5];

		this.m_params[20] = this.m_attrs[39];
	}

	public int getParamCount() {
		return 22;
	}

	public void onModeChanged() {
		byte typeOffset = 0;
		// Only the attack, hurt and death states add a variant offset; other states use the row's
		// first four entries.
		switch (this.m_attrs[3]) {
		case 5: {
			typeOffset = this.m_attackVariant;
			break;
		}
		case 6: {
			typeOffset = this.m_hurtVariant;
			break;
		}
		case 8: {
			typeOffset = this.m_deathVariant;
			break;
		}
		}

		// State 11 can use the animation in m_attrs[32] instead of the table, clearing m_animGroup
		// first.
		if (this.m_attrs[3] == 11 && this.m_attrs[32] >= 0) {
			this.m_animGroup = -1;
			this.setAnim(this.m_attrs[32]);
		} else if (Enemy.stateTable[this.m_attrs[3]].length > 0) {
			// The index is the direction in m_attrs[15] plus variant times 4. For example, state 6
			// with hurt variant 1 and direction 2 reads entry 6, which is animation 13.
			super.setAnim(Enemy.stateTable[this.m_attrs[3]][this.m_attrs[15]
					+ typeOffset * 4]);
		}
	}

	public boolean update() {
		// A true result from Actor.update ends the tick here; returning false leaves other states
		// to the caller.
		if (super.update()) {
			return true;
		}

		switch (this.m_attrs[3]) {
		case 12: {
			this.chase();
			return true;
		}
		case 13: {
			this.awaitRespawn();
			return true;
		}
		default: {
			return false;
		}
		}
	}
	// ### END GENERIC METHODS ###

	// ### BEGIN STATE METHODS ###
	public void onState0() {
		// A non-negative params[17] starts that sequence and switches to state 9 before any
		// targeting happens.
		if (this.m_params[17] >= 0) {
			this.startSequence(this.m_params[17]);
			this.setMode((short) 9);
			return;
		}

		if (this.m_pauseTimer > 0) {
			--this.m_pauseTimer;
		} else {
			// The current target is dropped if it has left the sight arc or carries flag 128 or
			// type flag 256, and then the nearest valid target is searched for.
			if (this.m_aiTarget != null
					&& (!this.isInSightZone(this.m_aiTarget)
							|| this.m_aiTarget.hasFlag(128) || this.m_aiTarget.hasTypeFlag(256))) {
				this.m_aiTarget = null;
			}

			if (this.m_aiTarget == null) {
				this.m_aiTarget = this.findNearestTarget();
			}

			if (this.m_aiTarget != null) {
				this.setMode((short) 12);
			} else {
				this.setMode((short) 1);
			}
		}
	}

	public void onState1() {
		final short step = (short) this.getFrameStep();
		final boolean moved = this.moveDistance(this.m_attrs[15], step) > 0;

		// The enemy is blocked when nothing moved although a step was asked for, so it turns
		// around and pauses for 10 ticks.
		if (!moved && step > 0) {
			this.setDirection((short) this.getOppositeDir());
			this.m_pauseTimer = 10;
			this.setMode((short) 0);
		}

		// At the end of the walk animation a random direction out of four is picked. If both
		// checks fire in one tick, this direction replaces the reversed one.
		if (this.atEnd()) {
			this.setDirection((short) Util.randomInt(4));
			this.m_pauseTimer = 10;
			this.setMode((short) 0);
		}
	}

	public void chase() {
		++this.m_modeTimer;

		if (this.m_aiTarget == null) {
			this.setMode((short) 0);
		} else {
			// Re-aims only on the first chase tick or at animation end, and only when m_turnTimer
			// is 0, which it then sets to 10.
			if (this.m_modeTimer == 1 || this.atEnd()) {
				if (this.m_turnTimer == 0) {
					this.setDirection(this.dirTo(this.m_aiTarget));
					this.m_turnTimer = 10;
				}
			}

			// Attacks only when the target is in the attack arc and m_cooldown is 0. Otherwise the
			// enemy keeps walking, and gives up with a 15-tick pause when it loses sight or is
			// blocked.
			if (this.isInAttackZone(this.m_aiTarget) && this.m_cooldown == 0) {
				this.m_attackVariant = this.getAttackVariant();
				this.setMode((short) 5);
			} else {
				final short step = (short) this.getFrameStep();
				final boolean moved = this.moveDistance(this.m_attrs[15], step) > 0;

				if (!this.isInSightZone(this.m_aiTarget)
						|| (!moved && step > 0)) {
					this.m_pauseTimer = 15;
					this.setMode((short) 0);
				}
			}
		}
	}

	/**
	 * Always 0 here, so attacks use the first four entries of state 5's row.
	 */
	public byte getAttackVariant() {
		return 0;
	}

	public void onState6() {
		++this.m_modeTimer;

		this.applyKnockback();
		if (this.m_modeTimer > 1 && this.atEnd()) {
			this.setMode((short) 0);
			this.m_hurtVariant = 0;
		}
	}

	public void onState5() {
		// While the last melee missed, m_frame[1] is advanced by getMissSkip on every tick of the
		// attack.
		if (!this.m_meleeLanded && this.getMissSkip() > 0) {
			this.m_frame[1] += this.getMissSkip();
		}

		if (this.canAct()) {
			this.applyFrameMove();

			// Frame event 1 runs a melee hit check and keeps whether it landed; event 2 fires a
			// bullet.
			switch (this.getFrameEvent()) {
			case 1: {
				this.m_meleeLanded = this.meleeAttack();
				if (this.m_meleeLanded) {
				}
				break;
			}
			case 2: {
				this.shoot();
				break;
			}
			default: {
			}
			}
		}

		// At animation end the attack stops if params[21] sets a cooldown, or if the target has
		// flag 256 and is out of sight; otherwise the enemy stays in state 5. The target is read
		// only when params[21] is 0 or less.
		if (this.atEnd() && (this.m_params[21] > 0 || (this.m_aiTarget.hasFlag(256) && !this
					.isInSightZone(this.m_aiTarget)))) {
			this.m_cooldown = (short) this.m_params[21];
			this.setMode((short) 0);
		}
	}

	public void onState11() {
		if (this.atEnd()) {
			this.setMode((short) 0);
		}
	}

	public void onState8() {
		this.applyKnockback();
		if (this.atEnd()) {
			this.m_deathVariant = 0;
			// A zone actor named by m_attrs[33] that has flag 8 turns death into a respawn wait.
			// Its rectangle is kept and the timer is set to m_attrs[34] * 14 ticks, so 3 gives 42.
			final Actor zone = Engine
					.getActor(this.m_attrs[33]);
			if (zone != null && zone.hasFlag(8)) {
				this.respawnArea = zone.getZoneRect();
				this.respawnTimer = (short) (this.m_attrs[34] * 14);
				this.clearFlag(16);
				this.setMode((short) 13);
			} else {
				super.onState8();
			}

			// When m_attrs[36] is 1, the respawn effect plays at the death position whichever
			// branch ran.
			if (this.m_attrs[36] == 1) {
				Effect.spawn(
						Engine.m_respawnAnim,
						(short) Util.randomInt(5),
						this.m_attrs[8], this.m_attrs[9],
						(short) 0, -1);
			}
		}
	}

	public void awaitRespawn() {
		--this.respawnTimer;
		// The timer must drop below 0, so a value of 42 ends on the 43rd tick.
		if (this.respawnTimer < 0) {
			this.setFlag(16);
			this.clearFlag(128);
			this.m_params[4] = this.m_params[5];
			this.m_attrs[4] = 1;

			// respawnArea is read as x0, y0, x1, y1, and the new position is a random point within
			// those bounds.
			final short startX = (short) Util.randomRange(
					this.respawnArea[0], this.respawnArea[2]);
			final short startY = (short) Util.randomRange(
					this.respawnArea[1], this.respawnArea[3]);
			this.setPosition(startX, startY);

			this.setMode((short) 0);
		}
	}

	/**
	 * Writes Actor's data first, then the respawn rectangle and the timer; load reads the same
	 * order, so the two must change together.
	 */
	public void save(final DataOutputStream out) throws Exception {
		super.save(out);
		Util.writeShortArray(this.respawnArea, out);
		out.writeShort(this.respawnTimer);
	}

	public void load(final DataInputStream in) throws Exception {
		super.load(in);
		this.respawnArea = Util.readShortArray(in);
		this.respawnTimer = in.readShort();
	}

	/**
	 * Every actor that passes the flag, type and params[1] tests and overlaps this enemy's bounds
	 * is hit, because hitByMelee runs for each of them. The result is true if any hit returned
	 * more than 0.
	 */
	public boolean meleeAttack() {
		int count = 0;
		Actor candidate = null;
		for (int i = 0; i < Engine.m_actors.length; i++) {
			candidate = Engine.getActor(i);
			if (candidate != null && candidate.hasFlag(8)
					&& candidate.hasFlag(16)
					&& !candidate.hasTypeFlag(16)
					&& (candidate.m_params[1] == 6
							|| candidate.m_params[1] == 7)
					&& Util.rectsIntersect(this.getBounds(),
							candidate.getWorldBox())
					&& candidate.hitByMelee(this) > 0) {
				++count;
			}
		}

		return count >= 1;
	}

	/**
	 * Computes the offsets of the bounds' horizontal center and bottom from the position in
	 * m_attrs[8] and m_attrs[9], plus the bounds' height. For bounds {10, 20, 30, 50} at (18, 48),
	 * these are center 2, bottom 2 and height 30.
	 */
	private void computeOffsets() {
		final short[] rect = this.getBounds();
		this.centerOffsetX = rect[0] + (rect[2] - rect[0]) / 2
				- this.m_attrs[8];
		this.bottomOffsetY = rect[3] - this.m_attrs[9];
		this.rectHeight = rect[3] - rect[1];
	}

	public boolean shoot() {
		if (this.m_aiTarget != null) {
			this.computeOffsets();

			final short targetX;
			final short targetY;
			final short targetHeight;
			// A target whose class AI is 92 is aimed at a random point inside its zone rectangle
			// instead of at its position. In both cases the shot height is this enemy's own bounds
			// height.
			if (Engine.m_classAi[this.m_aiTarget.m_attrs[0]] == 92) {
				final short[] rect = this.m_aiTarget.getZoneRect();
				targetX = (short) Util.randomRange(rect[0], rect[2]);
				targetY = (short) Util.randomRange(rect[1], rect[3]);
				targetHeight = (short) this.rectHeight;
			} else {
				targetX = this.m_aiTarget.m_attrs[8];
				targetY = this.m_aiTarget.m_attrs[9];
				targetHeight = (short) this.rectHeight;
			}

			final int dx = targetX - this.m_attrs[8];
			final int dy = targetY - this.m_attrs[9];
			final short angle = (short) Util.atan2(dx, -dy);
			// The bullet's frame is the low nibble of the subframe this enemy's animation is
			// showing.
			final int frame = Engine.m_animations[this.m_attrs[6]]
					.getLowNibble(this.m_attrs[7], this.m_frame[0]);

			// The bullet starts at the bounds' center and bottom, with speed 25 plus
			// Util.randomRange(0, 16).
			Bullet.fire(this,
					this.getX() + this.centerOffsetX,
					this.getY() + this.bottomOffsetY, targetHeight,
					angle, 25 + Util.randomRange(0, 16), this.m_params[8], frame);
		}
		return true;
	}

	/**
	 * Sight and attack use the same arc test around the facing angle, with attributes 28 and 27
	 * for sight and 26 and 25 for attack.
	 */
	public boolean isInSightZone(final Actor other) {
		return Util.isInArc(Actor.dirToAngle(this.m_attrs[15]),
				this.m_attrs[8], this.m_attrs[9], this.m_attrs[28],
				this.m_attrs[27], other.m_attrs[8],
				other.m_attrs[9]);
	}

	public boolean isInAttackZone(final Actor other) {
		return Util.isInArc(Actor.dirToAngle(this.m_attrs[15]),
				this.m_attrs[8], this.m_attrs[9], this.m_attrs[26],
				this.m_attrs[25], other.m_attrs[8],
				other.m_attrs[9]);
	}
	// ### END STATE METHODS ###

	public int hitByBullet(final Bullet bullet) {
		// A negative value at key -5 is made positive for a movable enemy; a fixed enemy leaves it
		// as it is and switches to death variant 1.
		final short value = bullet.getValue(-5);
		if (value < 0) {
			if (!this.isFixed()) {
				bullet.setValue(-5, -value);
			} else {
				this.m_deathVariant = 1;
			}
		}
		return super.hitByBullet(bullet);
	}

	public void die(final Actor other,
			final Bullet bullet) {
		// The player is notified before Actor's death handling runs.
		Engine.m_player.onEnemyKilled(this);
		super.die(other, bullet);
	}

	/**
	 * Picks the closest actor that passes meleeAttack's filters and lies in the sight arc,
	 * measured with approxHypot. On a tie the earlier actor is kept, and a distance of 100000 or
	 * more is never chosen.
	 */
	public Actor findNearestTarget() {
		Actor best = null;
		Actor candidate = null;
		int bestDist = 100000;

		for (int i = 0; i < Engine.m_actors.length; i++) {
			candidate = Engine.getActor(i);
			if (candidate != null && candidate.hasFlag(16)
					&& candidate.hasFlag(8)
					&& !candidate.hasTypeFlag(16)
					&& (candidate.m_params[1] == 6
							|| candidate.m_params[1] == 7)
					&& this.isInSightZone(candidate)) {
				final int dx = candidate.m_attrs[8]
						- this.m_attrs[8];
				final int dy = candidate.m_attrs[9]
						- this.m_attrs[9];
				final int dist = Util.approxHypot(dx, dy);
				if (dist < bestDist) {
					best = candidate;
					bestDist = dist;
				}
			}
		}

		return best;
	}

	public void setTarget(final Actor target) {
		this.m_aiTarget = target;
	}

	public boolean isFixed() {
		return this.m_attrs[37] == 1;
	}

	static {
		// Fourteen rows, for states 0 to 13: state 6 has three variants, state 8 two, and states
		// 2, 7, 9, 10 and 11 have no entries.
		stateTable = new short[][] {
				{ 0, 0, 1, 2 }, { 3, 3, 4, 5 }, {}, { 0, 0, 1, 2 },
				{ 3, 3, 4, 5 }, { 6, 6, 7, 8 },
				{ 9, 9, 10, 11, 12, 12, 13, 14, 15, 15, 16, 17 }, {},
				{ 18, 18, 19, 20, 21, 21, 22, 23 }, {}, {}, {},
				{ 3, 3, 4, 5 }, { 0, 0, 1, 2 } };
	}
}
