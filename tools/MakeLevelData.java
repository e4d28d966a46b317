import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes Engine's own data for the default-package game: bin/vd (class tables, texts, counts) and bin/l0 (level 0).
 * Run: java tools/MakeLevelData.java src/main/resources
 *
 * vd: short nClasses, per class {short aiId, byte flags, short defaultAnim}; short m_effectsAnim, short m_respawnAnim,
 *     short gpsAnim; short nColours, ints; short nTexts, UTFs; short nVars.
 * l0: short mapId; int gpsLayoutFrame, short gpsRegion, short gpsIndexOffset, short gpsFrame;
 *     short nScriptSets, per set short nRoutes, per route {short len, bytes};
 *     short nTrailers, per trailer {short duration, byte nTimelines, per timeline {short actorId, byte nKeys, 9*nKeys bytes}};
 *     short nActors, per actor {short n, n shorts attrs} in actor id order.
 * Route bytes: trigger {byte type, short var, short value} (0: var == value; 1: and the player inside the actor's
 * box attrs[10..13]; 2: and fire pressed), then commands {byte op, shorts} as in Engine.resumeRoute; an actor id -1 is
 * the route's owner.
 */
public class MakeLevelData {
	// classes: index = class id = attrs[0]
	static final int C_PLAYER = 0, C_CRATE = 1, C_PLATE = 2, C_CRITTER = 3, C_SLOT = 4, C_GRABBER = 5, C_ENEMY = 6,
			C_TELEPORTER = 7, C_PROP = 8, C_CAMERA = 9, C_ARENA = 10, C_THING = 11, C_GUNNER = 12;
	// {ai id (Engine.newActor), class flags (Engine.m_classFlags), default animation}
	static final int[][] CLASSES = { { 0, 1 | 64, 0 }, { 1, 16 | 64, 3 }, { 2, 16, 4 }, { 3, 16, 5 }, { 4, 16, 6 },
			{ 5, 1 | 2 | 64, 7 }, { 6, 1 | 2 | 64, 8 }, { 7, 1 | 2 | 64, 9 }, { 8, 16 | 64, 10 }, { 9, 16, -1 },
			{ 98, 16, -1 }, { 8, 16, 10 }, { 6, 1 | 2 | 64, 16 } };
	// 0 the name over enemies (Enemy leaves params[3] = 0), then dialog lines
	static final String[] TEXTS = { "Враг", "Стой! Дальше опасно.",
			"Держи пистолет и патроны.", "Сыграем в автомат?", "Это GPS. Жми 0 - карта.", "Арена открыта!",
			"Проход открыт!", "Ты выиграл!", "Не повезло." };
	static final int[] COLOURS = { 0xFFFFFF };
	static final int N_VARS = 64;

	// script commands
	static final int END = 0, SET = 1, WAIT = 2, WALK = 3, ANIM = 4, PATH = 5, PAN = 6, TALK = 7, SCENE = 8,
			GIVE = 9, TAKE = 10, AMMO = 11, ICON = 12, SHOW = 13, CELL = 14, SOUND = 15, ARENA = 16, LEVEL = 17,
			SLOT = 18, SAVE = 19;

	// goods ids (data contract)
	static int ITEM_HEALTH = 0, ITEM_AMMO_PISTOL = 1, ITEM_AMMO_M4 = 2, ITEM_KEY = 3, ITEM_PISTOL = 14,
			ITEM_M4 = 15;
	// map 0 (MakeGameData): ground tile 0 floor, 1 wall; the plate opens block B (x30-31, y14-19) at y16.
	// TileMap.setLayerData refuses every value >= 0 on the data layer (2) but takes a negative one, which
	// getTerrainType reads as open floor: so data -1 opens a wall cell for good (a script cannot close one).
	static int FLOOR = 0, OPEN = -1;

	// variables
	static final int V_INTRO = 10, V_GPS = 11, V_PLATE = 12, V_PLATE_DONE = 13, V_SLOT = 14, V_SLOT_DONE = 15,
			V_LOCK = 16, V_UNLOCK = 17, V_ZERO = 18, V_CAM_IN = 19, V_CAM_OUT = 20, V_HEALTH = 21, V_PATH = 23,
			V_MAP = 56;

	static List<short[]> actors = new ArrayList<>();
	static List<List<byte[]>> scripts = new ArrayList<>();

	static short[] actor(int cls, int x, int y, int dir, int flags, int script) {
		// Forty attribute slots per actor; enemy fills up to index 35 and e2 uses 38, so a higher
		// index needs a larger array.
		short[] a = new short[40];
		a[0] = (short) cls;
		// The id is the list size before the add, so ids run 0, 1, 2... in creation order and
		// match the order the actors are written to l0.
		a[1] = (short) actors.size();
		a[2] = (short) flags;
		a[4] = 1;
		a[5] = (short) script;
		a[6] = (short) CLASSES[cls][2];
		a[8] = (short) x;
		a[9] = (short) y;
		// The default box is 32 x 32 centred on the position; callers that need another size call
		// box afterwards.
		box(a, x - 16, y - 16, x + 16, y + 16);
		a[15] = (short) dir;
		actors.add(a);
		return a;
	}

	static void box(short[] a, int l, int t, int r, int b) {
		a[10] = (short) l;
		a[11] = (short) t;
		a[12] = (short) r;
		a[13] = (short) b;
	}

	static short[] enemy(int cls, int x, int y, int trigger, int arg, int hp) {
		short[] a = actor(cls, x, y, 0, trigger == 0 ? 24 : 0, -1); // waiting ones: neither seen nor hit
		a[16] = 4; // team: the player's target
		a[17] = (short) trigger;
		a[18] = 0;
		a[19] = (short) arg;
		a[20] = -1;
		a[21] = -1;
		a[22] = -1;
		a[24] = (short) hp;
		a[25] = 28;
		a[26] = 90;
		a[27] = 150;
		a[28] = 240;
		a[29] = 20;
		a[30] = 5;
		a[31] = 12;
		a[32] = -1;
		a[33] = -1;
		a[34] = 5;
		a[35] = 30;
		return a;
	}

	// route: trigger then commands; each command is {op, args...}
	static byte[] route(int type, int var, int value, int[]... cmds) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		try {
			// Type and op go out as one byte and every argument as a signed short, so values must
			// stay within -32768..32767; a larger one keeps only its low 16 bits. Example:
			// route(0, 12, 1, c(SET, 13, 1)) gives 00 000C 0001 01 000D 0001 00, 11 bytes.
			o.writeByte(type);
			o.writeShort(var);
			o.writeShort(value);
			for (int[] c : cmds) {
				o.writeByte(c[0]);
				for (int i = 1; i < c.length; i++) {
					o.writeShort(c[i]);
				}
			}
			o.writeByte(END);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return b.toByteArray();
	}

	static int scripts(byte[]... routes) {
		scripts.add(List.of(routes));
		// Returns the index of the new set, the value stored in attrs[5]; -1 there means no
		// script.
		return scripts.size() - 1;
	}

	static int[] c(int... v) {
		return v;
	}

	static byte[] key(int time, int seq, int x, int y, int flags) {
		// Nine bytes per key: time as a big-endian short, seq, a zero byte, x and y as big-endian
		// shorts, flags. Example: key(12, 0, 256, 96, 1) gives 00 0C 00 00 01 00 00 60 01.
		return new byte[] { (byte) (time >> 8), (byte) time, (byte) seq, 0, (byte) (x >> 8), (byte) x, (byte) (y >> 8),
				(byte) y, (byte) flags };
	}

	public static void main(String[] args) throws Exception {
		// Output goes to <arg>/bin, created if missing; write replaces any existing vd and l0
		// there.
		File dir = new File(args.length > 0 ? args[0] : "src/main/resources", "bin");
		dir.mkdirs();

		// === vd ===
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		o.writeShort(CLASSES.length);
		for (int[] c : CLASSES) {
			o.writeShort(c[0]);
			// Flags are written as one byte, so only the low 8 bits of a class's flags survive.
			o.writeByte(c[1]);
			o.writeShort(c[2]);
		}
		o.writeShort(13); // m_effectsAnim: effects sprite
		o.writeShort(14); // m_respawnAnim: respawn effect
		o.writeShort(15); // GPS map painter
		o.writeShort(COLOURS.length);
		for (int c : COLOURS) {
			o.writeInt(c);
		}
		o.writeShort(TEXTS.length);
		for (String t : TEXTS) {
			// writeUTF stores a 2-byte length and modified UTF-8, so each Cyrillic letter takes
			// two bytes and a text must stay under 65536 encoded bytes.
			o.writeUTF(t);
		}
		// The V_ ids used above go up to 56, below this count.
		o.writeShort(N_VARS);
		write(new File(dir, "vd"), bo.toByteArray());

		// === level 0: map 0, 48 x 40 tiles of 16 px ===
		short[] player = actor(C_PLAYER, 96, 96, 3, 24, -1);
		player[19] = 30; // attack
		player[20] = 10; // defence
		player[21] = 100; // HP
		player[23] = 90; // aim arc

		// sergeant: dialog, walk-to, path sequence, animation, camera pan, cut-scene, items, checkpoint
		int sergeant = actors.size();
		actor(C_THING, 176, 96, 0, 24, scripts(route(0, V_INTRO, 0, c(SET, V_INTRO, 1), c(ICON, -1, 0),
				c(TALK, 0, 1), c(TALK, 0, 2), c(GIVE, ITEM_PISTOL, 1), c(AMMO, 1, 30), c(GIVE, ITEM_AMMO_PISTOL, 2),
				c(ICON, -1, -1), c(WALK, 0, 128, 144, 3), c(ANIM, -1, 0, 2), c(PATH, -1, 0, V_PATH, 1),
				c(PAN, 600, 500, 12), c(WAIT, 10), c(PAN, 0, 0, 0), c(WAIT, 30), c(SCENE, 0), c(SAVE))));

		short[] crate = actor(C_CRATE, 240, 208, 0, 24, -1);
		crate[16] = 0;
		crate[17] = 1; // can be grabbed (push / pull)
		crate[18] = 4; // speed when pushed
		crate[20] = 1; // can be climbed

		// pressure plate: the player standing on it sets V_PLATE = 1 (once: condition V_PLATE_DONE == 0)
		short[] plate = actor(C_PLATE, 336, 208, 0, 24, scripts(route(0, V_PLATE, 1, c(SET, V_PLATE_DONE, 1),
				c(SET, V_PLATE, 2), c(SOUND, 2, 1), c(CELL, 0, 30, 16, FLOOR), c(CELL, 2, 30, 16, OPEN),
				c(CELL, 0, 31, 16, FLOOR), c(CELL, 2, 31, 16, OPEN),
				c(TALK, 0, 6))));
		box(plate, 320, 192, 352, 224);
		plate[15] = 0; // actor whose class may press it: the player
		plate[16] = 0; // any overlap
		plate[17] = V_PLATE;
		plate[18] = 1;
		plate[19] = -1;
		plate[20] = V_PLATE_DONE;
		plate[21] = 0;

		short[] critter = actor(C_CRITTER, 432, 144, 0, 24, -1);
		box(critter, 384, 96, 480, 192);

		// slot machine: the cabinet (a solid prop) starts it on fire, the mini-game sets V_SLOT 2 win / 1 lose
		short[] slot = actor(C_SLOT, 8, 8, 0, 0, -1);
		box(slot, 0, 0, 0, 0);
		slot[16] = 3; // reel speed
		slot[17] = 9; // symbols
		slot[18] = 1;
		slot[19] = 1;
		slot[20] = 1;
		slot[21] = V_SLOT;
		slot[22] = 2;
		slot[23] = 1;
		// The slot actor must exist first, since the cabinet's first route takes its id from
		// slot[1].
		short[] cabinet = actor(C_PROP, 528, 96, 0, 24, scripts(
				route(2, V_SLOT_DONE, 0, c(TALK, 0, 3), c(TAKE, ITEM_KEY, 1), c(SLOT, slot[1]), c(SET, V_SLOT_DONE, 1)),
				route(0, V_SLOT, 2, c(SET, V_SLOT, 3), c(TALK, 0, 7), c(GIVE, ITEM_HEALTH, 1)),
				route(0, V_SLOT, 1, c(SET, V_SLOT, 3), c(TALK, 0, 8))));
		box(cabinet, 496, 64, 560, 136);

		short[] gps = actor(C_THING, 704, 96, 0, 24, scripts(route(1, V_GPS, 0, c(SET, V_GPS, 1), c(SET, V_MAP, 1),
				c(SHOW, -1, 1), c(SOUND, 6, 1), c(TALK, 0, 4))));
		box(gps, 688, 80, 720, 112);

		short[] medkit = actor(C_THING, 272, 320, 0, 24, scripts(route(1, V_HEALTH, 0, c(SET, V_HEALTH, 1),
				c(GIVE, ITEM_HEALTH, 2), c(GIVE, ITEM_KEY, 1), c(SHOW, -1, 2))));
		box(medkit, 256, 304, 288, 336);

		actor(C_PROP, 144, 288, 0, 24, -1); // barrel

		// camera zone: lower left, the camera stays inside it while the player is there
		short[] cam = actor(C_CAMERA, 200, 512, 0, 8, -1);
		box(cam, 16, 288, 400, 624); // larger than the 240x320 view: the view is clamped to it on both axes
		cam[15] = cam[16] = cam[17] = cam[18] = 1;
		cam[19] = V_CAM_IN;
		cam[20] = V_CAM_OUT;

		// an enemy that respawns in the camera zone
		short[] e0 = enemy(C_ENEMY, 240, 480, 0, 0, 60);
		e0[33] = cam[1];
		e0[36] = 1;

		short[] gunner = enemy(C_GUNNER, 400, 320, 0, 0, 40);
		gunner[25] = 120; // shoots from afar
		gunner[26] = 60;
		gunner[29] = 8; // weak shots
		gunner[31] = 20;

		// boss-like Teleporter
		enemy(C_TELEPORTER, 640, 272, 0, 0, 80);

		// arena: locks the player until its enemies are dead; they appear when it locks (Enemy trigger 1)
		short[] e1 = enemy(C_ENEMY, 560, 512, 1, 0, 50);
		short[] e2 = enemy(C_GRABBER, 672, 560, 1, 0, 70);
		e2[38] = 1; // rises once
		// the last route registers the enemies whenever the player is inside (Arena keeps no registration in a save)
		short[] arena = actor(C_ARENA, 600, 520, 0, 0, scripts(
				route(0, V_LOCK, 1, c(SET, V_LOCK, 2), c(SOUND, 7, 1), c(SHOW, e1[1], 0), c(SHOW, e2[1], 0)),
				route(0, V_UNLOCK, 1, c(SET, V_UNLOCK, 2), c(TALK, 0, 5), c(GIVE, ITEM_M4, 1), c(AMMO, 2, 60),
						c(GIVE, ITEM_AMMO_M4, 2), c(SAVE)),
				route(1, V_ZERO, 0, c(ARENA, -1, e1[1]), c(ARENA, -1, e2[1]))));
		// No route here sets V_ZERO, so the last route's condition reduces to the player being
		// inside this box.
		box(arena, 464, 416, 752, 624);
		arena[15] = 1; // done for good when released
		arena[16] = 2; // released when all registered actors are dead
		arena[17] = 0;
		arena[18] = -1;
		arena[19] = V_LOCK;
		arena[20] = V_UNLOCK;
		arena[21] = arena[22] = arena[23] = arena[24] = 1;
		// Set only now because the arena is created after the enemies it releases: its routes need
		// their ids, and they need its id.
		e1[19] = e2[19] = arena[1]; // they appear when the arena locks

		// === write l0 ===
		bo = new ByteArrayOutputStream();
		o = new DataOutputStream(bo);
		o.writeShort(0); // map 0
		o.writeInt(0x50000); // GPS layout frame
		o.writeShort(0); // region of this map
		o.writeShort(0); // painter sequence offset
		o.writeShort(0); // frame
		o.writeShort(scripts.size());
		for (List<byte[]> s : scripts) {
			o.writeShort(s.size());
			for (byte[] r : s) {
				o.writeShort(r.length);
				o.write(r);
			}
		}
		// trailer 0: the sergeant walks off to the right and vanishes
		o.writeShort(1);
		// 26 units at 3 frames each are 78 frames.
		o.writeShort(26); // duration in keyframe units (3 frames each)
		// One timeline; this count and the key count below must match what is actually written.
		o.writeByte(1);
		o.writeShort(sergeant);
		// Four keys follow, 9 bytes each; their times 0..25 stay within the duration of 26.
		o.writeByte(4);
		o.write(key(0, 0, 192, 96, 1));
		o.write(key(12, 0, 256, 96, 1));
		o.write(key(24, 0, 336, 96, 2));
		o.write(key(25, 0, 336, 96, 2 | 8));
		o.writeShort(actors.size());
		for (short[] a : actors) {
			o.writeShort(a.length);
			for (short s : a) {
				o.writeShort(s);
			}
		}
		write(new File(dir, "l0"), bo.toByteArray());
		System.out.println("vd, l0: " + actors.size() + " actors, " + scripts.size() + " script sets");
	}

	static void write(File f, byte[] b) throws IOException {
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(b);
		}
	}
}
