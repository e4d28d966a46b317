/*
 * Drives the game from one thread: run calls init once, then every 70 ms ticks the state machine
 * and repaints. The menu state picks new game, continue or exit; the loading state calls
 * startGame, which rebuilds the level through loadLevel and, when continuing, overlays the saved
 * variables, map cells and actor states. In the game state, updateGame steps UI, cut-scenes,
 * active actors, bullets and camera, then handles death, level change and checkpoint saves. Actors
 * run byte-coded routes through findTriggeredRoute and resumeRoute, which share static dialog,
 * cut-scene and slot-machine state with the loop. Key events arrive on the event thread and are
 * merged under a lock on m_scriptArgs.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// The game canvas and engine: state machine, loop, level loading, actors, scripts, cut-scenes, save.
public class Engine extends Canvas implements Runnable {
	// === members used by the other classes ===
	public static Hero m_player;
	/**
	 * Rebuilt by every loadLevel from the "anims" resource and indexed by animation id.
	 */
	public static Animation[] m_animations;
	/**
	 * Script variables; sized from the count in "vd", cleared on each new game and replaced from
	 * the save on continue.
	 */
	public static short[] m_vars;
	public static TileMap m_map;
	public static byte[][][] m_trailerKeys;
	public static int m_trailer;
	public static int m_trailerTime;
	/**
	 * Counts update frames of the running cut-scene; m_trailerTime is this divided by 3.
	 */
	public static int m_trailerFrame;
	/**
	 * Only the first m_activeCount and m_solidCount entries of the two id arrays are valid;
	 * updateLists rewrites them.
	 */
	public static short m_activeCount;
	public static short[] m_activeIds;
	public static short m_solidCount;
	public static short[] m_solidIds;
	public static Hero[] m_players;
	public static Actor[] m_actors;
	public static short[] m_classAi;
	public static byte[] m_classFlags;
	public static short m_effectsAnim;
	public static short m_respawnAnim;
	public static short m_pieceCount;
	public static int[] m_nameColors;
	public static boolean m_showHealthBars;
	public static int m_resumeStep;
	public static int m_resumeSub;
	public static int m_dialogPortrait;
	public static String m_dialogText;
	public static boolean m_trailerPlaying; // cut-scene playing
	public static boolean m_dialogOpen; // dialog open
	public static boolean m_playerDead; // player dead
	public static boolean m_loadingOrSlot; // level loading or slot machine
	public static boolean m_worldPaused; // world paused under inventory/options

	// === Engine's own state ===
	private static final String SAVE_NAME = "g2save";
	/**
	 * drawRegion turns the caller's transform index 0–7 into the value passed to
	 * Graphics.drawRegion through this table.
	 */
	private static final int[] TRANS = { 0, 6, 3, 5, 2, 1, 7, 4 };
	// argument count (shorts) per script command
	private static final byte[] ARGC = { 0, 2, 1, 4, 3, 4, 3, 2, 1, 2, 2, 2, 2, 2, 4, 2, 2, 1, 1, 0 };
	private static Thread m_thread;
	private static boolean m_running;
	private static boolean m_paused;
	private static byte m_state; // 1 start-up, 2 main menu, 3 loading, 4 game, 5 game over
	private static short[] m_classAnim; // default animation per class
	private static String[] m_texts;
	private static int m_nVars;
	private static int m_mapAnim;
	private static int m_level;
	private static byte[][][] m_scripts; // [script set][route] bytes
	private static short[][] m_trActors; // [trailer][timeline] actor id
	private static short[] m_trLen;
	private static int[] m_gpsParams; // layout frame, region, index offset, frame
	/**
	 * Each change is stored so save can write it and startGame can replay it on continue.
	 */
	private static Vector m_cells; // map cells the scripts changed {layer, column, row, value}, kept in the save
	private static boolean m_routeDone;
	private static Actor m_dlgOwner, m_trOwner, m_slotOwner;
	private static SlotMachine m_slot;
	private static Particles m_particles;
	private static int m_timer;
	private static int m_load;
	/**
	 * Level requested by script op 17; -1 means no change pending, and updateGame loads it at the
	 * end of the frame.
	 */
	private static int m_next = -1;
	private static boolean m_wantSave, m_hasSave;
	private static int m_menuSel;
	private static int m_flash;
	/**
	 * Saved clip rectangles for pushClip/popClip, up to 16 deep, emptied at the start of every
	 * paint.
	 */
	private static int[][] m_clip = new int[16][4];
	private static int m_clipN;
	private static int m_keyHit, m_keyUp;
	/**
	 * Argument buffer reused by every resumeRoute command; it doubles as the lock that guards key
	 * state between the event thread and the game thread.
	 */
	private static final int[] m_scriptArgs = new int[4];

	/**
	 * The game thread starts at once; state stays 1 (start-up) until run finishes init.
	 */
	public Engine() {
		setFullScreenMode(true);
		m_state = 1;
		m_running = true;
		m_thread = new Thread(this);
		m_thread.start();
	}

	// === start-up ===
	private static void init() throws Exception {
		// "vd" holds, in order, per-class AI id, flags and default animation, then the effects,
		// respawn and map animation ids, name colours, UTF texts and the variable count.
		DataInputStream d = openResource("vd");
		int n = d.readShort();
		m_classAi = new short[n];
		m_classFlags = new byte[n];
		m_classAnim = new short[n];
		for (int i = 0; i < n; i++) {
			m_classAi[i] = d.readShort();
			m_classFlags[i] = d.readByte();
			m_classAnim[i] = d.readShort();
		}
		m_effectsAnim = d.readShort();
		m_respawnAnim = d.readShort();
		m_mapAnim = d.readShort();
		m_nameColors = new int[d.readShort()];
		for (int i = 0; i < m_nameColors.length; i++) {
			m_nameColors[i] = d.readInt();
		}
		m_texts = new String[d.readShort()];
		for (int i = 0; i < m_texts.length; i++) {
			m_texts[i] = d.readUTF();
		}
		m_nVars = d.readShort();
		d.close();
		m_vars = new short[m_nVars];
		m_showHealthBars = true;
		GameUi.reset();
		GameUi.loadAssets();
		GoodsLoader.loadGoods();
		SoundPlayer.loadAll();
		// A saved game exists if a record store named SAVE_NAME is listed; this decides whether
		// the menu offers the continue entry.
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			m_hasSave |= SAVE_NAME.equals(stores[i]);
		}
	}

	/**
	 * Reads a short count followed by that many shorts.
	 */
	private static short[] readShorts(DataInputStream d) throws Exception {
		short[] s = new short[d.readShort()];
		for (int i = 0; i < s.length; i++) {
			s[i] = d.readShort();
		}
		return s;
	}

	/**
	 * skip may return 0 before the data ends, so one byte is read instead to keep progress; at end
	 * of stream readByte throws.
	 */
	private static void skipBytes(DataInputStream d, int n) throws Exception {
		while (n > 0) {
			int s = (int) d.skip(n);
			if (s <= 0) {
				d.readByte();
				s = 1;
			}
			n -= s;
		}
	}

	/**
	 * Reads n + 1 ints and returns the last, which callers use as the byte length of the section
	 * that follows.
	 */
	private static int skipTable(DataInputStream d, int n) throws Exception {
		int last = 0;
		for (int i = 0; i <= n; i++) {
			last = d.readInt();
		}
		return last;
	}

	// === level loading ===
	private static void startGame(boolean cont) throws Exception {
		// The save record starts with the level number, so it must be read before loadLevel; the
		// rest is applied after the level exists.
		DataInputStream sd = null;
		int lv = 0;
		if (cont) {
			RecordStore rs = RecordStore.openRecordStore(SAVE_NAME, false);
			byte[] b;
			try {
				b = rs.getRecord(1);
			} finally {
				rs.closeRecordStore();
			}
			sd = new DataInputStream(new ByteArrayInputStream(b));
			lv = sd.readShort();
		}
		// Variables and inventory are cleared for both new and continued games, so nothing carries
		// over from the previous session.
		m_vars = new short[m_nVars];
		for (int i = 0; i < Hero.m_inventory.length; i++) {
			Hero.m_inventory[i] = null;
		}
		Hero.m_weapon = 0;
		Hero.m_usedItem = null;
		Hero.m_crateBox = null;
		loadLevel(lv);
		if (sd != null) {
			// This read order must match the write order in save: variables, cell count, cells,
			// then a presence flag and state per actor.
			m_vars = Util.readShortArray(sd);
			for (int i = sd.readShort(); i > 0; i--) {
				// setCell both changes the map and re-records the cell in the fresh m_cells, so
				// the next save still contains it.
				setCell(Util.readShortArray(sd));
			}
			// Actors are matched to saved states by array index, so this relies on the level
			// producing actors in the same order as when saved.
			for (int i = 0; i < m_actors.length; i++) {
				if (sd.readBoolean()) {
					m_actors[i].load(sd);
				}
			}
			// An arena or camera whose attribute 3 is 1 is made current again, because loadLevel
			// reset the current arena owner and camera target.
			for (int i = 0; i < m_actors.length; i++) {
				Actor a = m_actors[i];
				if (a instanceof Arena && a.m_attrs[3] == 1) {
					Arena.setOwner((Arena) a);
				} else if (a instanceof Camera && a.m_attrs[3] == 1) {
					Camera.setTarget((Camera) a, false);
				}
			}
			Camera.setFocus(m_player, true);
			GameUi.setupMain();
			updateLists();
		}
	}

	private static void loadLevel(int lv) throws Exception {
		m_loadingOrSlot = true;
		m_level = lv;
		DataInputStream d = openResource("anims");
		m_pieceCount = d.readShort();
		m_animations = new Animation[d.readShort()];
		// One bit per image piece; each animation marks the pieces it uses so that only those are
		// decoded.
		long[] bits = new long[m_pieceCount / 64 + 1];
		for (int i = 0; i < m_animations.length; i++) {
			m_animations[i] = Animation.read(d);
			m_animations[i].markUsed(bits);
		}
		d.close();
		ImagePiece[] p = new ImagePiece[m_pieceCount];
		TileMap.pieces = p;
		Animation.setParts(p);
		// the animation pieces come from map.bin's piece table, after maps, tile sets and build sets
		d = openResource("map.bin");
		// Each section starts with a count byte and count + 1 int offsets; the first section's
		// data is not skipped, the next three are skipped by their last offset, and the third
		// count is masked so 128–255 read as unsigned.
		skipTable(d, d.readByte());
		skipBytes(d, skipTable(d, d.readByte()));
		skipBytes(d, skipTable(d, d.readByte() & 0xFF));
		skipBytes(d, skipTable(d, d.readByte()));
		// Piece offset table with one extra entry, so piece i spans off[i + 1] - off[i] bytes.
		int[] off = new int[m_pieceCount + 1];
		for (int i = 0; i < off.length; i++) {
			off[i] = d.readInt();
		}
		for (int i = 0; i < m_pieceCount; i++) {
			// Example: piece 70 is tested as bit 6 of bits[1]; unmarked pieces stay null and their
			// bytes are skipped.
			if ((bits[i / 64] & (1L << (i % 64))) != 0) {
				p[i] = ImagePiece.read(d);
			} else {
				skipBytes(d, off[i + 1] - off[i]);
			}
		}
		d.close();

		// Per-level resource "l" + level: map id, GPS parameters, scripts, cut-scenes, then
		// actors.
		d = openResource("l" + lv);
		m_map = TileMap.loadMap(d.readShort());
		// Cleared here, so cells recorded on the previous level are dropped.
		m_cells = new Vector();
		TileMap.resetAll();
		int w = m_map.getPixelWidth();
		int hh = m_map.getPixelHeight();
		Camera.setBounds((short) 0, (short) 0, (short) 240, (short) 320);
		Camera.setTargetRect(0, 0, w, hh);
		Camera.setTarget(null, false);
		Arena.setDefaultRect(0, 0, w, hh);
		Arena.setOwner(null);
		Bullet.initPool();
		Effect.initPool();
		m_particles = new Particles(12, m_effectsAnim, (short) 0, new int[] { 0, 0, w, hh }, new int[] { 0, 0, w, hh }, 10, 1, 1, -1, 1, -1, 1); // drifting particles
		m_gpsParams = new int[] { d.readInt(), d.readShort(), d.readShort(), d.readShort() };
		// Count-prefixed nesting: sets, then routes per set, then each route's bytes.
		m_scripts = new byte[d.readShort()][][];
		for (int i = 0; i < m_scripts.length; i++) {
			m_scripts[i] = new byte[d.readShort()][];
			for (int j = 0; j < m_scripts[i].length; j++) {
				m_scripts[i][j] = new byte[d.readShort()];
				d.readFully(m_scripts[i][j]);
			}
		}
		int n = d.readShort();
		m_trailerKeys = new byte[n][][];
		m_trActors = new short[n][];
		m_trLen = new short[n];
		for (int i = 0; i < n; i++) {
			m_trLen[i] = d.readShort();
			int nl = d.readByte();
			m_trailerKeys[i] = new byte[nl][];
			m_trActors[i] = new short[nl];
			for (int j = 0; j < nl; j++) {
				m_trActors[i][j] = d.readShort();
				// Each cut-scene timeline holds a byte count of keys, each key 9 bytes long.
				m_trailerKeys[i][j] = new byte[9 * d.readByte()];
				d.readFully(m_trailerKeys[i][j]);
			}
		}
		n = d.readShort();
		m_actors = new Actor[n];
		m_activeIds = new short[n];
		m_solidIds = new short[n];
		m_player = null;
		for (int i = 0; i < n; i++) {
			short[] at = readShorts(d);
			// Attribute 6 is always replaced by the class's default animation from "vd".
			at[6] = m_classAnim[at[0]];
			Actor a = newActor(at[0]);
			// If the level lists several Hero actors, the last one becomes the player.
			if (a instanceof Hero) {
				m_player = (Hero) a;
			}
			a.setAttributes(at);
			// Actors with type flag 32 get their own copy of their animation's default part slots.
			if (a.hasTypeFlag(32)) {
				a.m_partSlots = m_animations[at[6]].copyDefaultSlots();
			}
		}
		d.close();
		m_players = new Hero[] { m_player };
		Camera.setFocus(m_player, true);
		GameUi.setupMain();
		MapView.setRects(GameUi.getFrameLayout(m_gpsParams[0]));
		MapView.setPainter(m_animations[m_mapAnim]);
		MapView.setIndexOffset(m_gpsParams[2]);
		MapView.setScale(m_gpsParams[1], w, hh);
		MapView.setFrame(m_gpsParams[3]);
		// All dialog, cut-scene, death and slot-machine state is cleared so a level change never
		// inherits a half-run sequence.
		m_trailerPlaying = m_dialogOpen = m_playerDead = m_worldPaused = false;
		m_dlgOwner = m_trOwner = m_slotOwner = null;
		m_slot = null;
		m_next = -1;
		updateLists();
		Util.setArcState((byte) -1);
		SoundPlayer.play(9, -1);
		m_loadingOrSlot = false;
	}

	// picks the Java class from the class's AI id
	private static Actor newActor(int cls) {
		// AI ids not listed here, including 8, fall back to Prop.
		switch (m_classAi[cls]) {
		case 0:
			return new Hero();
		case 1:
			return new Crate();
		case 2:
			return new PressurePlate();
		case 3:
			return new Critter();
		case 4:
			return new SlotMachine();
		case 5:
			return new Grabber();
		case 6:
			return new Enemy();
		case 7:
			return new Teleporter();
		case 9:
			return new Camera();
		case 98:
			return new Arena();
		}
		return new Prop();
	}

	// active list (on or near the screen) and collision list
	private static void updateLists() {
		short[] view = Camera.getViewRect();
		// The view is widened by 64 pixels each way, so actors just off screen keep updating.
		int x0 = view[0] - 64, y0 = view[1] - 64, x1 = view[2] + 64, y1 = view[3] + 64;
		m_activeCount = m_solidCount = 0;
		for (int i = 0; i < m_actors.length; i++) {
			Actor a = m_actors[i];
			// Skipped: empty ids, actors with flag 256 that run no route, and slot machines, which
			// only run through m_slot.
			if (a == null || a.hasFlag(256) && a.m_routeIndex < 0 || a instanceof SlotMachine) {
				continue;
			}
			short[] attrs = a.m_attrs;
			// Besides the player and any actor running a route, an actor stays active if its
			// position lies in the widened view or its box in attributes 10–13 overlaps it.
			if (a != m_player && a.m_routeIndex < 0 && !Util.isInsideRect(attrs[8], attrs[9], x0, y0, x1, y1)
					&& !(attrs[10] < x1 && attrs[12] > x0 && attrs[11] < y1 && attrs[13] > y0)) {
				continue;
			}
			m_activeIds[m_activeCount++] = (short) i;
			// Solid ids are a subset of active ids: only active actors with type flag 64.
			if (a.hasTypeFlag(64)) {
				m_solidIds[m_solidCount++] = (short) i;
			}
		}
	}

	// === run loop ===
	public void run() {
		try {
			init();
			m_state = 2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A hidden canvas skips updates and painting, but the loop keeps sleeping.
		while (m_running) {
			long t = System.currentTimeMillis();
			if (!m_paused) {
				try {
					synchronized (m_scriptArgs) {
						KeyState.update();
						// Keys released before this update saw them are cleared only now, so a tap
						// shorter than a frame is still seen once.
						KeyState.liveKeys &= ~m_keyUp;
						m_keyUp = m_keyHit = 0;
					}
					tick();
				} catch (Exception e) {
					e.printStackTrace();
				}
				repaint();
				serviceRepaints();
			}
			// Example: a 50 ms frame sleeps 20 ms; a 65 ms frame would give 5 but sleeps the 10 ms
			// minimum.
			t = 70 - (System.currentTimeMillis() - t);
			try {
				Thread.sleep(t < 10 ? 10 : t);
			} catch (Exception e) {
			}
		}
	}

	private static void tick() throws Exception {
		switch (m_state) {
		case 2:
			String[] it = menuItems();
			// Keeps the selection in range if the menu lost an entry.
			m_menuSel %= it.length;
			if (KeyState.matchesPressed(1)) {
				// Example: with three entries, up from 0 gives (0 + 3 - 1) % 3 = 2.
				m_menuSel = (m_menuSel + it.length - 1) % it.length;
			} else if (KeyState.matchesPressed(2)) {
				m_menuSel = (m_menuSel + 1) % it.length;
			} else if (KeyState.matchesPressed(0x5000)) {
				KeyState.reset();
				// Without a save the second entry is exit, so index 1 maps to 2; otherwise 0 new
				// game, 1 continue, 2 exit.
				int sel = (!m_hasSave && m_menuSel == 1) ? 2 : m_menuSel;
				if (sel == 2) {
					CMIDlet.m_instance.destroyApp(true);
					CMIDlet.m_instance.notifyDestroyed();
				} else {
					m_load = sel;
					m_timer = 0;
					m_state = 3;
				}
			}
			break;
		case 3:
			// The first tick only counts, so one frame of the loading text is painted before the
			// blocking load.
			if (m_timer++ > 0) {
				startGame(m_load == 1);
				KeyState.reset();
				m_state = 4;
			}
			break;
		case 4:
			updateGame();
			break;
		case 5:
			// Game over returns to the menu on a key after 20 ticks, or on its own after 100.
			if (++m_timer > 20 && KeyState.isAnyPressed() || m_timer > 100) {
				setState((byte) 2);
			}
			break;
		}
	}

	private static void updateGame() throws Exception {
		// While the slot machine runs, it is the only thing updated.
		if (m_slot != null) {
			m_slot.update();
			m_slot.updateAnimation();
			// Once its attribute 3 reaches 8 the mini-game stays 25 more frames, then frees its
			// owner.
			if (m_slot.m_attrs[3] == 8 && ++m_timer > 25) {
				m_slot = null;
				m_slotOwner.m_busy = false;
				m_loadingOrSlot = false;
				KeyState.reset();
			}
			return;
		}
		// -1 hands input to the menu; 1 closes the open dialog and frees the actor that opened it.
		int r = GameUi.updateCurrent();
		if (r == -1) {
			GameUi.updateMenu();
		} else if (r == 1 && m_dlgOwner != null) {
			m_dlgOwner.m_busy = false;
			m_dlgOwner = null;
			m_dialogOpen = false;
		}
		if (m_state != 4 || m_worldPaused) {
			return;
		}
		// Flag 0x2000 is held on the player for as long as a cut-scene or dialog runs.
		if (m_trailerPlaying || m_dialogOpen) {
			m_player.setFlag(0x2000);
		} else {
			m_player.clearFlag(0x2000);
		}
		if (m_trailerPlaying) {
			updateTrailer();
		}
		// the player last, so that crates, plates and scripts see the keys first
		int n = m_activeCount;
		// The loop runs one step past the active list; that extra step updates the player, and the
		// player is skipped inside the list.
		for (int i = 0; i <= n; i++) {
			Actor a = i < n ? getActor(m_activeIds[i]) : m_player;
			// During a cut-scene, actors on a timeline are driven by updateTrailer instead.
			if (a != null && (a != m_player || i == n) && (!m_trailerPlaying || a.m_timeline < 0)) {
				a.update();
				a.updateAnimation();
			}
		}
		Bullet.updateAll();
		Camera.update(false);
		if (m_particles != null) {
			m_particles.update(); // drifting particles
		}
		updateLists();
		// Zero health waits 40 frames before game over; flag 256 ends the game at once.
		if (m_player.m_params[4] <= 0 || m_player.hasFlag(256)) {
			m_playerDead = true;
			if (m_player.hasFlag(256) || ++m_timer > 40) {
				m_timer = 0;
				m_state = 5;
			}
		} else {
			m_timer = 0;
		}
		// A pending level change wins and drops any pending checkpoint save.
		if (m_next >= 0) {
			m_wantSave = false;
			loadLevel(m_next);
		} else if (m_wantSave && !m_trailerPlaying && !m_dialogOpen) {
			save();
		}
	}

	// === cut-scenes (trailers) ===
	private static void updateTrailer() {
		// Steps every actor still on a timeline, then ends the cut-scene once its length in time
		// units is passed.
		short[] ids = m_trActors[m_trailer];
		for (int i = 0; i < ids.length; i++) {
			Actor a = getActor(ids[i]);
			if (a != null && a.m_timeline >= 0) {
				a.updateTrailer();
				a.updateAnimation();
			}
		}
		m_trailerFrame++;
		m_trailerTime = m_trailerFrame / 3;
		// Example: length 10 ends when time reaches 11, at frame 33, resetting every timeline and
		// freeing the owning actor.
		if (m_trailerTime > m_trLen[m_trailer]) {
			for (int i = 0; i < ids.length; i++) {
				Actor a = getActor(ids[i]);
				if (a != null) {
					a.m_timeline = -1;
				}
			}
			m_trailerPlaying = false;
			if (m_trOwner != null) {
				m_trOwner.m_busy = false;
			}
			m_trOwner = null;
		}
	}

	// === save / Continue ===
	private static void save() {
		// The request is cleared even when the save is skipped for a dead or missing player.
		m_wantSave = false;
		if (m_player == null || m_playerDead) {
			return;
		}
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(bo);
			// Record layout: level short, variables, cell count and cells, then a boolean and
			// state per actor slot.
			o.writeShort(m_level);
			Util.writeShortArray(m_vars, o);
			o.writeShort(m_cells.size());
			for (int i = 0; i < m_cells.size(); i++) {
				Util.writeShortArray((short[]) m_cells.elementAt(i), o);
			}
			for (int i = 0; i < m_actors.length; i++) {
				o.writeBoolean(m_actors[i] != null);
				if (m_actors[i] != null) {
					m_actors[i].save(o);
				}
			}
			byte[] b = bo.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(SAVE_NAME, true);
			try {
				// The store holds only record 1: added on first save, overwritten afterwards.
				if (rs.getNumRecords() == 0) {
					rs.addRecord(b, 0, b.length);
				} else {
					rs.setRecord(1, b, 0, b.length);
				}
			} finally {
				rs.closeRecordStore();
			}
			m_hasSave = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// === input: KeyState.liveKeys is the live mask; a tap shorter than a frame is kept for one update ===
	protected void keyPressed(int code) {
		// Negative key codes are folded to positive before mapping to a mask.
		int mask = KeyState.keyToMask(code < 0 ? -code : code);
		synchronized (m_scriptArgs) {
			KeyState.liveKeys |= mask;
			m_keyHit |= mask;
		}
	}

	protected void keyReleased(int code) {
		int mask = KeyState.keyToMask(code < 0 ? -code : code);
		synchronized (m_scriptArgs) {
			// A key pressed and released within one frame is only queued in m_keyUp, so the run
			// loop clears it after KeyState.update has seen it.
			if ((m_keyHit & mask) != 0) {
				m_keyUp |= mask;
			} else {
				KeyState.liveKeys &= ~mask;
			}
		}
	}

	/**
	 * The canvas going hidden pauses the loop and stops sound.
	 */
	protected void hideNotify() {
		m_paused = true;
		SoundPlayer.stopAll();
	}

	protected void showNotify() {
		m_paused = false;
	}

	// === paint ===
	protected void paint(Graphics g) {
		// Clip depth is reset every frame so an unbalanced push cannot carry over.
		m_clipN = 0;
		g.setClip(0, 0, 240, 320);
		if ((m_state == 4 || m_state == 5) && m_map != null && m_player != null) {
			if (m_slot != null) {
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				m_slot.paint(g, 0, 0);
				return;
			}
			int cx = Camera.getViewX(), cy = Camera.getViewY();
			TileMap.resetNodes();
			// Visible actors (flag 16, not flag 256) go to the map's draw list as node type 0 on
			// layer 1, with bullets and effects added after.
			for (int i = 0; i < m_activeCount; i++) {
				Actor a = getActor(m_activeIds[i]);
				if (a != null && a.hasFlag(16) && !a.hasFlag(256)) {
					TileMap.addNode(m_activeIds[i], (byte) 0, a.m_attrs[8], a.m_attrs[9], (short) 1);
				}
			}
			Bullet.addNodes();
			Effect.addNodes();
			m_map.updateTileRange(cx, cy, false);
			m_map.drawView(g, cx, cy);
			if (m_particles != null) {
				m_particles.paint(g, true); // drifting particles
			}
			// Draws a red double border for the frames set by flashHurt.
			if (m_flash > 0) {
				m_flash--;
				g.setColor(0xFF0000);
				g.drawRect(0, 0, 239, 319);
				g.drawRect(1, 1, 237, 317);
			}
			GameUi.drawPanels(g);
			GameUi.drawStack(g);
			Util.drawArcAnimation(g);
			if (m_state == 5) {
				g.setColor(0);
				g.fillRect(0, 140, 240, 40);
				drawText(g, "ИГРА ОКОНЧЕНА", 150, 0xFF0000);
			}
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		if (m_state == 2) {
			String[] it = menuItems();
			drawText(g, "МЕНЮ", 80, 0xFFFFFF);
			for (int i = 0; i < it.length; i++) {
				drawText(g, it[i], 140 + i * 30, i == m_menuSel ? 0xFFFF00 : 0x808080);
			}
		} else {
			drawText(g, "Загрузка...", 150, 0xFFFFFF);
		}
	}

	private static void drawText(Graphics g, String text, int y, int color) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		g.setColor(color);
		g.drawString(text, 120, y, Graphics.TOP | Graphics.HCENTER);
	}

	private static String[] menuItems() {
		return m_hasSave ? new String[] { "Новая игра", "Продолжить", "Выход" } : new String[] { "Новая игра", "Выход" };
	}

	// === state switch and shutdown ===
	public static void setState(byte state) {
		// Leaving gameplay for the menu saves first and stops sound.
		if (state == 2 && m_state == 4) {
			save();
			SoundPlayer.stopAll();
		}
		m_state = state;
		KeyState.reset();
		m_worldPaused = false;
	}

	public static void shutdown() {
		m_running = false;
		// Quitting saves only during plain gameplay, not during a cut-scene, dialog or slot
		// machine.
		if (m_state == 4 && !m_trailerPlaying && !m_dialogOpen && m_slot == null) {
			save();
		}
		m_state = 1;
		SoundPlayer.stopAll();
		SoundPlayer.closeAll();
		if (m_map != null) {
			m_map.releaseBuffer();
		}
		for (int i = 0; m_animations != null && i < m_animations.length; i++) {
			if (m_animations[i] != null) {
				m_animations[i].release();
			}
		}
		TileMap.pieces = null;
		Animation.setParts(null);
		m_map = null;
		m_player = null;
		m_animations = null;
		m_actors = null;
		m_players = null;
		m_thread = null;
	}

	// === actors ===
	public static Actor getActor(int id) {
		return (m_actors == null || id < 0 || id >= m_actors.length) ? null : m_actors[id];
	}

	public static void registerActor(Actor a) {
		// The actor is stored at its id in attribute 1 and gets its route set from attribute 5
		// when that is not -1.
		m_actors[a.m_attrs[1]] = a;
		if (a.m_attrs[5] > -1) {
			a.m_routes = m_scripts[a.m_attrs[5]];
		}
		a.m_routeIndex = a.m_routeStep = a.m_routeSub = -1;
		a.m_busy = false;
		a.m_waitCount = 0;
		a.m_timeline = -1;
	}

	/**
	 * Example: hi 0x01, lo 0xFF gives 0x01FF = 511; masking lo stops a negative byte from filling
	 * the high bits.
	 */
	public static short makeShort(byte hi, byte lo) {
		return (short) ((hi << 8) | (lo & 0xFF));
	}

	public static String getText(int id) {
		return m_texts[id];
	}

	// === scripts ===
	// A route: 5-byte trigger {type, short var, short value}, then commands {byte op, ARGC[op] shorts}.
	// Trigger: var == value, and for type 1 the player inside the actor's box, type 2 also fire pressed.
	public static int findTriggeredRoute(Actor a) {
		byte[][] routes = a.m_routes;
		for (int i = 0; routes != null && !m_trailerPlaying && i < routes.length; i++) {
			byte[] route = routes[i];
			// Trigger fields are bytes 1–2 (variable index) and 3–4 (required value); types above
			// 0 also need the actor touching the player.
			if (m_vars[makeShort(route[1], route[2])] != makeShort(route[3], route[4]) || route[0] > 0 && !a.touches(m_player)
					|| route[0] == 2 && !KeyState.matchesPressed(16512)) {
				continue;
			}
			// A fire trigger resets the keys so the same press cannot fire another route.
			if (route[0] == 2) {
				KeyState.reset();
			}
			// The first matching route wins; no route fires while a cut-scene plays.
			return i;
		}
		return -1;
	}

	private static void setCell(short[] c) {
		m_map.setLayerData((byte) c[0], c[1], c[2], (byte) c[3]);
		m_cells.addElement(c);
	}

	public static void runRoute(Actor a, byte[] route) {
		resumeRoute(a, route, 0, 0);
	}

	public static void resumeRoute(Actor a, byte[] route, int step, int sub) {
		// step counts bytes after the 5-byte trigger, so pos is the absolute byte of the next
		// command.
		int pos = 5 + step;
		int[] args = m_scriptArgs;
		m_routeDone = false;
		while (pos < route.length) {
			int op = route[pos++];
			for (int j = 0; j < ARGC[op]; j++, pos += 2) {
				args[j] = makeShort(route[pos], route[pos + 1]);
			}
			// A negative first argument targets the actor running the route.
			Actor target = ARGC[op] > 0 ? (args[0] < 0 ? a : getActor(args[0])) : null;
			boolean wait = true;
			switch (op) {
			case 0: // end
				pos = route.length;
				wait = false;
				break;
			case 1: // set variable
				m_vars[args[0]] = (short) args[1];
				wait = false;
				break;
			case 2: // wait N frames
				a.m_waitCount = args[0];
				break;
			case 3: // walk actor to x, y, direction
				target.moveTo((short) args[1], (short) args[2], (short) args[3], true, a);
				break;
			case 4: // play animation N times
				target.startAnimRepeat(a, args[1], args[2], true);
				break;
			case 5: // path sequence (MoveSequences tables), then var = value
				target.startLinkedSequence(a, args[1], args[2], args[3]);
				break;
			case 6: // camera pan to x, y at speed; speed 0 gives the camera back to the player
				if (args[2] > 0) {
					Camera.setFocus(null, false);
					Camera.scrollTo(a, (short) args[0], (short) args[1], (short) args[2]);
				} else {
					Camera.setFocus(m_player, false);
					wait = false;
				}
				break;
			case 7: // dialog line: portrait, text
				m_dialogPortrait = args[0];
				m_dialogText = m_texts[args[1]];
				GameUi.pushState(6);
				m_dlgOwner = a;
				m_dialogOpen = true;
				break;
			case 8: // cut-scene
				m_trailer = args[0];
				m_trailerFrame = m_trailerTime = 0;
				// Every timeline actor gets its timeline index and restarts at key 0; updateGame
				// then leaves these actors to updateTrailer.
				for (int j = 0; j < m_trActors[m_trailer].length; j++) {
					Actor c = getActor(m_trActors[m_trailer][j]);
					c.m_timeline = j;
					c.m_keyframe = 0;
				}
				m_trailerPlaying = true;
				m_trOwner = a;
				break;
			case 9: // give item id, count
				Hero.addItem(1, args[0], args[1]);
				m_player.m_floatTexts.addElement(new String[] { "+" + GoodsLoader.goodsNames[args[0]][0], "0" });
				wait = false;
				break;
			case 10: // take item id, count
				Hero.removeItem(1, args[0], args[1]);
				wait = false;
				break;
			case 11: // ammunition weapon, count
				m_player.addAmmo(args[0], args[1]);
				wait = false;
				break;
			case 12: // icon over actor
				target.setIcon(args[1]);
				wait = false;
				break;
			case 13: // 0 show, 1 hide, 2 kill
				if (args[1] == 0) {
					target.clearFlag(256);
					target.setFlag(24);
				} else {
					target.clearFlag(24);
					if (args[1] == 2) {
						target.setFlag(256);
					}
				}
				wait = false;
				break;
			case 14: // map cell: layer, column, row, value
				setCell(new short[] { (short) args[0], (short) args[1], (short) args[2], (short) args[3] });
				m_map.updateTileRange(Camera.getViewX(), Camera.getViewY(), true);
				wait = false;
				break;
			case 15: // sound id, loops
				SoundPlayer.play(args[0], args[1]);
				wait = false;
				break;
			case 16: // register actor in arena zone
				((Arena) target).register(args[1] < 0 ? a : getActor(args[1]));
				wait = false;
				break;
			case 17: // level change
				m_next = args[0];
				wait = false;
				break;
			case 18: // slot machine mini-game
				m_slot = (SlotMachine) target;
				m_slot.resetReels();
				m_slotOwner = a;
				m_timer = 0;
				m_loadingOrSlot = true;
				KeyState.reset();
				break;
			case 19: // checkpoint
				m_wantSave = true;
				wait = false;
				break;
			}
			// Waiting commands stop here and store the resume offset. Example: op 2 at byte 5
			// leaves pos at 8, so m_resumeStep is 3.
			if (wait) {
				m_resumeStep = pos - 5;
				m_resumeSub = 0;
				return;
			}
		}
		// Only set when the route runs past its end or reaches op 0.
		m_routeDone = true;
	}

	public static boolean isRouteDone() {
		return m_routeDone;
	}

	// === feedback and drawing helpers ===
	public static void vibrate(int a, int duration) {
		if (CMIDlet.m_instance != null) {
			Display.getDisplay(CMIDlet.m_instance).vibrate(duration);
		}
	}

	public static void flashHurt(byte a, short b) {
		// Starts the red border for four painted frames.
		m_flash = 4;
	}

	public static void drawIcon(Graphics g, int icon, int x, int y) {
		// Icon n is drawn from sequence 6 + n of the effects animation.
		m_animations[m_effectsAnim].drawSubframe(g, 6 + icon, 0, x, y, false); // the effects sprite's icon sequences
	}

	public static void pushClip(Graphics g, int x, int y, int w, int hh, boolean intersect) {
		// Past 16 levels the clip is not saved, but the depth still grows.
		if (m_clipN < m_clip.length) {
			int[] c = m_clip[m_clipN];
			c[0] = g.getClipX();
			c[1] = g.getClipY();
			c[2] = g.getClipWidth();
			c[3] = g.getClipHeight();
		}
		m_clipN++;
		if (intersect) {
			g.clipRect(x, y, w, hh);
		} else {
			g.setClip(x, y, w, hh);
		}
	}

	public static void pushClip(Graphics g, int[] rect, boolean intersect) {
		// Element 0 of rect is ignored; elements 1–4 are x, y, width, height.
		pushClip(g, rect[1], rect[2], rect[3], rect[4], intersect);
	}

	public static void popClip(Graphics g) {
		// Popping an empty stack or a level that was not saved resets the depth to 0 and restores
		// the full 240x320 clip.
		if (m_clipN > 0 && --m_clipN < m_clip.length) {
			int[] c = m_clip[m_clipN];
			g.setClip(c[0], c[1], c[2], c[3]);
		} else {
			m_clipN = 0;
			g.setClip(0, 0, 240, 320);
		}
	}

	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y,
			int anchor, int transform) {
		g.drawRegion(img, sx, sy, w, h, TRANS[transform], x, y, anchor);
	}

	public static DataInputStream openResource(String name) {
		// Resources are looked up under /bin/ first, then at the root; null if neither exists.
		InputStream in = Engine.class.getResourceAsStream("/bin/" + name);
		if (in == null) {
			in = Engine.class.getResourceAsStream("/" + name);
		}
		return in == null ? null : new DataInputStream(in);
	}
}
