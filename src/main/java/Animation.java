/*
 * Loads and plays packed sprite animations. read parses one binary stream into flat tables, and
 * drawing walks from sequence to subframe to frame to draw commands to cell references to the
 * shared ImagePiece parts. A sequence is a run of two-short subframe records: the first short
 * holds a 10-bit frame index and a 5-bit duration in ticks, and the second holds four 4-bit
 * values. Callers keep the playback position as {subframe, tick}, which advanceCursor moves
 * forward and wraps. applySlotsAndDraw fills currentSlots before drawSubframe resolves each cell
 * through currentPart, so setParts must be called before anything is drawn.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Animation {
	/**
	 * Shared four-short result buffers for getFrameBox, one per box kind. Every Animation returns
	 * these same arrays, so a caller must copy a box before the next call of the same kind
	 * overwrites it.
	 */
	private static short[] boxOutB;
	private static short[] boxOutA;

	/**
	 * Part index chosen for each slot by the last applySlotsAndDraw. It starts equal to slotIds
	 * and is what currentPart returns.
	 */
	private short[] currentSlots;
	private short[] defaultSlots;

	static {
		Animation.boxOutB = new short[4];
		Animation.boxOutA = new short[4];
	}

	/**
	 * ImagePiece table shared by all animations, indexed by the ids in slotIds, slotVariantIds and
	 * currentSlots.
	 */
	private static ImagePiece[] parts;

	public static void setParts(final ImagePiece[] value) {
		Animation.parts = value;
	}

	public static ImagePiece[] getParts() {
		return Animation.parts;
	}

	public short slotCount;

	/**
	 * Base part id of each slot; a cell reference names its slot by this id in its high 16 bits.
	 */
	private short[] slotIds;

	private short[][] slotSpares;

	/**
	 * Per slot, the alternative part ids that variants 1, 2 and so on of a slot value select.
	 */
	private short[][] slotVariantIds;

	private short cellRefCount;

	private int[] cellRefs;

	private short frameCount;

	/**
	 * Two bytes per frame, read as unsigned: the frame's box index in boxesA, then its index in
	 * boxesB.
	 */
	private byte[] frameBoxIndices;

	private byte[] frameLengths;

	private short[] frameStart;

	private short drawCmdCount;

	/**
	 * Packed draw commands: bits 28-30 transform, bits 18-27 cell reference index, bits 9-17
	 * signed x offset, bits 0-8 signed y offset.
	 */
	private int[] drawCmds;

	public short seqCount;

	private byte[] seqTags;

	public byte[] seqFrameCounts;

	/**
	 * Start of each sequence in subframes, counted in shorts, so subframe n of sequence s begins
	 * at seqOffsets[s] + 2n.
	 */
	public short[] seqOffsets;

	private short subframeCount;

	public short[] subframes;

	private short boxCountA;

	private short boxCountB;

	private short[] boxesA;

	private short[] boxesB;

	private short transformCount;

	private byte[] transforms;

	/**
	 * Draws subframe pos[0] with the given slot values without moving the cursor; a null slots
	 * array falls back to the default slots.
	 */
	public void drawSeqWithSlots(final Graphics g, final int seq, final short[] pos, final int x, final int y,
			final boolean mirror, final short[] slots) {
		this.applySlotsAndDraw(g, seq, pos[0], x, y, mirror, slots);
	}

	/**
	 * Draws the current subframe with the default slots and then moves pos on by one tick, so
	 * calling this once per tick plays the sequence in a loop.
	 */
	public void drawSeqAdvance(final Graphics g, final int seq, final short[] pos, final int x, final int y,
			final boolean mirror) {
		this.applySlotsAndDraw(g, seq, pos[0], x, y, mirror, this.defaultSlots);
		this.advanceCursor((short) seq, pos);
	}

	public void applySlotsAndDraw(final Graphics g, final int seq, final int sub, final int x, final int y,
			final boolean mirror, final short[] slots) {
		final short[] useSlots = (slots == null) ? this.defaultSlots : slots;

		for (int i = 0; i < this.slotCount; i++) {
			// Each slot value packs a variant in its high byte and a state in its low byte. For
			// example, 0x0203 selects slotVariantIds[i][1] with state 3, while 0x0003 keeps the
			// base part.
			final int variant = useSlots[i] >> 8 & 0xff;
			final int slotState = useSlots[i] & 0xff;
			this.currentSlots[i] = ((variant == 0) ? this.slotIds[i] : this.slotVariantIds[i][variant - 1]);
			// The chosen part is updated from the slot's base part through copyRectsFrom with that
			// state before any drawing uses it.
			Animation.parts[this.currentSlots[i]].copyRectsFrom(Animation.parts[this.slotIds[i]], slotState);
		}
		this.drawSubframe(g, seq, sub, x, y, mirror);
	}

	public void drawSubframe(final Graphics g, final int seq, final int sub, final int x, final int y,
			final boolean mirror) {
		// The low 10 bits of the subframe's first short select the frame. Its commands start at
		// frameStart[frameIndex] and run for frameLengths[frameIndex] entries.
		final int frameIndex = this.subframes[this.seqOffsets[seq] + (sub << 1) + 0] >> 0 & 0x3ff;
		for (int i = 0; i < this.frameLengths[frameIndex]; i++) {
			final int cmdIndex = this.frameStart[frameIndex] + i;
			final int refIndex = this.drawCmds[cmdIndex] >> 18 & 0x3ff;
			int dx = this.drawCmds[cmdIndex] >> 9 & 0x1ff;
			int dy = this.drawCmds[cmdIndex] & 0x1ff;
			int transform = this.drawCmds[cmdIndex] >> 28 & 0x7;
			// sign-extend the 9-bit offsets
			if ((dx & 0x100) != 0x0) {
				// For example, dx = 0x1F0 (496) becomes -16 once the upper bits are set.
				dx |= 0xfffffe00;
			}
			if ((dy & 0x100) != 0x0) {
				dy |= 0xfffffe00;
			}
			// The high half names a slot by its base id and the low half names a frame inside that
			// part.
			final int partSetId = this.cellRefs[refIndex] >> 16 & 0xffff;
			final int partId = this.cellRefs[refIndex] & 0xffff;
			final ImagePiece part = this.currentPart(partSetId);
			if (mirror) {
				// map each transform to its horizontally mirrored counterpart
				transform = ((transform == 0) ? 4
						: ((transform == 4) ? 0
								: ((transform == 2) ? 5
										: ((transform == 5) ? 2
												: ((transform == 1) ? 6 : ((transform == 3) ? 7 : transform))))));
				// The offset is reflected so the piece ends where it used to start: dx 10 with
				// width 24 becomes -34. For transforms 6 and 7 after mapping, the frame height is
				// used as the horizontal extent.
				if (transform == 6 || transform == 7) {
					dx = -dx - part.getFrameHeight(partId);
				} else {
					dx = -dx - part.getFrameWidth(partId);
				}
			}
			part.drawFrame(g, partId, x + dx, y + dy, Graphics.LEFT|Graphics.TOP, transform);
		}
	}

	/**
	 * Finds the slot whose base id equals partSetId and returns its current part. If no slot
	 * matches, i reaches slotCount and the array access throws, so every cell reference must name
	 * an existing slot.
	 */
	private ImagePiece currentPart(final int partSetId) {
		int i = 0;
		while (i < this.slotCount && this.slotIds[i] != partSetId) {
			++i;
		}
		return Animation.parts[this.currentSlots[i]];
	}

	/**
	 * Creates the all-zero defaults lazily, meaning variant 0 and state 0 for every slot. It
	 * returns a fresh copy, so a caller can edit its own slot values without changing the
	 * defaults.
	 */
	public short[] copyDefaultSlots() {
		if (this.defaultSlots == null) {
			this.defaultSlots = new short[this.slotCount];
		}

		final short[] copy = new short[this.slotCount];
		System.arraycopy(this.defaultSlots, 0, copy, 0, this.slotCount);
		return copy;
	}

	/**
	 * Kind 1 reads the frame's boxesA entry and kind 2 its boxesB entry; any other kind returns
	 * null. The unsigned index is multiplied by four shorts, so index 3 starts at offset 12.
	 */
	public short[] getFrameBox(final byte kind, int seq, int sub) {
		final int frame = this.subframes[this.seqOffsets[seq] + (sub << 1) + 0] >> 0 & 0x3ff;
		boolean done = false;
		int offset;
		switch (kind) {
		case 1:
			offset = (this.frameBoxIndices[frame << 1] & 0xff) << 2;
			System.arraycopy(this.boxesA, offset, Animation.boxOutA, 0, 4);
			return Animation.boxOutA;
		case 2:
			offset = (this.frameBoxIndices[(frame << 1) + 1] & 0xff) << 2;
			System.arraycopy(this.boxesB, offset, Animation.boxOutB, 0, 4);
			return Animation.boxOutB;
		default:
			return null;
		}
	}

	/**
	 * True when any of the four nibbles in the subframe's second short is nonzero.
	 */
	public boolean hasExtra(final int seq, final int sub) {
		return this.subframes[this.seqOffsets[seq] + (sub << 1) + 1] != 0;
	}

	public int getLowNibble(final int seq, final int sub) {
		return this.subframes[this.seqOffsets[seq] + (sub << 1) + 1] & 0xf;
	}

	public int getNibble1(final int seq, final int sub) {
		return (this.subframes[this.seqOffsets[seq] + (sub << 1) + 1] & 0xf0) >> 4;
	}

	public int getNibble2(final int seq, final int sub) {
		return (this.subframes[this.seqOffsets[seq] + (sub << 1) + 1] & 0xf00) >> 8;
	}

	public int getHighNibble(final int seq, final int sub) {
		return (this.subframes[this.seqOffsets[seq] + (sub << 1) + 1] & 0xf000) >> 12;
	}

	/**
	 * Adds up the 5-bit durations (bits 10-14, so 0 to 31 ticks) of every subframe in the
	 * sequence.
	 */
	public int totalDuration(final int seq) {
		int sum = 0;
		for (int i = 0; i < this.seqFrameCounts[seq]; i++) {
			sum += (this.subframes[this.seqOffsets[seq] + (i << 1) + 0] >> 10 & 0x1f);
		}
		return sum;
	}

	/**
	 * Ticks played so far: the durations of the subframes before pos[0], plus the tick pos[1].
	 * With durations 3, 2 and 4 and pos {2, 1}, this gives 3 + 2 + 1 = 6.
	 */
	public int elapsedBefore(final int seq, final short[] pos) {
		int sum = 0;
		for (int i = 0; i < pos[0]; i++) {
			sum += (this.subframes[this.seqOffsets[seq] + (i << 1) + 0] >> 10 & 0x1f);
		}
		sum += pos[1];
		return sum;
	}

	/**
	 * With those same durations the total is 9, so this is true only at pos {2, 3}, the last tick
	 * before advanceCursor wraps.
	 */
	public boolean isLastStep(final int seq, final short[] pos) {
		final int total = this.totalDuration(seq);
		final int elapsed = this.elapsedBefore(seq, pos);
		return elapsed == total - 1;
	}

	public int getDuration(final int seq, final int sub) {
		return this.subframes[this.seqOffsets[seq] + (sub << 1) + 0] >> 10 & 0x1f;
	}

	/**
	 * Moves to the next subframe once the tick reaches that subframe's duration, and wraps to
	 * subframe 0 after the last one. A duration of 0 still lasts one tick, because the tick is
	 * already 1 when it is compared.
	 */
	public void advanceCursor(final short seq, final short[] pos) {
		++pos[1];
		if (pos[1] >= (this.subframes[this.seqOffsets[seq] + (pos[0] << 1) + 0] >> 10 & 0x1f)) {
			pos[1] = 0;
			++pos[0];

			if (pos[0] >= this.seqFrameCounts[seq]) {
				pos[0] = 0;
			}
		}
	}

	/**
	 * Reads the tables in a fixed order, each count directly before its table, so the stream must
	 * follow this layout exactly.
	 */
	public static Animation read(final DataInputStream stream) throws Exception {
		Animation anim = new Animation();

		anim.slotCount = stream.readShort();
		anim.slotIds = new short[anim.slotCount];
		anim.currentSlots = new short[anim.slotCount];
		anim.slotSpares = new short[anim.slotCount][];
		anim.slotVariantIds = new short[anim.slotCount][];
		for (int i = 0; i < anim.slotCount; i++) {
			anim.slotIds[i] = stream.readShort();
			anim.currentSlots[i] = anim.slotIds[i];
		}

		for (int i = 0; i < anim.slotCount; i++) {
			// Each slot's spare list has a short count, while the variant lists below use a byte
			// count.
			final short count = stream.readShort();
			anim.slotSpares[i] = new short[count];
			for (int j = 0; j < count; j++) {
				anim.slotSpares[i][j] = stream.readShort();
			}
		}

		for (int i = 0; i < anim.slotCount; i++) {
			final byte count = stream.readByte();
			anim.slotVariantIds[i] = new short[count];
			for (int j = 0; j < count; j++) {
				anim.slotVariantIds[i][j] = stream.readShort();
			}
		}

		anim.cellRefCount = stream.readShort();
		anim.cellRefs = new int[anim.cellRefCount];
		for (int i = 0; i < anim.cellRefCount; i++) {
			anim.cellRefs[i] = stream.readInt();
		}

		anim.frameCount = stream.readShort();
		anim.frameBoxIndices = new byte[anim.frameCount << 1];
		stream.readFully(anim.frameBoxIndices);
		anim.frameLengths = new byte[anim.frameCount];
		stream.readFully(anim.frameLengths);
		anim.frameStart = new short[anim.frameCount + 1];
		for (int i = 0; i < anim.frameStart.length; i++) {
			anim.frameStart[i] = stream.readShort();
		}

		anim.drawCmdCount = stream.readShort();
		anim.drawCmds = new int[anim.drawCmdCount];
		for (int i = 0; i < anim.drawCmdCount; i++) {
			anim.drawCmds[i] = stream.readInt();
		}

		anim.seqCount = stream.readShort();
		anim.seqTags = new byte[anim.seqCount];
		stream.readFully(anim.seqTags);
		anim.seqFrameCounts = new byte[anim.seqCount];
		stream.readFully(anim.seqFrameCounts);
		anim.seqOffsets = new short[anim.seqCount + 1];
		for (int i = 0; i < anim.seqOffsets.length; i++) {
			anim.seqOffsets[i] = stream.readShort();
		}

		anim.subframeCount = stream.readShort();
		// Two shorts per subframe record.
		anim.subframes = new short[anim.subframeCount << 1];
		for (int i = 0; i < anim.subframes.length; i++) {
			anim.subframes[i] = stream.readShort();
		}

		anim.boxCountA = stream.readShort();
		anim.boxCountB = stream.readShort();
		anim.boxesA = new short[anim.boxCountA << 2];
		anim.boxesB = new short[anim.boxCountB << 2];
		for (int i = 0; i < anim.boxesA.length; i++) {
			anim.boxesA[i] = stream.readShort();
		}
		for (int i = 0; i < anim.boxesB.length; i++) {
			anim.boxesB[i] = stream.readShort();
		}

		anim.transformCount = stream.readShort();
		// Five bytes per transform record.
		anim.transforms = new byte[anim.transformCount * 5];
		stream.readFully(anim.transforms);

		// Leaves defaultSlots non-null, so drawSeqAdvance and a null slots argument work right
		// after loading.
		anim.copyDefaultSlots();

		return anim;
	}

	/**
	 * Sets one bit for every base and variant part id in a bitset of 64-bit words; id 70 sets bit
	 * 6 of bits[1]. The caller must size bits to cover the largest id.
	 */
	public void markUsed(final long[] bits) {
		for (int i = 0; i < this.slotIds.length; i++) {
			bits[this.slotIds[i] / 64] |= 1L << this.slotIds[i] % 64;
			for (int j = 0; j < this.slotVariantIds[i].length; j++) {
				bits[this.slotVariantIds[i][j] / 64] |= 1L << this.slotVariantIds[i][j] % 64;
			}
		}
	}

	/**
	 * Drops the frame, command, timing and box tables but keeps the slot tables, seqOffsets and
	 * frameStart. Afterwards only slot-based calls such as markUsed and copyDefaultSlots still
	 * work, and drawing or timing calls reach null arrays.
	 */
	public void release() {
		this.cellRefs = null;
		this.frameBoxIndices = null;
		this.frameLengths = null;
		this.drawCmds = null;
		this.seqTags = null;
		this.seqFrameCounts = null;
		this.subframes = null;
		this.boxesA = null;
		this.boxesB = null;
		this.transforms = null;
	}
}
