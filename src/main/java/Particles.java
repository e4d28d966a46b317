/*
 * Simulates a fixed pool of drifting particles, each drawn by its own Effect. update revives dead
 * slots inside the spawn area at a cooldown-limited rate. It moves live particles, randomly nudges
 * their velocity and kills those that leave the clip rectangle. paint draws only live slots,
 * optionally shifted into camera space.
 */
import javax.microedition.lcdui.Graphics;

public class Particles {
	// === STATE ===
	private Effect[] mCells;
	/**
	 * Per particle: [0] alive flag, [1] x, [2] y, [3] x velocity, [4] y velocity, [5] ticks until
	 * the next velocity nudge.
	 */
	private short[][] mParticles;
	private int[] mAreaBounds;
	private int mSpawnBase;
	private int mMinDriftX;
	private int mMaxDriftX;
	private int mMinDriftY;
	private int mMaxDriftY;
	private int mClipBounds[];
	private int mBaseVelX;
	private int mBaseVelY;
	/**
	 * Shared by all slots. Once a spawn resets it above zero, any later dead slots in the same
	 * pass wait.
	 */
	private int mSpawnCooldown;

	// count particles drawn with sequence seq of animation anim, spawned inside area and dropped outside clip (both {left, top, right, bottom})
	public Particles(int count, short anim, short seq, int[] area, int[] clip, int spawnBase, int velX, int velY, int minDriftX, int maxDriftX, int minDriftY, int maxDriftY) {
		mCells = new Effect[count];
		mParticles = new short[count][6];
		for (int i = 0; i < count; i++) {
			mCells[i] = new Effect(anim, seq, 0);
		}
		mAreaBounds = area;
		mClipBounds = clip;
		mSpawnBase = spawnBase;
		mBaseVelX = velX;
		mBaseVelY = velY;
		mMinDriftX = minDriftX;
		mMaxDriftX = maxDriftX;
		mMinDriftY = minDriftY;
		mMaxDriftY = maxDriftY;
	}

	public void update() {
		for (int i = 0; i < mParticles.length; i++) {
			if (mParticles[i][0] == 0) {
				if (mSpawnCooldown <= 0) {
					// The cooldown is refilled before the spawn, so at most one particle is
					// revived per pass while mSpawnBase stays above the random offset.
					mSpawnCooldown = mSpawnBase + Util.randomRange(-1, 1);
					short[] pa = mParticles[i];
					pa[0] = 1;
					pa[1] = (short) Util.randomRange(mAreaBounds[0], mAreaBounds[2]);
					pa[2] = (short) Util.randomRange(mAreaBounds[1], mAreaBounds[3]);
					pa[3] = (short) (mBaseVelX + Util.randomRange(-2, 2));
					pa[4] = (short) (mBaseVelY + Util.randomRange(-2, 2));
					pa[5] = (short) Util.randomRange(1, 3);
				}
			} else {
				short[] pa = mParticles[i];
				pa[1] = (short) (pa[1] + pa[3]);
				pa[2] = (short) (pa[2] + pa[4]);
				// Every 1 to 3 ticks, a random drift is added to the velocity, so the change
				// accumulates rather than resetting to the base velocity.
				if (--pa[5] <= 0) {
					pa[5] = (short) Util.randomRange(1, 3);
					pa[3] = (short) (pa[3] + Util.randomRange(mMinDriftX, mMaxDriftX));
					pa[4] = (short) (pa[4] + Util.randomRange(mMinDriftY, mMaxDriftY));
				}
				// Killing the particle frees its slot for a later respawn.
				if (!Util.isInsideRect(pa[1], pa[2], mClipBounds[0], mClipBounds[1], mClipBounds[2], mClipBounds[3])) {
					pa[0] = 0;
				}
			}
		}
		if (mSpawnCooldown > 0) mSpawnCooldown--;
	}

	public void paint(Graphics g, boolean applyCamera) {
		for (int i = 0; i < mParticles.length; i++) {
			if (mParticles[i][0] > 0) {
				short px = mParticles[i][1];
				short py = mParticles[i][2];
				// Without this flag, coordinates are drawn as given, which suits callers already
				// working in screen space.
				if (applyCamera) {
					px -= Camera.getViewX();
					py -= Camera.getViewY();
				}
				mCells[i].draw(g, px, py, 0, false);
			}
		}
	}
}
