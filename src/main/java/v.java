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
public class v extends Canvas implements Runnable {
	// === members used by the other classes (game2.md 2) ===
	public static Hero m_brch;
	public static Animation[] m_bDar_cao;
	public static short[] m_aRar_S;
	public static TileMap m_bRco;
	public static byte[][][] m_dear_ar_ar_B;
	public static int m_hI;
	public static int m_abI;
	public static int m_bgI;
	public static short m_bfS;
	public static short[] m_aMar_S;
	public static short m_iS;
	public static short[] m_par_S;
	public static Hero[] m_aLar_ch;
	public static Actor[] m_cQar_can;
	public static short[] m_xar_S;
	public static byte[] m_aCar_B;
	public static short m_uS;
	public static short m_cyS;
	public static short m_aES;
	public static int[] m_cHar_I;
	public static boolean m_dfZ;
	public static int m_baI;
	public static int m_dsI;
	public static int m_adI;
	public static String m_bXcString;
	public static boolean m_dyZ; // cut-scene playing
	public static boolean m_bbZ; // dialog open
	public static boolean m_IZ; // player dead
	public static boolean m_dGZ; // level loading or slot machine
	public static boolean m_aUZ; // world paused under inventory/options

	// === v's own state ===
	private static final String SAVE_NAME = "g2save";
	private static final int[] TRANS = { 0, 6, 3, 5, 2, 1, 7, 4 };
	// argument count (shorts) per script command
	private static final byte[] ARGC = { 0, 2, 1, 4, 3, 4, 3, 2, 1, 2, 2, 2, 2, 2, 4, 2, 2, 1, 1, 0 };
	private static Thread m_thread;
	private static boolean m_run;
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
	private static int[] m_gps; // layout frame, region, index offset, frame
	private static Vector m_cells; // map cells the scripts changed {layer, column, row, value}, kept in the save
	private static boolean m_fin;
	private static Actor m_dlgOwner, m_trOwner, m_slotOwner;
	private static SlotMachine m_slot;
	private static z m_z;
	private static int m_timer;
	private static int m_load;
	private static int m_next = -1;
	private static boolean m_wantSave, m_hasSave;
	private static int m_menuSel;
	private static int m_flash;
	private static int[][] m_clip = new int[16][4];
	private static int m_clipN;
	private static int m_keyHit, m_keyUp;
	private static final int[] m_arg = new int[4];

	public v() {
		setFullScreenMode(true);
		m_state = 1;
		m_run = true;
		m_thread = new Thread(this);
		m_thread.start();
	}

	// === start-up (game2.md 3.1) ===
	private static void _init() throws Exception {
		DataInputStream d = _acStringcDataInputStream("vd");
		int n = d.readShort();
		m_xar_S = new short[n];
		m_aCar_B = new byte[n];
		m_classAnim = new short[n];
		for (int i = 0; i < n; i++) {
			m_xar_S[i] = d.readShort();
			m_aCar_B[i] = d.readByte();
			m_classAnim[i] = d.readShort();
		}
		m_uS = d.readShort();
		m_cyS = d.readShort();
		m_mapAnim = d.readShort();
		m_cHar_I = new int[d.readShort()];
		for (int i = 0; i < m_cHar_I.length; i++) {
			m_cHar_I[i] = d.readInt();
		}
		m_texts = new String[d.readShort()];
		for (int i = 0; i < m_texts.length; i++) {
			m_texts[i] = d.readUTF();
		}
		m_nVars = d.readShort();
		d.close();
		m_aRar_S = new short[m_nVars];
		m_dfZ = true;
		GameUi.reset();
		GameUi.loadAssets();
		GoodsLoader.loadGoods();
		m._bV();
		String[] s = RecordStore.listRecordStores();
		for (int i = 0; s != null && i < s.length; i++) {
			m_hasSave |= SAVE_NAME.equals(s[i]);
		}
	}

	private static short[] _shorts(DataInputStream d) throws Exception {
		short[] s = new short[d.readShort()];
		for (int i = 0; i < s.length; i++) {
			s[i] = d.readShort();
		}
		return s;
	}

	private static void _skip(DataInputStream d, int n) throws Exception {
		while (n > 0) {
			int s = (int) d.skip(n);
			if (s <= 0) {
				d.readByte();
				s = 1;
			}
			n -= s;
		}
	}

	private static int _skipTable(DataInputStream d, int n) throws Exception {
		int last = 0;
		for (int i = 0; i <= n; i++) {
			last = d.readInt();
		}
		return last;
	}

	// === level loading (game2.md 3.2) ===
	private static void _start(boolean cont) throws Exception {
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
		m_aRar_S = new short[m_nVars];
		for (int i = 0; i < Hero.m_inventory.length; i++) {
			Hero.m_inventory[i] = null;
		}
		Hero.m_weapon = 0;
		Hero.m_usedItem = null;
		Hero.m_crateBox = null;
		_loadLevel(lv);
		if (sd != null) {
			m_aRar_S = aj.readShortArray(sd);
			for (int i = sd.readShort(); i > 0; i--) {
				_cell(aj.readShortArray(sd));
			}
			for (int i = 0; i < m_cQar_can.length; i++) {
				if (sd.readBoolean()) {
					m_cQar_can[i].load(sd);
				}
			}
			for (int i = 0; i < m_cQar_can.length; i++) {
				Actor a = m_cQar_can[i];
				if (a instanceof Arena && a.m_attrs[3] == 1) {
					Arena.setOwner((Arena) a);
				} else if (a instanceof Camera && a.m_attrs[3] == 1) {
					Camera.setTarget((Camera) a, false);
				}
			}
			Camera.setFocus(m_brch, true);
			GameUi.setupMain();
			_lists();
		}
	}

	private static void _loadLevel(int lv) throws Exception {
		m_dGZ = true;
		m_level = lv;
		DataInputStream d = _acStringcDataInputStream("anims");
		m_aES = d.readShort();
		m_bDar_cao = new Animation[d.readShort()];
		long[] bits = new long[m_aES / 64 + 1];
		for (int i = 0; i < m_bDar_cao.length; i++) {
			m_bDar_cao[i] = Animation.read(d);
			m_bDar_cao[i].markUsed(bits);
		}
		d.close();
		ae[] p = new ae[m_aES];
		TileMap.pieces = p;
		Animation.setParts(p);
		// the animation pieces come from map.bin's piece table, after maps, tile sets and build sets
		d = _acStringcDataInputStream("map.bin");
		_skipTable(d, d.readByte());
		_skip(d, _skipTable(d, d.readByte()));
		_skip(d, _skipTable(d, d.readByte() & 0xFF));
		_skip(d, _skipTable(d, d.readByte()));
		int[] off = new int[m_aES + 1];
		for (int i = 0; i < off.length; i++) {
			off[i] = d.readInt();
		}
		for (int i = 0; i < m_aES; i++) {
			if ((bits[i / 64] & (1L << (i % 64))) != 0) {
				p[i] = ae._acDataInputStreamcae(d);
			} else {
				_skip(d, off[i + 1] - off[i]);
			}
		}
		d.close();

		d = _acStringcDataInputStream("l" + lv);
		m_bRco = TileMap.loadMap(d.readShort());
		m_cells = new Vector();
		TileMap.resetAll();
		int w = m_bRco.getPixelWidth();
		int hh = m_bRco.getPixelHeight();
		Camera.setBounds((short) 0, (short) 0, (short) 240, (short) 320);
		Camera.setTargetRect(0, 0, w, hh);
		Camera.setTarget(null, false);
		Arena.setDefaultRect(0, 0, w, hh);
		Arena.setOwner(null);
		Bullet.initPool();
		ac._cV();
		m_z = new z(12, m_uS, (short) 0, new int[] { 0, 0, w, hh }, new int[] { 0, 0, w, hh }, 10, 1, 1, -1, 1, -1, 1); // drifting particles
		m_gps = new int[] { d.readInt(), d.readShort(), d.readShort(), d.readShort() };
		m_scripts = new byte[d.readShort()][][];
		for (int i = 0; i < m_scripts.length; i++) {
			m_scripts[i] = new byte[d.readShort()][];
			for (int j = 0; j < m_scripts[i].length; j++) {
				m_scripts[i][j] = new byte[d.readShort()];
				d.readFully(m_scripts[i][j]);
			}
		}
		int n = d.readShort();
		m_dear_ar_ar_B = new byte[n][][];
		m_trActors = new short[n][];
		m_trLen = new short[n];
		for (int i = 0; i < n; i++) {
			m_trLen[i] = d.readShort();
			int nl = d.readByte();
			m_dear_ar_ar_B[i] = new byte[nl][];
			m_trActors[i] = new short[nl];
			for (int j = 0; j < nl; j++) {
				m_trActors[i][j] = d.readShort();
				m_dear_ar_ar_B[i][j] = new byte[9 * d.readByte()];
				d.readFully(m_dear_ar_ar_B[i][j]);
			}
		}
		n = d.readShort();
		m_cQar_can = new Actor[n];
		m_aMar_S = new short[n];
		m_par_S = new short[n];
		m_brch = null;
		for (int i = 0; i < n; i++) {
			short[] at = _shorts(d);
			at[6] = m_classAnim[at[0]];
			Actor a = _newActor(at[0]);
			if (a instanceof Hero) {
				m_brch = (Hero) a;
			}
			a.setAttributes(at);
			if (a.hasTypeFlag(32)) {
				a.m_partSlots = m_bDar_cao[at[6]].copyDefaultSlots();
			}
		}
		d.close();
		m_aLar_ch = new Hero[] { m_brch };
		Camera.setFocus(m_brch, true);
		GameUi.setupMain();
		MapView.setRects(GameUi.getFrames(m_gps[0]));
		MapView.setPainter(m_bDar_cao[m_mapAnim]);
		MapView.setIndexOffset(m_gps[2]);
		MapView.setScale(m_gps[1], w, hh);
		MapView.setFrame(m_gps[3]);
		m_dyZ = m_bbZ = m_IZ = m_aUZ = false;
		m_dlgOwner = m_trOwner = m_slotOwner = null;
		m_slot = null;
		m_next = -1;
		_lists();
		aj.setArcState((byte) -1);
		m._aIIV(9, -1);
		m_dGZ = false;
	}

	// picks the Java class from the class's AI id (game2.md 3.6)
	private static Actor _newActor(int cls) {
		switch (m_xar_S[cls]) {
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
	private static void _lists() {
		short[] r = Camera.getViewRect();
		int x0 = r[0] - 64, y0 = r[1] - 64, x1 = r[2] + 64, y1 = r[3] + 64;
		m_bfS = m_iS = 0;
		for (int i = 0; i < m_cQar_can.length; i++) {
			Actor a = m_cQar_can[i];
			if (a == null || a.hasFlag(256) && a.m_routeIndex < 0 || a instanceof SlotMachine) {
				continue;
			}
			short[] t = a.m_attrs;
			if (a != m_brch && a.m_routeIndex < 0 && !aj.isInsideRect(t[8], t[9], x0, y0, x1, y1)
					&& !(t[10] < x1 && t[12] > x0 && t[11] < y1 && t[13] > y0)) {
				continue;
			}
			m_aMar_S[m_bfS++] = (short) i;
			if (a.hasTypeFlag(64)) {
				m_par_S[m_iS++] = (short) i;
			}
		}
	}

	// === run loop (game2.md 3.3) ===
	public void run() {
		try {
			_init();
			m_state = 2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		while (m_run) {
			long t = System.currentTimeMillis();
			if (!m_paused) {
				try {
					synchronized (m_arg) {
						KeyState.update();
						KeyState.noKey &= ~m_keyUp;
						m_keyUp = m_keyHit = 0;
					}
					_tick();
				} catch (Exception e) {
					e.printStackTrace();
				}
				repaint();
				serviceRepaints();
			}
			t = 70 - (System.currentTimeMillis() - t);
			try {
				Thread.sleep(t < 10 ? 10 : t);
			} catch (Exception e) {
			}
		}
	}

	private static void _tick() throws Exception {
		switch (m_state) {
		case 2:
			String[] it = _menuItems();
			m_menuSel %= it.length;
			if (KeyState.matchesPressed(1)) {
				m_menuSel = (m_menuSel + it.length - 1) % it.length;
			} else if (KeyState.matchesPressed(2)) {
				m_menuSel = (m_menuSel + 1) % it.length;
			} else if (KeyState.matchesPressed(0x5000)) {
				KeyState.reset();
				int sel = (!m_hasSave && m_menuSel == 1) ? 2 : m_menuSel;
				if (sel == 2) {
					CMIDlet.m_bcCMIDlet.destroyApp(true);
					CMIDlet.m_bcCMIDlet.notifyDestroyed();
				} else {
					m_load = sel;
					m_timer = 0;
					m_state = 3;
				}
			}
			break;
		case 3:
			if (m_timer++ > 0) {
				_start(m_load == 1);
				KeyState.reset();
				m_state = 4;
			}
			break;
		case 4:
			_game();
			break;
		case 5:
			if (++m_timer > 20 && KeyState.isAnyPressed() || m_timer > 100) {
				_aBV((byte) 2);
			}
			break;
		}
	}

	private static void _game() throws Exception {
		if (m_slot != null) {
			m_slot.update();
			m_slot.updateAnimation();
			if (m_slot.m_attrs[3] == 8 && ++m_timer > 25) {
				m_slot = null;
				m_slotOwner.m_busy = false;
				m_dGZ = false;
				KeyState.reset();
			}
			return;
		}
		int r = GameUi.getResult();
		if (r == -1) {
			GameUi.updateMenu();
		} else if (r == 1 && m_dlgOwner != null) {
			m_dlgOwner.m_busy = false;
			m_dlgOwner = null;
			m_bbZ = false;
		}
		if (m_state != 4 || m_aUZ) {
			return;
		}
		if (m_dyZ || m_bbZ) {
			m_brch.setFlag(0x2000);
		} else {
			m_brch.clearFlag(0x2000);
		}
		if (m_dyZ) {
			_trailer();
		}
		// the player last, so that crates, plates and scripts see the keys first
		int n = m_bfS;
		for (int i = 0; i <= n; i++) {
			Actor a = i < n ? _fIcan(m_aMar_S[i]) : m_brch;
			if (a != null && (a != m_brch || i == n) && (!m_dyZ || a.m_timeline < 0)) {
				a.update();
				a.updateAnimation();
			}
		}
		Bullet.updateAll();
		Camera.update(false);
		if (m_z != null) {
			m_z._aV(); // z: drifting particles
		}
		_lists();
		if (m_brch.m_params[4] <= 0 || m_brch.hasFlag(256)) {
			m_IZ = true;
			if (m_brch.hasFlag(256) || ++m_timer > 40) {
				m_timer = 0;
				m_state = 5;
			}
		} else {
			m_timer = 0;
		}
		if (m_next >= 0) {
			m_wantSave = false;
			_loadLevel(m_next);
		} else if (m_wantSave && !m_dyZ && !m_bbZ) {
			_save();
		}
	}

	// === cut-scenes (game2.md 3.8) ===
	private static void _trailer() {
		short[] ids = m_trActors[m_hI];
		for (int i = 0; i < ids.length; i++) {
			Actor a = _fIcan(ids[i]);
			if (a != null && a.m_timeline >= 0) {
				a.updateTrailer();
				a.updateAnimation();
			}
		}
		m_bgI++;
		m_abI = m_bgI / 3;
		if (m_abI > m_trLen[m_hI]) {
			for (int i = 0; i < ids.length; i++) {
				Actor a = _fIcan(ids[i]);
				if (a != null) {
					a.m_timeline = -1;
				}
			}
			m_dyZ = false;
			if (m_trOwner != null) {
				m_trOwner.m_busy = false;
			}
			m_trOwner = null;
		}
	}

	// === save / Continue (game2.md 3.10) ===
	private static void _save() {
		m_wantSave = false;
		if (m_brch == null || m_IZ) {
			return;
		}
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(bo);
			o.writeShort(m_level);
			aj.writeShortArray(m_aRar_S, o);
			o.writeShort(m_cells.size());
			for (int i = 0; i < m_cells.size(); i++) {
				aj.writeShortArray((short[]) m_cells.elementAt(i), o);
			}
			for (int i = 0; i < m_cQar_can.length; i++) {
				o.writeBoolean(m_cQar_can[i] != null);
				if (m_cQar_can[i] != null) {
					m_cQar_can[i].save(o);
				}
			}
			byte[] b = bo.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(SAVE_NAME, true);
			try {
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

	// === input (game2.md 3.5): KeyState.noKey is the live mask; a tap shorter than a frame is kept for one update ===
	protected void keyPressed(int code) {
		int mask = KeyState.keyToMask(code < 0 ? -code : code);
		synchronized (m_arg) {
			KeyState.noKey |= mask;
			m_keyHit |= mask;
		}
	}

	protected void keyReleased(int code) {
		int mask = KeyState.keyToMask(code < 0 ? -code : code);
		synchronized (m_arg) {
			if ((m_keyHit & mask) != 0) {
				m_keyUp |= mask;
			} else {
				KeyState.noKey &= ~mask;
			}
		}
	}

	protected void hideNotify() {
		m_paused = true;
		m._cV();
	}

	protected void showNotify() {
		m_paused = false;
	}

	// === paint (game2.md 3.4) ===
	protected void paint(Graphics g) {
		m_clipN = 0;
		g.setClip(0, 0, 240, 320);
		if ((m_state == 4 || m_state == 5) && m_bRco != null && m_brch != null) {
			if (m_slot != null) {
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				m_slot.paint(g, 0, 0);
				return;
			}
			int cx = Camera.getViewX(), cy = Camera.getViewY();
			TileMap.resetNodes();
			for (int i = 0; i < m_bfS; i++) {
				Actor a = _fIcan(m_aMar_S[i]);
				if (a != null && a.hasFlag(16) && !a.hasFlag(256)) {
					TileMap.addNode(m_aMar_S[i], (byte) 0, a.m_attrs[8], a.m_attrs[9], (short) 1);
				}
			}
			Bullet.addNodes();
			ac._bV();
			m_bRco.updateTileRange(cx, cy, false);
			m_bRco.drawView(g, cx, cy);
			if (m_z != null) {
				m_z._acGraphicsZV(g, true); // z: drifting particles
			}
			if (m_flash > 0) {
				m_flash--;
				g.setColor(0xFF0000);
				g.drawRect(0, 0, 239, 319);
				g.drawRect(1, 1, 237, 317);
			}
			GameUi.drawPanels(g);
			GameUi.drawStack(g);
			aj.drawArcAnimation(g);
			if (m_state == 5) {
				g.setColor(0);
				g.fillRect(0, 140, 240, 40);
				_text(g, "ИГРА ОКОНЧЕНА", 150, 0xFF0000);
			}
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		if (m_state == 2) {
			String[] it = _menuItems();
			_text(g, "МЕНЮ", 80, 0xFFFFFF);
			for (int i = 0; i < it.length; i++) {
				_text(g, it[i], 140 + i * 30, i == m_menuSel ? 0xFFFF00 : 0x808080);
			}
		} else {
			_text(g, "Загрузка...", 150, 0xFFFFFF);
		}
	}

	private static void _text(Graphics g, String s, int y, int c) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		g.setColor(c);
		g.drawString(s, 120, y, Graphics.TOP | Graphics.HCENTER);
	}

	private static String[] _menuItems() {
		return m_hasSave ? new String[] { "Новая игра", "Продолжить", "Выход" } : new String[] { "Новая игра", "Выход" };
	}

	// === state switch and shutdown ===
	public static void _aBV(byte state) {
		if (state == 2 && m_state == 4) {
			_save();
			m._cV();
		}
		m_state = state;
		KeyState.reset();
		m_aUZ = false;
	}

	public static void _aCV() {
		m_run = false;
		if (m_state == 4 && !m_dyZ && !m_bbZ && m_slot == null) {
			_save();
		}
		m_state = 1;
		m._cV();
		m._fV();
		if (m_bRco != null) {
			m_bRco.releaseBuffer();
		}
		for (int i = 0; m_bDar_cao != null && i < m_bDar_cao.length; i++) {
			if (m_bDar_cao[i] != null) {
				m_bDar_cao[i].release();
			}
		}
		TileMap.pieces = null;
		Animation.setParts(null);
		m_bRco = null;
		m_brch = null;
		m_bDar_cao = null;
		m_cQar_can = null;
		m_aLar_ch = null;
		m_thread = null;
	}

	// === actors ===
	public static Actor _fIcan(int id) {
		return (m_cQar_can == null || id < 0 || id >= m_cQar_can.length) ? null : m_cQar_can[id];
	}

	public static void _ccanV(Actor a) {
		m_cQar_can[a.m_attrs[1]] = a;
		if (a.m_attrs[5] > -1) {
			a.m_routes = m_scripts[a.m_attrs[5]];
		}
		a.m_routeIndex = a.m_routeStep = a.m_routeSub = -1;
		a.m_busy = false;
		a.m_waitCount = 0;
		a.m_timeline = -1;
	}

	public static short _aBBS(byte hi, byte lo) {
		return (short) ((hi << 8) | (lo & 0xFF));
	}

	public static String _cIcString(int id) {
		return m_texts[id];
	}

	// === scripts (game2.md 3.9) ===
	// A route: 5-byte trigger {type, short var, short value}, then commands {byte op, ARGC[op] shorts}.
	// Trigger: var == value, and for type 1 the player inside the actor's box, type 2 also fire pressed.
	public static int _dcanI(Actor a) {
		byte[][] r = a.m_routes;
		for (int i = 0; r != null && !m_dyZ && i < r.length; i++) {
			byte[] s = r[i];
			if (m_aRar_S[_aBBS(s[1], s[2])] != _aBBS(s[3], s[4]) || s[0] > 0 && !a.touches(m_brch)
					|| s[0] == 2 && !KeyState.matchesPressed(16512)) {
				continue;
			}
			if (s[0] == 2) {
				KeyState.reset();
			}
			return i;
		}
		return -1;
	}

	private static void _cell(short[] c) {
		m_bRco.setLayerData((byte) c[0], c[1], c[2], (byte) c[3]);
		m_cells.addElement(c);
	}

	public static void _acanar_BV(Actor a, byte[] s) {
		_acanar_BIIV(a, s, 0, 0);
	}

	public static void _acanar_BIIV(Actor a, byte[] s, int step, int sub) {
		int p = 5 + step;
		int[] x = m_arg;
		m_fin = false;
		while (p < s.length) {
			int op = s[p++];
			for (int j = 0; j < ARGC[op]; j++, p += 2) {
				x[j] = _aBBS(s[p], s[p + 1]);
			}
			Actor t = ARGC[op] > 0 ? (x[0] < 0 ? a : _fIcan(x[0])) : null;
			boolean wait = true;
			switch (op) {
			case 0: // end
				p = s.length;
				wait = false;
				break;
			case 1: // set variable
				m_aRar_S[x[0]] = (short) x[1];
				wait = false;
				break;
			case 2: // wait N frames
				a.m_waitCount = x[0];
				break;
			case 3: // walk actor to x, y, direction
				t.moveTo((short) x[1], (short) x[2], (short) x[3], true, a);
				break;
			case 4: // play animation N times
				t.startAnimRepeat(a, x[1], x[2], true);
				break;
			case 5: // path sequence (n tables), then var = value
				t.startLinkedSequence(a, x[1], x[2], x[3]);
				break;
			case 6: // camera pan to x, y at speed; speed 0 gives the camera back to the player
				if (x[2] > 0) {
					Camera.setFocus(null, false);
					Camera.scrollTo(a, (short) x[0], (short) x[1], (short) x[2]);
				} else {
					Camera.setFocus(m_brch, false);
					wait = false;
				}
				break;
			case 7: // dialog line: portrait, text
				m_adI = x[0];
				m_bXcString = m_texts[x[1]];
				GameUi.pushState(6);
				m_dlgOwner = a;
				m_bbZ = true;
				break;
			case 8: // cut-scene
				m_hI = x[0];
				m_bgI = m_abI = 0;
				for (int j = 0; j < m_trActors[m_hI].length; j++) {
					Actor c = _fIcan(m_trActors[m_hI][j]);
					c.m_timeline = j;
					c.m_keyframe = 0;
				}
				m_dyZ = true;
				m_trOwner = a;
				break;
			case 9: // give item id, count
				Hero.addItem(1, x[0], x[1]);
				m_brch.m_floatTexts.addElement(new String[] { "+" + GoodsLoader.goodsNames[x[0]][0], "0" });
				wait = false;
				break;
			case 10: // take item id, count
				Hero.removeItem(1, x[0], x[1]);
				wait = false;
				break;
			case 11: // ammunition weapon, count
				m_brch.addAmmo(x[0], x[1]);
				wait = false;
				break;
			case 12: // icon over actor
				t.setIcon(x[1]);
				wait = false;
				break;
			case 13: // 0 show, 1 hide, 2 kill
				if (x[1] == 0) {
					t.clearFlag(256);
					t.setFlag(24);
				} else {
					t.clearFlag(24);
					if (x[1] == 2) {
						t.setFlag(256);
					}
				}
				wait = false;
				break;
			case 14: // map cell: layer, column, row, value
				_cell(new short[] { (short) x[0], (short) x[1], (short) x[2], (short) x[3] });
				m_bRco.updateTileRange(Camera.getViewX(), Camera.getViewY(), true);
				wait = false;
				break;
			case 15: // sound id, loops
				m._aIIV(x[0], x[1]);
				wait = false;
				break;
			case 16: // register actor in arena zone
				((Arena) t).register(x[1] < 0 ? a : _fIcan(x[1]));
				wait = false;
				break;
			case 17: // level change
				m_next = x[0];
				wait = false;
				break;
			case 18: // slot machine mini-game
				m_slot = (SlotMachine) t;
				m_slot.resetReels();
				m_slotOwner = a;
				m_timer = 0;
				m_dGZ = true;
				KeyState.reset();
				break;
			case 19: // checkpoint
				m_wantSave = true;
				wait = false;
				break;
			}
			if (wait) {
				m_baI = p - 5;
				m_dsI = 0;
				return;
			}
		}
		m_fin = true;
	}

	public static boolean _kZ() {
		return m_fin;
	}

	// === feedback and drawing helpers ===
	public static void _eIIV(int a, int b) {
		if (CMIDlet.m_bcCMIDlet != null) {
			Display.getDisplay(CMIDlet.m_bcCMIDlet).vibrate(b);
		}
	}

	public static void _aBSV(byte a, short b) {
		m_flash = 4;
	}

	public static void _acGraphicsIIIV(Graphics g, int icon, int x, int y) {
		m_bDar_cao[m_uS].drawSubframe(g, 6 + icon, 0, x, y, false); // the effects sprite's icon sequences
	}

	public static void _acGraphicsIIIIZV(Graphics g, int x, int y, int w, int hh, boolean b) {
		if (m_clipN < m_clip.length) {
			int[] c = m_clip[m_clipN];
			c[0] = g.getClipX();
			c[1] = g.getClipY();
			c[2] = g.getClipWidth();
			c[3] = g.getClipHeight();
		}
		m_clipN++;
		if (b) {
			g.clipRect(x, y, w, hh);
		} else {
			g.setClip(x, y, w, hh);
		}
	}

	public static void _acGraphicsar_IZV(Graphics g, int[] r, boolean b) {
		_acGraphicsIIIIZV(g, r[1], r[2], r[3], r[4], b);
	}

	public static void _ecGraphicsV(Graphics g) {
		if (m_clipN > 0 && --m_clipN < m_clip.length) {
			int[] c = m_clip[m_clipN];
			g.setClip(c[0], c[1], c[2], c[3]);
		} else {
			m_clipN = 0;
			g.setClip(0, 0, 240, 320);
		}
	}

	public static void _acGraphicscImageIIIIIIIIV(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y,
			int anchor, int transform) {
		g.drawRegion(img, sx, sy, w, h, TRANS[transform], x, y, anchor);
	}

	public static DataInputStream _acStringcDataInputStream(String name) {
		InputStream in = v.class.getResourceAsStream("/bin/" + name);
		if (in == null) {
			in = v.class.getResourceAsStream("/" + name);
		}
		return in == null ? null : new DataInputStream(in);
	}
}
