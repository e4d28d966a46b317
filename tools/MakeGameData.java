/*
 * Writes the default-package game's data files into <resources>/bin/:
 *   java tools/MakeGameData.java src/main/resources
 * ud, ur (GameUi), goods (GoodsLoader), map.bin (TileMap + all image pieces), anims (Engine: short nPieces,
 * short nAnims, Animation.read records in id order). Art is flat-colour placeholder. Also the ten silent
 * sounds of SoundNames.SOUND_FILES in <resources>/ (AMR-NB NO_DATA frames, 16-bit PCM WAV, empty MIDI track).
 *
 * ANIMATIONS (sequences are drawn facing left; dir 1/5/7 mirrors; L/U/D = dir 0-1 / 2 / 3)
 *  0,1,2 player Hero with knife / pistol / M4: Hero.setWeapon sets attrs[6] = weapon, so these ids are fixed.
 *        seqs per Hero.m_groupAnims: 0-4 idle L,U,D,UL,DL  5-7 walk  8-12 aim  13-17 attack (knife melee /
 *        gun shot)  18-21 reload L,U,D,UL  23-31 hurt v0,v1,v2 (L,U,D each)  32-34 escape grab
 *        35-37 counter attack  38-43 death  44-46 crate hold  47-49 push  50-52 pull  53-55 climb
 *        56-58 roll  71-75 pistol burst hold;  22, 59-70 unused (idle)
 *  3 Crate: 0            4 PressurePlate: 0            5 Critter: 0 idle 1 fly 2 hurt 3 death
 *  6 SlotMachine: 0 background, 1-6 buttons (1+2r idle, 2+2r pressed), 7-15 symbols 0-8, 16 title
 *  7 Grabber: 0-44 per Grabber.m_groupAnims, 45 appear   8 Enemy melee: 0-23 per Enemy.stateTable, 24 appear
 *  9 Teleporter: 0 idle 1-3 attack 4-12 hurt 13 death 14 death fx 15 appear 16 spin 17 spin fx (fx: shown once)
 *  10 Prop: 0   11 Camera zone: 0 (draws nothing)   12 Arena zone: 0 (draws nothing)
 *  13 effects Engine.m_effectsAnim: 0 fizzle, 1-2 wall hit, 3/4/5 target bubble low/high/mid (3 frames each),
 *     6 / 7 actor icon 0 "!" / 1 "?" (Actor.setIcon; drawn by Engine at the actor's head)
 *  14 respawn fx Engine.m_respawnAnim: 0-4 (shown once, then ~1 min blank: Effect never ends effects started with -1)
 *  15 GPS map painter: 0 map, 1 building A, 2 building B
 *  16 Enemy ranged (attack frame shoots): same seqs as 8
 * FRAME FLAGS (word 1): bits 12-15 event (1 melee, 2 shoot, 3 other event), 8-11 move step, 0-3 hurt variant
 *  given to the victim.  Boxes: kind 1 = footprint (collision, bullets), kind 2 = attack/muzzle box (facing
 *  left), its height is m_height.
 * PIECES (Engine.m_pieceCount = 19): 0 ground tiles (floor, wall, low), 1 buildings (house, tower), 2.. animation pieces.
 * MAP 0: 48 x 40 tiles of 16 px (768 x 640), tile set 0, build set 0. Walls (data 1) in tiles x,y:
 *  border (rows 0/39, columns 0/47); block A x10-13 y8-9; block B x30-31 y14-19; building A (64x48,
 *  anchor x36 y8) x36-39 y6-8;
 *  building B (32x64, anchor x6 y34) x6-7 y31-34; low obstacle (data 2, bullets pass) x20-27 y30.
 * GOODS: 0 medkit (+30..40 HP), 1 pistol clip (-2: 10), 2 M4 magazine (-1: 30), 3 key card (plate item),
 *  4 documents (no use, no throw), 5-13 junk, 14 pistol (unlocks weapon 1), 15 M4 (unlocks weapon 2).
 *  goodsEffects {type,min,max} (type -2/-1 ammo, else m_params index); goodsProperties {use, throw, stack, 0, icon}.
 * UI: 0/1 ammo icons, 2-4 hand icons, 0x100+d digits, 0x400+n big icons (0-3 portraits, 4-11 items),
 *  0x500+n small icons, 0x1xxxx components, 0x20000 main layout, 0x20100 dialog, 0x20200-0x20400 mode
 *  panels, 0x30000-0x30200 health, 0x40000 slot machine, 0x50000 GPS layout (index 0, offset 0),
 *  0x50100 GPS overlay (frame 0).
 */
import java.io.*;
import java.util.*;
import java.util.zip.*;

public class MakeGameData {
	// ---------------------------------------------------------------- output helpers
	static ByteArrayOutputStream bo;
	static DataOutputStream o;

	/**
	 * bo and o are shared. A writer must call end() before anything else calls begin(), or its
	 * bytes are lost.
	 */
	static void begin() { bo = new ByteArrayOutputStream(); o = new DataOutputStream(bo); }

	static byte[] end() { return bo.toByteArray(); }

	/**
	 * writeShort keeps the low 16 bits only, so 70000 is written as 4464.
	 */
	static void sh(int... v) throws IOException { for (int x : v) o.writeShort(x); }

	static void by(int... v) throws IOException { for (int x : v) o.writeByte(x); }

	// ---------------------------------------------------------------- PNG (8-bit indexed)
	static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		// The PNG CRC covers the chunk type and data, not the length.
		CRC32 c = new CRC32();
		c.update(type.getBytes("ISO-8859-1"));
		c.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) c.getValue());
	}

	/**
	 * An 8-bit indexed PNG. With clear0, palette entry 0 is fully transparent and the rest stay
	 * opaque.
	 */
	static byte[] png(int w, int h, int[] pal, boolean clear0, byte[] px) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		// The PNG signature.
		d.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		// Width and height are 4-byte big-endian, with only the low 16 bits set. Then depth 8,
		// colour type 3 (indexed), and no interlace.
		chunk(d, "IHDR", new byte[] { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 3, 0, 0, 0 });
		chunk(d, "PLTE", plte(pal));
		if (clear0) chunk(d, "tRNS", new byte[] { 0 });
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			// Filter type 0 (None) before each row.
			raw.write(0);
			raw.write(px, y * w, w);
		}
		// Deflater writes the zlib wrapper that IDAT requires.
		Deflater df = new Deflater(9);
		df.setInput(raw.toByteArray());
		df.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!df.finished()) z.write(buf, 0, df.deflate(buf));
		chunk(d, "IDAT", z.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return b.toByteArray();
	}

	/**
	 * Alpha bits are dropped: 3 bytes per entry, red first.
	 */
	static byte[] plte(int[] pal) {
		byte[] p = new byte[pal.length * 3];
		for (int i = 0; i < pal.length; i++) {
			p[i * 3] = (byte) (pal[i] >> 16);
			p[i * 3 + 1] = (byte) (pal[i] >> 8);
			p[i * 3 + 2] = (byte) pal[i];
		}
		return p;
	}

	/** Sheet of cells laid out left to right; cell {w, h, colour index >= 1}; border colour = pal[0]. */
	static byte[] sheet(int[][] cells, int[] pal, boolean border) throws IOException {
		// The sheet is as wide as all cells together and as tall as the tallest. Cells {16,28} and
		// {16,26} give 32 × 28. Pixels below a shorter cell keep index 0.
		int w = 0, h = 1;
		for (int[] c : cells) {
			w += c[0];
			h = Math.max(h, c[1]);
		}
		byte[] px = new byte[w * h];
		int x0 = 0;
		for (int[] c : cells) {
			for (int y = 0; y < c[1]; y++)
				for (int x = 0; x < c[0]; x++) {
					// Cells 2 px or less on a side get no outline.
					boolean edge = border && c[0] > 2 && c[1] > 2 && (x == 0 || y == 0 || x == c[0] - 1 || y == c[1] - 1);
					px[y * w + x0 + x] = (byte) (edge ? 0 : c[2]);
				}
			x0 += c[0];
		}
		return png(w, h, pal, false, px);
	}

	// ---------------------------------------------------------------- image pieces (ImagePiece records)
	static List<byte[]> pieces = new ArrayList<>();
	static List<int[][]> pieceCells = new ArrayList<>();

	/** colours: palette entries 1..n (entry 0 = dark outline); cells {w, h, colour 1..n}. */
	static int piece(int[] colours, int[]... cells) throws IOException {
		// Palette entry k + 1 is colours[k], so a cell's colour index n selects colours[n - 1].
		int[] pal = new int[colours.length + 1];
		pal[0] = 0x181818;
		System.arraycopy(colours, 0, pal, 1, colours.length);
		byte[] img = sheet(cells, pal, true);
		begin();
		by(0);
		// Piece record: a 0 byte, cell count, each cell's size, each cell's x and y on the sheet,
		// a 1 byte, the palette length in bytes, the palette, then the PNG length and bytes.
		sh(cells.length);
		for (int[] c : cells) sh(c[0], c[1]);
		int x = 0;
		for (int[] c : cells) {
			sh(x, 0);
			x += c[0];
		}
		by(1);
		sh(pal.length * 3);
		o.write(plte(pal));
		o.writeInt(img.length);
		o.write(img);
		pieces.add(end());
		pieceCells.add(cells);
		// The piece's index is its position in the order of creation.
		return pieces.size() - 1;
	}

	static int W(int p, int f) { return pieceCells.get(p)[f][0]; }

	static int H(int p, int f) { return pieceCells.get(p)[f][1]; }

	// ---------------------------------------------------------------- animations (Animation.read records)
	static final int[] NOBOX = { 0, 0, 0, 0 };

	/**
	 * EV(2) | MV(3) = 0x2300.
	 */
	static int EV(int n) { return n << 12; } // frame event: 1 melee, 2 shoot, 3 plain event

	static int MV(int n) { return n << 8; } // move step per tick

	/**
	 * Frames, cells and boxes are deduplicated, so repeated poses cost nothing.
	 */
	static class Anim {
		List<Integer> slots = new ArrayList<>(), cells = new ArrayList<>(), cmds = new ArrayList<>();
		List<String> boxA = new ArrayList<>(), boxB = new ArrayList<>(), frameKeys = new ArrayList<>();
		List<int[]> frames = new ArrayList<>(); // {boxA, boxB, firstCmd, nCmds}
		TreeMap<Integer, int[]> seqs = new TreeMap<>();

		static int idx(List<String> l, int[] b) {
			String k = Arrays.toString(b);
			if (!l.contains(k)) l.add(k);
			return l.indexOf(k);
		}

		/** A frame: boxes, then quadruples (piece, piece frame, dx, dy) of the top-left corners. */
		int pose(int[] a, int[] b, int... q) {
			String key = Arrays.toString(a) + Arrays.toString(b) + Arrays.toString(q);
			if (frameKeys.contains(key)) return frameKeys.indexOf(key);
			int first = cmds.size();
			for (int i = 0; i < q.length; i += 4) {
				if (!slots.contains(q[i])) slots.add(q[i]);
				// Cell key: piece index in the high half, cell number in the low half.
				int cell = (q[i] << 16) | q[i + 1];
				if (!cells.contains(cell)) cells.add(cell);
				// dx and dy are 9-bit two's complement, from -256 to 255; -8 is stored as 0x1F8.
				// The cell index gets the top 14 bits.
				cmds.add(cells.indexOf(cell) << 18 | (q[i + 2] & 0x1ff) << 9 | (q[i + 3] & 0x1ff));
			}
			// Frames point to their boxes by index into boxA and boxB.
			frames.add(new int[] { idx(boxA, a), idx(boxB, b), first, q.length / 4 });
			frameKeys.add(key);
			return frames.size() - 1;
		}

		/** A sequence: triples (frame, duration 1..31, flags). */
		void seq(int n, int... steps) { seqs.put(n, steps); }

		/**
		 * Missing sequence numbers up to the highest are filled with sequence fill's steps.
		 * Sequence fill must exist.
		 */
		byte[] bytes(int fill) throws IOException {
			begin();
			sh(slots.size());
			for (int s : slots) sh(s);
			for (int s : slots) sh(0);
			for (int s : slots) by(0);
			sh(cells.size());
			for (int c : cells) o.writeInt(c);
			sh(frames.size());
			for (int[] f : frames) by(f[0], f[1]);
			for (int[] f : frames) by(f[3]);
			for (int[] f : frames) sh(f[2]);
			sh(cmds.size()); // frameStart[nFrames]
			sh(cmds.size()); // nCmds
			for (int c : cmds) o.writeInt(c);
			// The player uses sequences up to 75, so 76 are written.
			int n = seqs.lastKey() + 1;
			sh(n);
			for (int i = 0; i < n; i++) by(0);
			for (int i = 0; i < n; i++) by(seqs.getOrDefault(i, seqs.get(fill)).length / 3);
			int off = 0;
			// Offsets count shorts, 2 per step. The table has n + 1 entries, and the last is the
			// total.
			for (int i = 0; i <= n; i++) {
				sh(off);
				if (i < n) off += seqs.getOrDefault(i, seqs.get(fill)).length / 3 * 2;
			}
			sh(off / 2);
			for (int i = 0; i < n; i++) {
				int[] s = seqs.getOrDefault(i, seqs.get(fill));
				// Step word: frame | duration << 10. The frame must be below 1024, and a duration
				// of 31 gives 31744, still a positive short.
				for (int j = 0; j < s.length; j += 3) sh(s[j] | s[j + 1] << 10, s[j + 2]);
			}
			sh(boxA.size(), boxB.size());
			for (List<String> l : List.of(boxA, boxB))
				for (String k : l)
					for (String v : k.replaceAll("[\\[\\] ]", "").split(",")) sh(Integer.parseInt(v));
			// Box values are written as shorts, 4 per box.
			sh(0);
			return end();
		}
	}

	// ---------------------------------------------------------------- actors
	static final int L = 0, U = 1, D = 2, UL = 3, DL = 4;
	static int DOT; // facing marker piece: 0 dot 4x4, 1 arm 8x3, 2 arm 3x8

	/** Body frame f of piece p standing on the origin, with a facing dot (and an arm when striking). */
	static int body(Anim a, int p, int f, int c, int[] A, int[] B, boolean arm) {
		int w = W(p, f), h = H(p, f);
		// The origin is at the feet: the body's top-left is (-w/2, -h).
		List<Integer> q = new ArrayList<>(List.of(p, f, -w / 2, -h));
		// No facing dot when the body faces up.
		if (c != U) q.addAll(List.of(DOT, 0, c == D ? -2 : -w / 2 + 1, -h + 3));
		if (arm) q.addAll(c == U ? List.of(DOT, 2, -1, -h - 8) : c == D ? List.of(DOT, 2, -1, 0)
				: List.of(DOT, 1, -w / 2 - 8, c == UL ? -h : c == DL ? -6 : -h / 2));
		return a.pose(A, B, q.stream().mapToInt(Integer::intValue).toArray());
	}

	/** Body piece cells: 0 stand, 1 walk, 2 hurt, 3 dead, 4 special (small/round), 5 alternate colour. */
	static int creaturePiece(int col, int w, int h) throws IOException {
		// The alternate colour halves each channel and keeps it at least 0x40: 0x4C8C3C becomes
		// 0x66465E. The mask stops bits from one channel shifting into the next.
		return piece(new int[] { col, 0xD03030, 0x606060, (col >> 1 & 0x7F7F7F) | 0x404040 }, new int[] { w, h, 1 },
				new int[] { w, h - 2, 1 }, new int[] { w, h, 2 }, new int[] { h, 10, 3 }, new int[] { w, w, 1 },
				new int[] { w, h, 4 });
	}

	static int[] foot(int w) { return new int[] { -w / 2, -8, w / 2, 4 }; }

	static int[] tall(int w, int h) { return new int[] { -w / 2, -h, w / 2, 0 }; }

	/** Melee reach (facing left) per direction class. */
	static int[] reach(int c, int w) {
		// Boxes are {x0, y0, x1, y1} and indexed by direction class L, U, D, UL, DL.
		int r = w / 2;
		return new int[][] { { -r - 22, -14, -r, 4 }, { -6, -34, 6, -8 }, { -6, 0, 6, 24 }, { -r - 18, -28, -r, -6 },
				{ -r - 18, -4, -r, 14 } }[c];
	}

	/** Muzzle box (facing left): bullets start at its centre x / bottom y, height = its height. */
	static int[] muzzle(int c, int w) {
		int r = w / 2;
		return new int[][] { { -r - 12, -16, -r - 4, 0 }, { -2, -28, 2, -12 }, { -2, -8, 2, 8 },
				{ -r - 10, -26, -r - 2, -10 }, { -r - 10, -10, -r - 2, 6 } }[c];
	}

	/** Enemy-like sequences for the direction triple starting at seq n. kind: see below. */
	static void creatureSeqs(Anim a, int n, int p, int w, int h, String kind, int attackFlag, int hurtVariant) {
		int[] A = foot(w), B = tall(w, h);
		// Fills sequences n, n + 1 and n + 2 for L, U and D.
		for (int c = 0; c < 3; c++) {
			int st = body(a, p, 0, c, A, B, false), wk = body(a, p, 1, c, A, tall(w, h - 2), false);
			int hu = body(a, p, 2, c, A, B, false), de = body(a, p, 3, c, A, tall(h, 10), false);
			int at = body(a, p, 0, c, A, attackFlag == 2 ? muzzle(c, w) : reach(c, w), true);
			int al = body(a, p, 5, c, A, B, false), aw = body(a, p, 5, c, A, tall(w, h), true);
			int[] s;
			switch (kind) {
			case "idle": s = new int[] { st, 10, 0 }; break;
			case "walk": s = new int[] { wk, 3, MV(3), st, 3, MV(3), wk, 3, MV(3), st, 3, MV(3) }; break;
			case "attack": s = new int[] { st, 3, 0, at, 2, EV(attackFlag) | hurtVariant, st, 4, 0 }; break;
			case "grab": s = new int[] { wk, 2, MV(3), at, 2, EV(1) | MV(2), at, 3, 0 }; break;
			case "hold": s = new int[] { at, 6, 0, at, 2, EV(1) | hurtVariant, at, 6, 0 }; break;
			case "thrown": s = new int[] { hu, 2, MV(4), hu, 2, MV(4), hu, 2, MV(4) }; break;
			case "hurt": s = new int[] { hu, 2, MV(3), hu, 2, MV(1) }; break;
			case "death": s = new int[] { hu, 3, MV(2), de, 3, 0, de, 6, 0 }; break;
			case "rise": s = new int[] { de, 4, 0, hu, 4, 0, al, 4, 0 }; break;
			case "risen": s = new int[] { al, 3, MV(3), al, 3, MV(3) }; break;
			case "risenAttack": s = new int[] { al, 3, 0, aw, 2, EV(1), al, 4, 0 }; break;
			default: throw new IllegalArgumentException(kind);
			}
			a.seq(n + c, s);
		}
	}

	/**
	 * Effect steps (frame, duration pairs) followed by 30 invisible steps of 31 ticks: Effect instances started with
	 * survive count -1 (respawn fx, Teleporter fx) never end, so they show once and then stay blank for about a minute.
	 */
	static int[] once(Anim a, int... fd) {
		// Flags stay 0 in every step.
		int[] s = new int[(fd.length / 2 + 30) * 3];
		for (int i = 0; i < fd.length / 2; i++) { s[i * 3] = fd[i * 2]; s[i * 3 + 1] = fd[i * 2 + 1]; }
		// The blank frame has no draw commands; 30 steps of 31 ticks make 930 ticks.
		for (int i = fd.length / 2; i < s.length / 3; i++) { s[i * 3] = a.pose(NOBOX, NOBOX); s[i * 3 + 1] = 31; }
		return s;
	}

	/** Small square body (appearing). */
	static int appear(Anim a, int p, int w, int h) {
		// Cell 4, the w × w square.
		return a.pose(foot(w), tall(w, w), p, 4, -w / 2, -w);
	}

	// ---------------------------------------------------------------- colours
	static final int FLOOR = 0x5A6B3C, WALL = 0x6E5A46, LOW = 0x3C5A78, HOUSE = 0x8C3C32, TOWER = 0x7D7D8C;

	static List<byte[]> anims = new ArrayList<>();

	static void buildAnims() throws IOException {
		// DOT must exist before any body() call. Pieces 0 and 1 are made first in main, so DOT is
		// 2.
		DOT = piece(new int[] { 0x202020 }, new int[] { 4, 4, 1 }, new int[] { 8, 3, 1 }, new int[] { 3, 8, 1 });
		int body = piece(new int[] { 0x3070E0, 0xD03030, 0x203870 }, new int[] { 16, 28, 1 }, new int[] { 16, 26, 1 },
				new int[] { 16, 28, 2 }, new int[] { 28, 10, 3 }, new int[] { 16, 16, 1 });
		// Each weapon has cell 0 horizontal and cell 1 vertical, with ww its horizontal length:
		// 10, 8 or 16.
		int[] weapons = { piece(new int[] { 0xC8C8C8 }, new int[] { 10, 3, 1 }, new int[] { 3, 10, 1 }),
				piece(new int[] { 0x505050 }, new int[] { 8, 4, 1 }, new int[] { 4, 8, 1 }),
				piece(new int[] { 0x282828 }, new int[] { 16, 4, 1 }, new int[] { 4, 16, 1 }) };
		// ---- 0, 1, 2: player with knife, pistol, M4
		for (int wpn = 0; wpn < 3; wpn++) {
			Anim a = new Anim();
			int wp = weapons[wpn], ww = W(wp, 0);
			int[] A = { -8, -6, 8, 2 }, B = { -8, -28, 8, 0 };
			int[] st = new int[5], wk = new int[5], hit = new int[5], aim = new int[5], hu = new int[5];
			for (int c = 0; c < 5; c++) {
				// weapon placement per direction class: normal and extended
				int[][] wpos = { { -8 - ww + 2, -16, -8 - ww - 4, -16 }, { 3, -28 - ww + 4, 3, -28 - ww }, { -5, -12, -5, -6 },
						{ -8 - ww + 2, -24, -8 - ww - 3, -27 }, { -8 - ww + 2, -8, -8 - ww - 3, -5 } };
				// The vertical weapon cell is used facing up or down.
				int wf = (c == U || c == D) ? 1 : 0;
				// The knife's attack frame carries a melee reach box; the guns carry a muzzle box.
				int[] box = wpn == 0 ? reach(c, 16) : muzzle(c, 16);
				int[] wz = wpos[c];
				st[c] = a.pose(A, B, body, 0, -8, -28, wp, wf, wz[0], wz[1]);
				wk[c] = a.pose(A, B, body, 1, -8, -26, wp, wf, wz[0], wz[1] + 2);
				hit[c] = a.pose(A, box, body, 0, -8, -28, wp, wf, wz[2], wz[3]); // weapon out, attack / muzzle box
				aim[c] = a.pose(A, B, body, 0, -8, -28, wp, wf, wz[2], wz[3]);
				hu[c] = a.pose(A, B, body, 2, -8, -28, wp, wf, wz[0], wz[1]);
			}
			// Lying and rolling frames have no weapon.
			int dead = a.pose(A, tall(28, 10), body, 3, -14, -10), roll = a.pose(A, tall(16, 16), body, 4, -8, -16);
			int rel = a.pose(A, B, body, 0, -8, -28, wp, 1, -2, -24);
			int[] five = { L, U, D, UL, DL }, three = { L, U, D };
			// Idle, aim, attack and burst come in five directions; reload comes in the first four
			// only.
			for (int i = 0; i < 5; i++) {
				int c = five[i];
				a.seq(0 + i, st[c], 10, 0);
				a.seq(8 + i, aim[c], 10, 0);
				// The M4 shoots on its first tick and repeats every 2 ticks.
				a.seq(13 + i, wpn == 0 ? new int[] { st[c], 1, 0, hit[c], 2, EV(1) | MV(2), st[c], 2, 0 }
						: wpn == 1 ? new int[] { aim[c], 1, 0, hit[c], 2, EV(2), aim[c], 3, 0 }
								: new int[] { hit[c], 1, EV(2), aim[c], 1, 0 });
				a.seq(71 + i, aim[c], 2, 0, aim[c], 2, EV(3), aim[c], 2, 0);
				if (i < 4) a.seq(18 + i, rel, 6, 0, st[c], 6, 0);
			}
			// The rest come in three directions.
			for (int i = 0; i < 3; i++) {
				int c = three[i];
				a.seq(5 + i, wk[c], 3, MV(5), st[c], 3, MV(5), wk[c], 3, MV(5), st[c], 3, MV(5));
				a.seq(23 + i, hu[c], 2, MV(3), hu[c], 2, MV(1));
				a.seq(26 + i, hu[c], 2, 0, hu[c], 2, 0); // grabbed: no knock-back
				a.seq(29 + i, hu[c], 2, MV(3), hu[c], 2, MV(1));
				a.seq(32 + i, st[c], 2, 0, aim[c], 2, EV(3), st[c], 2, 0);
				// The same step array is shared, not copied; it is never changed afterwards.
				a.seq(35 + i, a.seqs.get(13 + i));
				a.seq(38 + i, hu[c], 3, MV(2), dead, 4, 0, dead, 8, 0);
				a.seq(41 + i, a.seqs.get(38 + i));
				a.seq(44 + i, aim[c], 10, 0);
				a.seq(47 + i, aim[c], 3, 0, st[c], 3, 0);
				a.seq(50 + i, st[c], 3, 0, aim[c], 3, 0);
				// The climb's 15-pixel move comes in a single tick.
				a.seq(53 + i, st[c], 2, 0, st[c], 1, MV(15), st[c], 2, 0);
				a.seq(56 + i, roll, 2, MV(8), roll, 2, MV(8), roll, 2, MV(8), roll, 2, MV(8));
			}
			// Unset sequences 22 and 59-70 get sequence 0's steps.
			anims.add(a.bytes(0));
		}
		// ---- 3 crate, 4 pressure plate
		Anim a = new Anim();
		int p = piece(new int[] { 0xA0783C }, new int[] { 32, 30, 1 });
		a.seq(0, a.pose(new int[] { -16, -14, 16, 6 }, new int[] { -16, -24, 16, 0 }, p, 0, -16, -24), 10, 0);
		anims.add(a.bytes(0));
		a = new Anim();
		p = piece(new int[] { 0x909090 }, new int[] { 32, 20, 1 });
		a.seq(0, a.pose(NOBOX, NOBOX, p, 0, -16, -10), 10, 0);
		anims.add(a.bytes(0));
		// ---- 5 critter
		a = new Anim();
		p = piece(new int[] { 0xE0E0A0, 0xD03030, 0x606060 }, new int[] { 12, 10, 1 }, new int[] { 16, 8, 1 },
				new int[] { 12, 10, 2 }, new int[] { 12, 5, 3 });
		int[] cf = { -6, -4, 6, 2 };
		int f0 = a.pose(cf, tall(12, 10), p, 0, -6, -10), f1 = a.pose(cf, tall(16, 8), p, 1, -8, -8);
		int f2 = a.pose(cf, tall(12, 10), p, 2, -6, -10), f3 = a.pose(cf, tall(12, 5), p, 3, -6, -5);
		a.seq(0, f0, 8, 0, f1, 2, 0);
		a.seq(1, f1, 2, MV(4), f0, 2, MV(4));
		a.seq(2, f2, 2, 0, f2, 2, 0);
		a.seq(3, f2, 3, 0, f3, 6, 0);
		anims.add(a.bytes(0));
		// ---- 6 slot machine
		a = new Anim();
		// Palette entries 1-9 are the symbols; cell colour n is cols[n - 1], so the background's
		// colour 10 is 0x302040.
		int[] sym = { 0xE03030, 0x30C030, 0x3050E0, 0xE0E030, 0xE030E0, 0x30E0E0, 0xF08020, 0xFFFFFF, 0x804020 };
		int[] cols = new int[14];
		System.arraycopy(sym, 0, cols, 0, 9);
		cols[9] = 0x302040; cols[10] = 0x607080; cols[11] = 0xC0C0C0; cols[12] = 0x50A050; cols[13] = 0x8050C0;
		int[][] cells = new int[13][];
		cells[0] = new int[] { 240, 320, 10 };
		cells[1] = new int[] { 40, 24, 11 };
		cells[2] = new int[] { 40, 24, 13 };
		cells[3] = new int[] { 200, 40, 14 };
		for (int i = 0; i < 9; i++) cells[4 + i] = new int[] { 32, 32, i + 1 };
		p = piece(cols, cells);
		// Offsets of half the cell size centre each cell on the origin; 240 × 320 gives (-120,
		// -160).
		a.seq(0, a.pose(NOBOX, NOBOX, p, 0, -120, -160), 10, 0);
		for (int r = 0; r < 3; r++) {
			a.seq(1 + 2 * r, a.pose(NOBOX, NOBOX, p, 1, -20, -12), 10, 0);
			a.seq(2 + 2 * r, a.pose(NOBOX, NOBOX, p, 2, -20, -12), 10, 0);
		}
		for (int i = 0; i < 9; i++) a.seq(7 + i, a.pose(NOBOX, NOBOX, p, 4 + i, -16, -16), 10, 0);
		a.seq(16, a.pose(NOBOX, NOBOX, p, 3, -100, -20), 10, 0);
		anims.add(a.bytes(0));
		// ---- 7 Grabber
		a = new Anim();
		p = creaturePiece(0x4C8C3C, 22, 30);
		String[] grabberSeqs = { "idle", "walk", "attack", "grab", "hold", "thrown", "hurt", "hurt", "hurt", "death", "death",
				"rise", "risen", "risenAttack", "death" };
		// 15 kinds × 3 directions fill 0-44; only the hold sequences (t = 4) give hurt variant 1.
		for (int t = 0; t < grabberSeqs.length; t++) creatureSeqs(a, 3 * t, p, 22, 30, grabberSeqs[t], 1, t == 4 ? 1 : 0);
		// A sequence's first step holds its frame index.
		a.seq(45, appear(a, p, 22, 30), 3, 0, a.seqs.get(0)[0], 3, 0);
		anims.add(a.bytes(0));
		// ---- 8 Enemy melee, 16 Enemy ranged (added at the end)
		int ep = creaturePiece(0xB08030, 20, 30);
		byte[] ranged = null;
		// The same piece serves both enemies; only the attack event (1 melee, 2 shoot) differs.
		for (int flag = 1; flag <= 2; flag++) {
			a = new Anim();
			String[] en = { "idle", "walk", "attack", "hurt", "hurt", "hurt", "death", "death" };
			for (int t = 0; t < en.length; t++) creatureSeqs(a, 3 * t, ep, 20, 30, en[t], flag, 0);
			a.seq(24, appear(a, ep, 20, 30), 3, 0, a.seqs.get(0)[0], 3, 0);
			// Ranged is kept aside so that it can be added last as id 16, keeping the ids in
			// order.
			if (flag == 1) anims.add(a.bytes(0)); else ranged = a.bytes(0);
		}
		// ---- 9 Teleporter
		a = new Anim();
		p = creaturePiece(0x9040B0, 24, 34);
		a.seq(0, body(a, p, 0, L, foot(24), tall(24, 34), false), 12, 0, body(a, p, 5, L, foot(24), tall(24, 34), false), 12, 0);
		// Fills 1-3; the hurt kinds below fill 4-12.
		creatureSeqs(a, 1, p, 24, 34, "attack", 1, 0);
		for (int v = 0; v < 3; v++) creatureSeqs(a, 4 + 3 * v, p, 24, 34, "hurt", 1, 0);
		creatureSeqs(a, 13, p, 24, 34, "death", 1, 0); // 13 = death (L); 14, 15 overwritten below
		int fx = piece(new int[] { 0xB070D0 }, new int[] { 8, 8, 1 }, new int[] { 14, 14, 1 }, new int[] { 20, 20, 1 });
		int s0 = a.pose(NOBOX, NOBOX, fx, 0, -4, -4), s1 = a.pose(NOBOX, NOBOX, fx, 1, -7, -7), s2 = a.pose(NOBOX, NOBOX, fx, 2, -10, -10);
		a.seq(14, once(a, s0, 3, s1, 3, s2, 3));
		int ap = appear(a, p, 24, 34), full = a.seqs.get(0)[0];
		a.seq(15, ap, 2, 0, full, 2, 0, ap, 2, 0, full, 2, 0);
		int spin = a.pose(foot(24), tall(24, 24), p, 4, -12, -24);
		a.seq(16, spin, 2, 0, ap, 2, 0, spin, 2, 0, ap, 2, 0, spin, 2, 0, ap, 2, 0);
		a.seq(17, once(a, s2, 2, s1, 2, s0, 2));
		anims.add(a.bytes(0));
		// ---- 10 Prop (barrel)
		a = new Anim();
		p = piece(new int[] { 0x607040 }, new int[] { 20, 24, 1 });
		a.seq(0, a.pose(new int[] { -10, -6, 10, 4 }, tall(20, 22), p, 0, -10, -22), 10, 0);
		anims.add(a.bytes(0));
		// ---- 11 Camera zone, 12 Arena zone: nothing drawn
		for (int i = 0; i < 2; i++) {
			a = new Anim();
			a.slots.add(DOT);
			a.frames.add(new int[] { Anim.idx(a.boxA, NOBOX), Anim.idx(a.boxB, NOBOX), 0, 0 });
			a.seq(0, 0, 10, 0);
			anims.add(a.bytes(0));
		}
		// ---- 13 effects sprite
		a = new Anim();
		p = piece(new int[] { 0xFFE040, 0xFF9020, 0xE03030, 0x30D030, 0x40D0E0 },
				new int[] { 4, 4, 1 }, new int[] { 6, 6, 1 }, new int[] { 8, 8, 1 }, new int[] { 6, 2, 2 }, new int[] { 2, 6, 2 },
				new int[] { 10, 10, 3 }, new int[] { 8, 8, 3 }, new int[] { 10, 10, 4 }, new int[] { 8, 8, 4 },
				new int[] { 10, 10, 1 }, new int[] { 8, 8, 1 }, new int[] { 12, 16, 1 }, new int[] { 12, 16, 5 });
		int[] e = new int[11];
		// Cells 0-10 centred on the origin; cells 11 and 12 are placed by hand below.
		for (int i = 0; i < 11; i++) e[i] = a.pose(NOBOX, NOBOX, p, i, -W(p, i) / 2, -H(p, i) / 2);
		a.seq(0, e[0], 1, 0, e[1], 1, 0, e[2], 1, 0);
		a.seq(1, e[3], 1, 0, e[4], 1, 0, e[2], 1, 0);
		a.seq(2, e[4], 1, 0, e[3], 1, 0, e[1], 1, 0);
		a.seq(3, e[5], 2, 0, e[6], 2, 0, e[5], 2, 0);
		a.seq(4, e[7], 2, 0, e[8], 2, 0, e[7], 2, 0);
		a.seq(5, e[9], 2, 0, e[10], 2, 0, e[9], 2, 0);
		a.seq(6, a.pose(NOBOX, NOBOX, p, 11, -6, -16, DOT, 2, -1, -14), 10, 0); // icon 0 "!" (Engine draws seq 6 + icon)
		a.seq(7, a.pose(NOBOX, NOBOX, p, 12, -6, -16, DOT, 0, -2, -12), 10, 0); // icon 1 "?"
		anims.add(a.bytes(0));
		// ---- 14 respawn effect
		a = new Anim();
		p = piece(new int[] { 0xE0E0E0 }, new int[] { 6, 6, 1 }, new int[] { 12, 12, 1 }, new int[] { 18, 18, 1 });
		int[] r = new int[3];
		for (int i = 0; i < 3; i++) r[i] = a.pose(NOBOX, NOBOX, p, i, -W(p, i) / 2, -H(p, i) / 2 - 12);
		// Sequence i rotates the three sizes from i % 3 with 2 + i ticks each. Sequence 4 shows
		// cells 1, 2, 0 for 6 ticks each.
		for (int i = 0; i < 5; i++) a.seq(i, once(a, r[i % 3], 2 + i, r[(i + 1) % 3], 2 + i, r[(i + 2) % 3], 2 + i));
		anims.add(a.bytes(0));
		// ---- 15 GPS map painter
		a = new Anim();
		p = piece(new int[] { 0x204020, HOUSE, TOWER }, new int[] { 192, 160, 1 }, new int[] { 16, 12, 2 }, new int[] { 8, 16, 3 });
		for (int i = 0; i < 3; i++) a.seq(i, a.pose(NOBOX, NOBOX, p, i, -W(p, i) / 2, -H(p, i) / 2), 10, 0);
		anims.add(a.bytes(0));
		// 17 animations, with ids 0-16 in order.
		anims.add(ranged);
	}

	// ---------------------------------------------------------------- map.bin
	static final int MW = 48, MH = 40;

	static byte[] map() throws IOException {
		// Three layers of MW × MH bytes, row-major: ground tile, building (-1 for none), collision
		// data.
		byte[] g = new byte[MW * MH], b = new byte[MW * MH], d = new byte[MW * MH];
		Arrays.fill(b, (byte) -1);
		// Wall rectangles are {x0, y0, x1, y1}, inclusive.
		int[][] walls = { { 0, 0, 47, 0 }, { 0, 39, 47, 39 }, { 0, 0, 0, 39 }, { 47, 0, 47, 39 }, { 10, 8, 13, 9 },
				{ 30, 14, 31, 19 }, { 36, 6, 39, 8 }, { 6, 31, 7, 34 } };
		for (int[] w : walls)
			for (int y = w[1]; y <= w[3]; y++)
				for (int x = w[0]; x <= w[2]; x++) g[y * MW + x] = d[y * MW + x] = 1;
		for (int x = 20; x <= 27; x++) g[30 * MW + x] = d[30 * MW + x] = 2;
		// Building A's anchor at x36 y8 is index 8 × 48 + 36 = 420.
		b[8 * MW + 36] = 0;
		b[34 * MW + 6] = 1;
		begin();
		by(MW, MH, 16, 16, 0, 0);
		o.write(g);
		o.write(b);
		o.write(d);
		byte[] mapData = end();
		begin();
		by(1);
		sh(0, 0); // ground piece 0, no neighbours
		by(3, 0, 0, 0, 1, 0, 2); // sprite refs {piece, frame}
		by(3, 0, 0, 1, 0, 2, 0); // tile refs {sprite ref, transform}
		byte[] tiles = end();
		begin();
		by(1);
		sh(1, 0); // building piece 1
		by(2, 1, 0, 1, 1); // refs {piece, frame}
		by(2, 1, 0, 0, 0, -32, 1, 1, 0, 0, -48); // frames: {ref, transform, dx, dy}
		byte[] builds = end();
		begin();
		by(0);
		o.writeInt(0);
		// Each block is a 1 byte, a 0 int, its length and its bytes.
		for (byte[] blk : List.of(mapData, tiles, builds)) {
			by(1);
			o.writeInt(0);
			o.writeInt(blk.length);
			o.write(blk);
		}
		int off = 0;
		// pieces.size() + 1 offsets, with the last one the total. Pieces of 100 and 200 bytes give
		// 0, 100, 300.
		for (int i = 0; i <= pieces.size(); i++) {
			o.writeInt(off);
			if (i < pieces.size()) off += pieces.get(i).length;
		}
		for (byte[] pc : pieces) o.write(pc);
		return end();
	}

	// ---------------------------------------------------------------- goods
	static byte[] goods() throws IOException {
		String[][] items = { // name, description
				{ "Аптечка", "Восстанавливает 30-40 единиц здоровья." }, { "Патроны 9мм", "Обойма для пистолета: 10 патронов." },
				{ "Патроны 5.56", "Магазин для M4: 30 патронов." }, { "Ключ-карта", "Используйте, стоя на плите у двери." },
				{ "Документы", "Секретные документы. Их нельзя использовать или выбросить." } };
		int[][] effects = { { 4, 30, 41 }, { -2, 10, 11 }, { -1, 30, 31 }, {}, {} };
		int[][] props = { { 1, 1, 5, 0, 4 }, { 1, 1, 20, 0, 5 }, { 1, 1, 20, 0, 6 }, { 1, 0, 1, 0, 7 }, { 0, 0, 1, 0, 8 } };
		String[] names = new String[16], descs = new String[16];
		int[][] A = new int[16][], B = new int[16][];
		for (int i = 0; i < 16; i++) {
			// k: items 0-4 keep their index, 5-13 are junk (-1), and 14 and 15 are the weapons.
			int k = i < 5 ? i : i < 14 ? -1 : i;
			names[i] = k >= 0 && k < 5 ? items[k][0] : k == 14 ? "Пистолет" : k == 15 ? "Автомат M4" : "Хлам";
			descs[i] = k >= 0 && k < 5 ? items[k][1] : k == 14 ? "Пистолет. # - сменить оружие." : k == 15 ? "Автомат M4. # - сменить оружие." : "Ненужная вещь.";
			A[i] = k >= 0 && k < 5 ? effects[k] : new int[0];
			// Weapon icons are k - 4: 10 and 11.
			B[i] = k >= 0 && k < 5 ? props[k] : k >= 14 ? new int[] { 0, 0, 1, 0, k - 4 } : new int[] { 0, 1, 5, 0, 9 };
		}
		begin();
		o.writeUTF("goods");
		by(0);
		o.writeUTF("names");
		o.writeUTF("item name");
		by(1);
		// A table: 16 rows, then each row's entry count, then a 0 short, then the values.
		sh(16);
		for (int i = 0; i < 16; i++) sh(1);
		sh(0);
		for (String s : names) o.writeUTF(s);
		for (int t = 0; t < 2; t++) {
			int[][] tab = t == 0 ? A : B;
			int f = t == 0 ? 3 : 5;
			o.writeUTF(t == 0 ? "effects" : "properties");
			o.writeUTF(t == 0 ? "{type, min, max}: -2 pistol ammo, -1 M4 ammo, n m_params[n]" : "{use, throw, stack, 0, icon}");
			by(f);
			sh(16);
			// Items without an effect have 0 entries.
			for (int[] x : tab) sh(x.length / f);
			sh(0);
			for (int[] x : tab) sh(x);
		}
		o.writeUTF("descriptions");
		o.writeUTF("item description");
		by(1);
		sh(16);
		for (int i = 0; i < 16; i++) sh(1);
		sh(0);
		for (String s : descs) o.writeUTF(s);
		return end();
	}

	// ---------------------------------------------------------------- ud / ur
	static List<short[]> subs = new ArrayList<>();
	static TreeMap<Integer, List<Integer>> frames = new TreeMap<>();
	static List<byte[]> images = new ArrayList<>();
	static int cur;

	/**
	 * Regions are deduplicated by value; the returned index is what frames refer to.
	 */
	static int sub(int... s) {
		for (int i = 0; i < subs.size(); i++) {
			short[] x = subs.get(i);
			boolean eq = x.length == s.length;
			for (int j = 0; eq && j < s.length; j++) eq = x[j] == s[j];
			if (eq) return i;
		}
		short[] x = new short[s.length];
		for (int j = 0; j < s.length; j++) x[j] = (short) s[j];
		subs.add(x);
		return subs.size() - 1;
	}

	/**
	 * Keys are id << 16 | state << 8 | frame, so 0x30105 is id 3, state 1, frame 5. State and
	 * frame must each stay below 256.
	 */
	static void F(int id) { frames.put(cur = id, new ArrayList<>()); }

	/** Static image region (img, sx, sy, w, h) centred at (x, y) from the screen centre. */
	static void S(int img, int sx, int sy, int w, int h, int x, int y) { frames.get(cur).addAll(List.of(sub(img, sx, sy, w, h), x, y)); }

	/** Layout rectangle w x h centred at (x, y) from the screen centre. */
	static void R(int w, int h, int x, int y) { frames.get(cur).addAll(List.of(sub(-1, 0, 0, 0, w, h), x, y)); }

	/**
	 * One w × h cell per colour, side by side. Palette entry 0 is black and opaque.
	 */
	static int image(int w, int h, int... cols) throws IOException {
		int[][] cells = new int[cols.length][];
		for (int i = 0; i < cols.length; i++) cells[i] = new int[] { w, h, i + 1 };
		int[] pal = new int[cols.length + 1];
		System.arraycopy(cols, 0, pal, 1, cols.length);
		images.add(sheet(cells, pal, false));
		return images.size() - 1;
	}

	static final int[] ICON_COLS = { 0xE0A080, 0x80A0E0, 0xA0E080, 0xE080C0, 0xE04040, 0xE0C040, 0xC08030, 0x40C0E0,
			0xF0F0F0, 0x807060, 0x505050, 0x282828 };

	static void ui() throws IOException {
		int hud = image(240, 28, 0x404858), panel = image(200, 140, 0x283040), panel2 = image(220, 120, 0x204048);
		int cell = image(32, 32, 0x505868), hil = image(160, 34, 0xE0C040), ammo = image(3, 7, 0xE0C040);
		int hands = image(18, 18, 0xC8C8C8, 0x505050, 0x282828);
		int big = image(40, 40, ICON_COLS), small = image(24, 24, ICON_COLS);
		int[] health = { image(20, 20, 0x30C030), image(20, 20, 0xE0C030), image(20, 20, 0xE03030) };
		// Eleven 3 × 5 glyphs, read row by row.
		String[] font = { "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
				"111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111", "000000111000000" };
		byte[] px = new byte[44 * 5];
		// Glyphs sit 4 px apart in a 44 × 5 image. Entry 0 is transparent.
		for (int d = 0; d < 11; d++)
			for (int i = 0; i < 15; i++) px[(i / 3) * 44 + d * 4 + i % 3] = (byte) (font[d].charAt(i) - '0');
		images.add(png(44, 5, new int[] { 0, 0xFFFFFF }, true, px));
		int digits = images.size() - 1;
		px = new byte[196 * 164];
		for (int y = 0; y < 164; y++)
			for (int x = 0; x < 196; x++) px[y * 196 + x] = (byte) (x < 2 || y < 2 || x > 193 || y > 161 ? 1 : 0);
		// A 2 px border in entry 1; the inside is transparent.
		images.add(png(196, 164, new int[] { 0, 0xC0E0C0 }, true, px));
		int gpsFrame = images.size() - 1;
		// id 0: icons
		F(0x000); S(ammo, 0, 0, 3, 7, 0, 0);
		// The second ammo icon is a 2 × 5 crop of the same image.
		F(0x001); S(ammo, 0, 0, 2, 5, 0, 0);
		for (int i = 0; i < 3; i++) { F(2 + i); S(hands, 18 * i, 0, 18, 18, 0, 0); }
		for (int d = 0; d <= 10; d++) { F(0x100 + d); S(digits, d * 4, 0, 4, 5, 2, 2); }
		for (int i = 0; i < 12; i++) {
			// Icons 0-3 show the full 40 px; 4-11 are cropped to 32.
			F(0x400 + i); S(big, 40 * i, 0, i < 4 ? 40 : 32, i < 4 ? 40 : 32, 0, 0);
			F(0x500 + i); S(small, 24 * i, 0, 24, 24, 0, 0);
		}
		// id 1: components (rectangles are read by index)
		F(0x10000); S(hud, 0, 0, 80, 28, 0, 0); R(80, 28, 0, 0); R(24, 24, -24, 0);
		F(0x10100); S(hud, 0, 0, 240, 18, 0, 0); R(240, 18, 0, 0);
		F(0x10200); S(hud, 0, 0, 80, 28, 0, 0); R(80, 28, 0, 0); R(50, 10, -10, 0); R(20, 20, 28, 0);
		F(0x10300); S(panel, 0, 0, 200, 140, 0, 0); R(200, 140, 0, 0); R(190, 130, 0, 0); R(180, 20, 0, -55); R(180, 20, 0, -30);
		// Four rows 25 px apart: y = -30, -5, 20, 45.
		for (int i = 0; i < 4; i++) R(160, 20, 0, -30 + 25 * i);
		F(0x10301); S(hil, 0, 0, 160, 20, 0, 0);
		F(0x10400); S(panel, 0, 0, 200, 130, 0, 0); R(200, 130, 0, 0); R(190, 120, 0, 0);
		// A 3 × 3 grid, 40 px apart, from (-40, -40) to (40, 40).
		for (int i = 0; i < 9; i++) R(32, 32, -40 + 40 * (i % 3), -40 + 40 * (i / 3));
		R(70, 60, 0, 200); R(70, 60, 0, 0); R(180, 120, 0, 250); R(180, 120, 0, -150);
		F(0x10401); S(cell, 0, 0, 32, 32, 0, 0);
		F(0x10402); S(panel2, 0, 0, 70, 60, 0, 0); R(70, 60, 0, 0); R(60, 16, 0, -18); R(60, 16, 0, 0); R(60, 16, 0, 18);
		F(0x10403); S(panel2, 0, 0, 180, 120, 0, 0); R(180, 120, 0, 0); R(32, 32, 0, -36); R(170, 70, 0, 20);
		F(0x10404); S(hil, 0, 0, 60, 16, 0, 0);
		F(0x10405); S(hil, 0, 0, 34, 34, 0, 0);
		for (int id : new int[] { 0x10500, 0x10600, 0x10700, 0x10701 }) {
			F(id); S(hud, 0, 0, 100, 28, 0, 0); R(100, 28, 0, 0); R(90, 12, 0, -7); R(90, 12, 0, 7); R(40, 24, -25, 0); R(40, 24, 25, 0);
		}
		F(0x10800); S(panel2, 0, 0, 220, 80, 0, 0); R(220, 80, 0, 0); R(200, 16, 0, -26); R(200, 50, 0, 8);
		F(0x10900); S(panel, 0, 0, 48, 48, 0, 0); R(48, 48, 0, 0);
		// id 2: layouts (all slides are straight lines: GameUi's mover needs dx == 0 or dy == 0)
		F(0x20000); R(240, 320, 0, 0);
		int[][] main = { { -80, -200 }, { -80, -144 }, { 0, 175 }, { 0, 151 }, { 80, -200 }, { 80, -144 }, { 0, -240 }, { 0, -80 },
				{ 0, 250 }, { 0, 80 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
		for (int[] m : main) R(10, 10, m[0], m[1]);
		F(0x20100); R(240, 320, 0, 0); R(48, 48, -200, 30); R(48, 48, -80, 30); R(48, 48, -200, 30); R(220, 80, 0, 250);
		R(220, 80, 0, 110); R(220, 80, 0, 250);
		for (int id : new int[] { 0x20200, 0x20300, 0x20400 }) {
			F(id); R(240, 320, 0, 0); R(100, 28, 0, -60); R(100, 28, 0, -100); R(100, 28, 0, 60); R(100, 28, 0, 100);
		}
		// id 3: health animation (green / yellow / red, 9 / 11 / 7 frames)
		int[] n = { 9, 11, 7 };
		for (int s = 0; s < 3; s++)
			for (int f = 0; f < n[s]; f++) {
				// Sizes cycle 18, 16, 14, 16 for f = 0 to 3.
				int z = 14 + 2 * Math.abs(f % 4 - 2);
				F(0x30000 + (s << 8) + f); S(health[s], 0, 0, z, z, 0, 0);
			}
		// id 4: slot machine: 0 screen, 1-3 reels (w = h / 3), 4 title, 5-7 buttons, 8 text
		F(0x40000); R(240, 320, 0, 0);
		// Reels at x = -60, 0 and 60.
		for (int i = 0; i < 3; i++) R(40, 120, -60 + 60 * i, -20);
		R(200, 40, 0, -120);
		for (int i = 0; i < 3; i++) R(40, 24, -60 + 60 * i, 70);
		R(220, 20, 0, 105);
		// id 5: GPS: 0 whole map, 1 map (scale index 0), 2 building A, 3 building B; overlay 0x50100
		F(0x50000); R(192, 160, 0, 0); R(192, 160, 0, 0); R(16, 12, 56, -50); R(8, 16, -68, 52);
		F(0x50100); S(gpsFrame, 0, 0, 196, 164, 0, 0);
	}

	static byte[] ud() throws IOException {
		begin();
		sh(subs.size());
		for (short[] s : subs) {
			sh(s.length);
			for (short x : s) sh(x);
		}
		// The highest key is 0x50100, so 6 ids are written.
		int ids = (frames.lastKey() >> 16) + 1;
		sh(ids);
		for (int id = 0; id < ids; id++) {
			int states = 0;
			// Id 0 uses states 0, 1, 4 and 5, so 6 states are written. States 2 and 3 have 0
			// frames.
			for (int k : frames.keySet()) if (k >> 16 == id) states = Math.max(states, (k >> 8 & 0xff) + 1);
			sh(states);
			for (int st = 0; st < states; st++) {
				int nf = 0;
				for (int k : frames.keySet()) if (k >> 8 == (id << 8 | st)) nf = Math.max(nf, (k & 0xff) + 1);
				sh(nf);
				for (int f = 0; f < nf; f++) {
					// A gap in frame numbers is written as an empty frame.
					List<Integer> l = frames.getOrDefault(id << 16 | st << 8 | f, List.of());
					sh(l.size());
					for (int x : l) sh(x);
				}
			}
		}
		return end();
	}

	static byte[] ur() throws IOException {
		begin();
		// The image count is written twice; each image then has its index, length and PNG bytes.
		sh(images.size(), images.size());
		for (int i = 0; i < images.size(); i++) {
			sh(i);
			o.writeInt(images.get(i).length);
			o.write(images.get(i));
		}
		return end();
	}

	// ---------------------------------------------------------------- silent sounds (SoundPlayer plays "/" + name)
	static byte[] sound(String name) throws IOException {
		begin();
		if (name.endsWith(".amr")) {
			o.writeBytes("#!AMR\n"); // AMR-NB magic, then NO_DATA frames (frame type 15: header byte 0x7C)
			for (int i = 0; i < 5; i++) by(0x7C);
		} else if (name.endsWith(".wav")) {
			// Byte rate 8000 × 2 = 16000; block align 2.
			int n = 800; // 0.1 s of 16-bit mono silence at 8000 Hz
			o.writeBytes("RIFF");
			// WAV is little-endian and DataOutputStream writes big-endian, hence reverseBytes. The
			// RIFF size is 36 + 1600 = 1636.
			o.writeInt(Integer.reverseBytes(36 + 2 * n));
			o.writeBytes("WAVEfmt ");
			o.writeInt(Integer.reverseBytes(16));
			o.writeShort(Short.reverseBytes((short) 1)); // PCM
			o.writeShort(Short.reverseBytes((short) 1)); // mono
			o.writeInt(Integer.reverseBytes(8000));
			o.writeInt(Integer.reverseBytes(16000));
			o.writeShort(Short.reverseBytes((short) 2));
			o.writeShort(Short.reverseBytes((short) 16));
			o.writeBytes("data");
			o.writeInt(Integer.reverseBytes(2 * n));
			o.write(new byte[2 * n]);
		} else { // MIDI format 0, one track holding only the end-of-track event
			// MIDI is big-endian, so nothing is reversed.
			o.writeBytes("MThd");
			o.writeInt(6);
			// Format 0, one track, 96 ticks per quarter note.
			sh(0, 1, 96);
			o.writeBytes("MTrk");
			// Four track bytes: delta 0, then FF 2F 00, end of track.
			o.writeInt(4);
			by(0, 0xFF, 0x2F, 0);
		}
		return end();
	}

	public static void main(String[] args) throws IOException {
		// mkdirs also creates the resource root, where the sounds are written.
		File dir = new File(args.length > 0 ? args[0] : "src/main/resources", "bin");
		dir.mkdirs();
		// SoundNames.SOUND_FILES, written to the resource root
		for (String name : new String[] { "blast.amr", "blast2.amr", "glass.amr", "hand gun.amr", "M4.wav", "knife.amr",
				"load bullet.amr", "monster.amr", "helicopter.amr", "test.mid" }) {
			try (FileOutputStream f = new FileOutputStream(new File(dir.getParentFile(), name))) {
				f.write(sound(name));
			}
		}
		// Ground must be piece 0 and buildings piece 1, as the map's tile and building records
		// refer to them.
		piece(new int[] { FLOOR, WALL, LOW }, new int[] { 16, 16, 1 }, new int[] { 16, 16, 2 }, new int[] { 16, 16, 3 });
		piece(new int[] { HOUSE, TOWER }, new int[] { 64, 48, 1 }, new int[] { 32, 64, 2 });
		// map() and the piece count both need every piece, so buildAnims and ui run before any
		// file is made.
		buildAnims();
		ui();
		// LinkedHashMap keeps the files in the order they are written and printed.
		Map<String, byte[]> out = new LinkedHashMap<>();
		out.put("ud", ud());
		out.put("ur", ur());
		out.put("goods", goods());
		out.put("map.bin", map());
		begin();
		// 19 pieces, 17 animations.
		sh(pieces.size(), anims.size());
		for (byte[] a : anims) o.write(a);
		out.put("anims", end());
		for (Map.Entry<String, byte[]> e : out.entrySet()) {
			try (FileOutputStream f = new FileOutputStream(new File(dir, e.getKey()))) {
				f.write(e.getValue());
			}
			System.out.println(e.getKey() + " " + e.getValue().length);
		}
	}
}
