/*
 * Runs the in-game overlay UI on a 240x320 screen. It loads a sprite atlas and frame tables from
 * resources, draws frames addressed by packed ids, and drives a stack of modal screens (inventory,
 * options, dialog, map) plus the panels drawn by drawPanels. reset() must run before any frame
 * layout is read, and loadAssets() before any drawing, because drawFrame indexes the loaded
 * images. Screens open through pushState, usually from updateMenu; each tick the caller runs
 * updateCurrent and drawStack, which dispatch on screen ids 4 to 7. Movable pieces are UiComponent
 * instances that slide between layout rectangles taken from the frame cache, and GridList handles
 * cursor movement and calls back into drawListItem for each cell.
 */
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUi
{
	private static Image[] m_aImg;
	/** [子图片id][0:图片id, 1:x, 2:y, 3:w, 4:h] */
	public static short[][] m_subImages;
	/**
	 * Indexed [animation][state][frame]; each frame is a flat list of (sub-image id, center x,
	 * center y) triples, relative to the point drawFrame is given.
	 */
	public static short[][][][] m_frameData;
	/**
	 * Maps the decimal string of a packed frame id (animation<<16 | state<<8 | frame) to that
	 * frame's placeholder rectangles; only buildFrameCache fills it.
	 */
	private static Hashtable m_frameCache;
	
	/**
	 * Rectangle in the layout format used throughout: [0] id, [1] x, [2] y, [3] width, [4] height;
	 * this one covers the whole 240x320 screen.
	 */
	public static final int[] m_screenRect = {0, 0, 0, 240, 320};
	
	private static int m_iPreUIID, m_iUIID, m_iHistroyUIID;
	/**
	 * Stack of open screen ids, bottom at index 0 and top at m_iStackID, with -1 meaning empty;
	 * its 15 slots bound how many distinct screens can be stacked.
	 */
	private static int[] m_aStack = new int[15];
	private static int m_iStackID = -1;
	
	/**
	 * Receiver for item use and ammo queries; set by setHandler or setupMain.
	 */
	private static Hero m_oCallBck;

	private static int[] m_aParams = new int[5];
	private static int m_iWhiteColor = 0x00ffffff, m_iRedColor = 0x00ff0000;
	
	/** 用于显示动画的索引 */
	private static byte m_animIndex;
	/**
	 * These start with no rect, so they sit at (0,0) until snapTo or moveTo places them; the first
	 * argument selects the drawComponentN routine and the second is the frame whose placeholders
	 * give the layout.
	 */
	private static UiComponent m_apRightArm = new UiComponent(0, 0x0010000, null),
		m_apLeftArm = new UiComponent(2, 0x0010200, null),
		m_inventoryPanel = new UiComponent(4, 0x0010400, null),
		m_aButtomSoft = new UiComponent(1, 0x0010100, null),
		m_apArm = new UiComponent(3, 0x0010300, null),
		m_cpActions = new UiComponent(8, 0x0010402, null),
		m_itemInfo = new UiComponent(9, 0x0010403, null);
	/**
	 * Scratch field reused by many methods; each assignment replaces the previous layout, so read
	 * it right after setting it.
	 */
	private static int[][] m_layout;
	/**
	 * True while the inventory or options screen slides out; the screen is popped once its
	 * components stop.
	 */
	private static boolean m_bIsHiding;
	/**
	 * Action popup state: shown, and closing requested for the next update.
	 */
	private static boolean m_bPopupShowed, m_bPopupClosing;
	/**
	 * Item detail panel state; the closing flag stays true until the panel finishes sliding back.
	 */
	private static boolean m_bInfoShowed;
	private static boolean m_bInfoClosing;
	
	/**
	 * Non-empty inventory slots in order, rebuilt by rebuildItemList and shown by m_panel.
	 */
	private static InventoryItem[] m_items;
	private static GridList m_panel = new GridList(0);
	private static GridList m_actionList = new GridList(1);
	private final static String[] m_actionNames = {"Исп.", "Осм.", "Выбр."};
	private static String[] m_optionNames = {"Продолжить", "Звук Вкл.", "Помощь", "В Меню"};
	private static GridList m_optionList = new GridList(2);
	
	static {
		// The inventory grid moves by cell and by row, limits the cursor to whole pages and draws
		// empty cells; the action list moves only vertically.
		m_panel.navVertical = true;
		m_panel.navHorizontal = true;
		m_panel.useCapacity = true;
		m_panel.showEmpty = true;
		m_actionList.navVertical = true;
	}
	
	/**
	 * Help overlay flag and the text's current top, which scrolls upward from the screen bottom.
	 */
	private static boolean m_bShowHelp;
	private static short m_helpScrollY;
	
	private static UiComponent m_dialogBox = new UiComponent(11, 0x0010800, null),
		m_dialogPortrait = new UiComponent(10, 0x0010900, null);
	/**
	 * Dialog phases: sliding in (both false), waiting for confirm, then sliding out until both
	 * components stop.
	 */
	private static boolean m_bDialogHiding;
	private static boolean m_bDialogWaiting;
	/**
	 * A weapon-status change waits until the left panel finishes sliding away; see setPendingMode
	 * and updateMenu.
	 */
	private static boolean m_bPendingStatus;
	/**
	 * m_nowStatus picks the icons drawn by drawComponent2; m_side records which of setLeftSide or
	 * setRightSide ran last.
	 */
	private static byte m_wantedStatus, m_nowStatus, m_side;
	
	/**
	 * Packed frame ids: 0x40000 is animation 4, state 0; the three below are animation 2, states 2
	 * to 4, used by initComponents.
	 */
	private static int m_U_ActiveUI = 0x40000;
	private static UiComponent m_cpMode0, m_cpMode1, m_cpMode2, m_cpMode3;
	private static int m_nUAnimation_2 = 0x20200;
	private static int m_nUAnimation_3 = 0x20300;
	private static int m_nUAnimation_4 = 0x20400;

	/**
	 * Frame tables must be loaded before buildFrameCache reads them; every stack slot is cleared
	 * to -1.
	 */
	public static void reset() {
		loadSpriteData("ud");
		m_iHistroyUIID = m_iUIID = m_iPreUIID = -1;
		for (int i=m_aStack.length-1; i>=0; i--) { m_aStack[i] = -1; }
		buildFrameCache();
	}

	/**
	 * Images load only once; drawFrame needs them, so this must run before any drawing.
	 */
	public static void loadAssets() {
        loadImageFile("ur");
    }
	//读取数据
	private static void loadSpriteData(String file){
		// Layout: a count of sub-images, each a length-prefixed list of shorts, then the frame
		// tables, each of their four levels prefixed by its length. A read error prints a message
		// and leaves the tables as far as they were read.
		try {
			DataInputStream dis = Engine.openResource(file);
			//子图片数据
			m_subImages = new short[dis.readShort()][];
			for(int i = 0; i < m_subImages.length; i++){
				m_subImages[i] = new short[dis.readShort()];
				for(int j = 0; j < m_subImages[i].length; j++){
					m_subImages[i][j] = dis.readShort();
				}
			}
			//读取帧数据
			m_frameData = new short[dis.readShort()][][][];
			for(int i = 0; i < m_frameData.length; i++){
				m_frameData[i] = new short[dis.readShort()][][];
				for(int j = 0; j < m_frameData[i].length; j++){
					m_frameData[i][j] = new short[dis.readShort()][];
					for(int k = 0; k < m_frameData[i][j].length; k++){
						m_frameData[i][j][k] = new short[dis.readShort()];
						for(int l = 0; l < m_frameData[i][j][k].length; l++){
							m_frameData[i][j][k][l] = dis.readShort();
						}
					}
				}
			}
			dis.close();
		} catch (Exception e) {
			System.out.println("readDataInfo()");
		}
	}
	//读取文件
	private static void loadImageFile(String file){
		// Skips loading when images already exist.
		if(m_aImg == null){
			try {
				DataInputStream dis = Engine.openResource(file);
				//长度
				m_aImg = new Image[dis.readShort()];
				
				short len = dis.readShort();
				for (int i = 0; i < len; i++) {
					short index = dis.readShort();
					byte[] data = new byte[dis.readInt()];
					dis.readFully(data);
					m_aImg[index] = Image.createImage(data,0,data.length);
				}
				dis.close();
			} catch (Exception e) {
				System.out.println("readPicInfo()");
			}
		}
	}
	/**
	 * 得到子图片帧数据
	 * @param frameID
	 */
	public static int[][] getFrameLayout(int frameID){
		// Returns null for any frame with no placeholder sub-images, since buildFrameCache stores
		// only those.
		return (int[][])m_frameCache.get(String.valueOf(frameID));
	}
	/**
	 * 把帧数据包装为跟m_layout一样的格式来读取,加快读取速度
	 */
	private static void buildFrameCache() {
		// Placeholder sub-images are those with a negative image id; they mark layout rectangles
		// and drawFrame never draws them.
		m_frameCache = new Hashtable();
		Hashtable placeholders = new Hashtable();
		for (int i = 0; i < m_subImages.length; i++) {
			if (m_subImages[i][0] < 0) {
				placeholders.put(String.valueOf(i), m_subImages[i]);
			}
		}
		// With no placeholders the cache stays empty and every getFrameLayout call returns null.
		if (placeholders.size() == 0) {
			return;
		}
		for (int i = 0; i < m_frameData.length; i++) {
			for (int j = 0; j < m_frameData[i].length; j++) {
				for (int k = 0; k < m_frameData[i][j].length; k++) {
					Vector rects = new Vector();
					// Each entry is a (sub-image, x, y) triple.
					int entryCount = (m_frameData[i][j][k].length / 3);
					entryCount = (entryCount == 0) ? 1 : entryCount;
					for (int m = 0; m < entryCount; m++) {
						String subImgID = String.valueOf(m_frameData[i][j][k][m * 3]);
						if (placeholders.containsKey(subImgID)) {
							short[] subImage = (short[]) placeholders.get(subImgID);
							int id, x, y, w, h;
							// For a placeholder, index 4 supplies the width and index 5 the
							// height; the negative id is kept in slot 0.
							id = subImage[0];
							w = subImage[4];
							h = subImage[5];
							x = (int) m_frameData[i][j][k][m * 3 + 1];
							y = (int) m_frameData[i][j][k][m * 3 + 2];
							
							// Frame coordinates are centers relative to the screen center, so this
							// gives a top-left on the 240x320 screen; e.g. x=0 with w=40 becomes
							// 100.
							x = x - (w >> 1) + 120;
							y = y - (h >> 1) + 160;
							rects.addElement(new int[] {
								id, x, y, w, h
							});
						}
					}
					// Frames without placeholders get no cache entry.
					if (rects.size() == 0) {
						continue;
					}
					int[][] frameRects = new int[rects.size()][5];
					for (int n = 0, r = 0; n < frameRects.length; n++, r++) {
						frameRects[n] = (int[]) rects.elementAt(r);
					}
					// Same packing drawFrame decodes; e.g. i=2, j=1, k=0 gives 0x20100, stored
					// under the string "131328".
					m_frameCache.put(String.valueOf(i << 16 | j << 8 | k), frameRects);
				}
			}
		}
	}
	/**
	 * frameID packs animation in bits 16-23, state in 8-15 and frame in 0-7; e.g. 0x0010402 draws
	 * animation 1, state 4, frame 2 with its origin at (x, y).
	 */
	public static void drawFrame(Graphics g, int frameID, int x, int y){
		int id = (frameID >> 16) & 0x000000ff;
		int stateID = (frameID >> 8) & 0x000000ff;
		int frameNO = (frameID >> 0) & 0x000000ff;

		int baseX = x, baseY = y;
		
		//读取整场动画帧
		short[] frame = m_frameData[id][stateID][frameNO];
		int length = frame.length;
		int subImgID, transform;
		for(int i = 0; i < length;){
			//子图片ID
			subImgID = frame[i++];
			
			// Placeholder entries hold layout only; skipping their two coordinates keeps the
			// triples aligned.
			if(m_subImages[subImgID][0] < 0){
				// 动态子图片, 跳过坐标
				i++;
				i++;
				continue;
			}
			// An optional sixth value is the transform passed to Engine.drawRegion; otherwise 0 is
			// passed.
			if(m_subImages[subImgID].length > 5){
				//存在翻转方式
				transform = m_subImages[subImgID][5];
			}else{
				transform = 0;
			}
			//计算显示帧的x, y坐标
			x = baseX + frame[i++] - (m_subImages[subImgID][3] >> 1);
			y = baseY + frame[i++] - (m_subImages[subImgID][4] >> 1);
			if (m_aImg[m_subImages[subImgID][0]] == null) {
				System.out.println("UI image=null! " + "subImgID=" + subImgID);
				System.out.println("\tid=" + id + "  state=" + stateID + "  frameID=" + frameNO);
			}
			Engine.drawRegion(g, m_aImg[m_subImages[subImgID][0]],
			m_subImages[subImgID][1], m_subImages[subImgID][2], 
			m_subImages[subImgID][3], m_subImages[subImgID][4], 
			x, y, Graphics.TOP | Graphics.LEFT, transform);
		}
	}
	/**
	 * Centers the frame on the rectangle; drawFrame then offsets each piece from that center.
	 */
	public static void drawFrameInRect(Graphics g, int frameID, int[] rect) {
		drawFrame(g, frameID, rect[1] + (rect[3] >> 1), rect[2] + (rect[4] >> 1));
	}
	
	/**
	 * Draws at (120, 160), the point buildFrameCache and getLayout treat as the frame origin.
	 */
	public static void drawFrameCentered(Graphics g, int frameID) {
		drawFrameInRect(g, frameID, m_screenRect); 
	}
	
	/**
	 * Returns the point of rect matching the Graphics anchor; any other combination gives (0, 0).
	 * The BASELINE case lies GameFont.m_baselineOffset below the center.
	 */
	private static int[] anchorPoint(int[] rect, int align){
		int[] anchorPoint = new int[2];
		
		switch (align) {
		case Graphics.LEFT | Graphics.BOTTOM:
			anchorPoint[0] = rect[1];
			anchorPoint[1] = rect[2] + rect[4];
			break;
		case Graphics.RIGHT | Graphics.BOTTOM:
			anchorPoint[0] = rect[1] + rect[3];
			anchorPoint[1] = rect[2] + rect[4];
			break;
		case Graphics.BOTTOM | Graphics.HCENTER:
			anchorPoint[0] = rect[1] + (rect[3] >> 1);
			anchorPoint[1] = rect[2] + rect[4];
			break;
		case Graphics.TOP | Graphics.HCENTER:
			anchorPoint[0] = rect[1] + (rect[3] >> 1);
			anchorPoint[1] = rect[2];
			break;
		case Graphics.LEFT | Graphics.TOP:
			anchorPoint[0] = rect[1];
			anchorPoint[1] = rect[2];
			break;
		case Graphics.RIGHT | Graphics.TOP:
			anchorPoint[0] = rect[1] + rect[3];
			anchorPoint[1] = rect[2];
			break;
		case Graphics.RIGHT | Graphics.VCENTER:
			anchorPoint[0] = rect[1] + rect[3];
			anchorPoint[1] = rect[2] + (rect[4] >> 1);
			break;
		case Graphics.LEFT | Graphics.VCENTER:
			anchorPoint[0] = rect[1];
			anchorPoint[1] = rect[2] + (rect[4] >> 1);
			break;
		case Graphics.HCENTER | Graphics.VCENTER:
			anchorPoint[0] = rect[1] + (rect[3] >> 1);
			anchorPoint[1] = rect[2] + (rect[4] >> 1);
			break;
		case Graphics.HCENTER | Graphics.BASELINE:
			anchorPoint[0] = rect[1] + (rect[3] >> 1);
			anchorPoint[1] = rect[2] + (rect[4] >> 1) + GameFont.m_baselineOffset;
			break;
		}
		
		return anchorPoint;
	}
	
	public static void drawTextInRect(Graphics g, String text, int[] rect, int align, int style) {
		if (text != null) {
			int[] anchorPoint = anchorPoint(rect, align);
			
			// Graphics.drawString does not accept VCENTER, so centered text is drawn from the top,
			// raised by half the font height.
			if (align == (Graphics.HCENTER | Graphics.VCENTER)) {
				align = (Graphics.HCENTER | Graphics.TOP);
				anchorPoint[1] -= g.getFont().getHeight() / 2;
			}
			// A negative style draws plain text; otherwise Util draws it outlined with that style
			// and the current color.
			if (style < 0) {
				g.drawString(text, anchorPoint[0], anchorPoint[1], align);
			} else {
				Util.drawOutlinedString(g, text, anchorPoint[0], anchorPoint[1], align, g.getColor(), style);
			}
		}
	}

	public static void setHandler(Hero handler) {
		m_oCallBck = handler;
	}

	/**
	 * Returns -1 when no known screen is current (ids other than 4 to 7).
	 */
	public static int updateCurrent() {
		return updateState(m_iUIID);
	}

	/**
	 * Draws from bottom to top, so the topmost screen paints last, over the others.
	 */
	public static void drawStack(Graphics g) {
		for (int i=0; i <= m_iStackID; i++) {
			drawState(g, m_aStack[i]);
		}
	}

	/**
	 * If ui is already stacked, everything above it is dropped and it becomes current; otherwise
	 * it is pushed. Example: stack [4, 5] and pushState(4) leaves [4] with no previous screen.
	 * Either way its enter routine runs again.
	 */
	public static void pushState(int ui) {
		boolean bNeedPush = true;
		for (int i = 0; i<= m_iStackID; i++) {
			if (m_aStack[i] == ui) {
				//在队列中找到，使用该界面
				bNeedPush = false;
				m_iStackID = i;
				m_iUIID = m_aStack[m_iStackID];
				if (m_iStackID > 0) {
					m_iPreUIID = m_aStack[m_iStackID -1];
				} else {
					m_iPreUIID = -1;
				}
				break;
			}
		}
		if (bNeedPush) {
			m_iPreUIID = m_iUIID;
			m_iUIID = ui;
			m_iStackID++;
			m_aStack[m_iStackID] = m_iUIID;
		}
		enterState(m_iUIID);
	}

	/**
	 * Unlike pushState this runs no enter routine; popping an empty stack keeps the index at -1
	 * and the current id at -1.
	 */
	private static void popState() {
		m_iPreUIID = m_iUIID;
		m_iStackID--;
		if(m_iStackID >= 0) {
			m_iUIID = m_aStack[m_iStackID];
		} else {
			m_iUIID = -1;
			if (m_iStackID < -1) {
				m_iStackID = -1;
			}
		}
	}

	/**
	 * Screen ids: 4 inventory, 5 options, 6 dialog, 7 map; other ids have no enter step.
	 */
	private static void enterState(int ui) {
		switch(ui) {
		case 0x4:
			enterInventory();
			break;
		case 0x5:
			enterOptions();
			break;
		case 0x6:
			enterDialog();
			break;
		case 0x7:
			enterMap();
			break;
		}
	}

	/**
	 * Each update returns a code to the caller; unknown ids give -1.
	 */
	private static int updateState(int ui) {
		switch(ui) {
		case 0x4:
			return updateInventory();
		case 0x5:
			return updateOptions();
		case 0x6:
			return updateDialog();
		case 0x7:
			return updateMap();
		}
		return -1;
	}

	private static void drawState(Graphics g, int ui) {
		switch(ui) {
		case 0x4:
			drawInventory(g);
			break;
		case 0x5:
			drawOptions(g);
			break;
		case 0x6:
			drawDialog(g);
			break;
		case 0x7:
			drawMap(g);
			break;
		}
	}

	public final static void fillRect(Graphics g, int[] rect, int color) {
		fillRect(g, rect[1], rect[2], rect[3], rect[4], color);
	}
	
	/**
	 * Fills one pixel less than w and h, then restores the caller's color.
	 */
	public final static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
		int originalColor = g.getColor();
		
		g.setColor(color);
		g.fillRect(x, y, w - 1, h - 1);
		
		g.setColor(originalColor);
	}
	
	/**
	 * Plots linestep 2x2 dots on the border of the box shrunk by 2, each one step past startPos,
	 * clockwise from the top-left: top edge, right edge, bottom edge back, then left edge up.
	 * Example: w=h=12 gives a 40-step loop around a 10x10 box, and step 15 lands 5 down the right
	 * edge.
	 */
	public static void drawDashedBorder(Graphics g, int x, int y, int w, int h, int color, int startPos, int linestep) {
		w -= 2;
		h -= 2;
		for (int step = 0; step < linestep; step++) {
			startPos++;
			g.setColor(color);
			int tmp = startPos % ((w + h) * 2);
			if (tmp <= w) {
				g.fillRect(x+tmp, y, 2, 2);
			} else
			if (tmp <= (w+h)) {
				tmp -= w;
				g.fillRect(x+w, y+tmp, 2, 2);
			} else
			if (tmp <= (w*2+h)) {
				tmp = w*2+h - tmp;
				g.fillRect(x+tmp, y+h, 2, 2);
			} else
			if (tmp <= ((w+h)*2)) {
				tmp = (w+h)*2 - tmp;
				g.fillRect(x, y+tmp, 2, 2);
			}
		}
	}

	/**
	 * Draws each character as a 5-pixel digit frame (animation 0, state 1, frame = digit), with
	 * '~' using frame 10. Output is clipped to rect, and an unlisted alignment draws nothing.
	 */
	public final static void drawDigitString(Graphics g, String text, int[] rect, int align) {
		int px = 0;
		int py = 0;
		final int DIGIT_SIZE = 5;
		int footprintLen = text.length() * DIGIT_SIZE;
		
		switch (align) {
		case Graphics.LEFT | Graphics.TOP:
			px = rect[1];
			py = rect[2];
			break;
		case Graphics.LEFT | Graphics.VCENTER:
			px = rect[1];
			py = rect[2] + (rect[4] >> 1) - (DIGIT_SIZE + 1 >> 1);
			break;
		case Graphics.LEFT | Graphics.BOTTOM:
			px = rect[1];
			py = rect[2] + rect[4] - (DIGIT_SIZE + 2);
			break;
		case Graphics.HCENTER | Graphics.TOP:
			// Centering uses the full string width; e.g. "12" is 10 pixels, so in a rect at x=0
			// with w=40 it starts at 15.
			px = rect[1] + (rect[3] >> 1) - (footprintLen >> 1);
			py = rect[2];
			break;
		case Graphics.HCENTER | Graphics.VCENTER:
			px = rect[1] + (rect[3] >> 1) - (footprintLen >> 1);
			py = rect[2] + (rect[4] >> 1) - (DIGIT_SIZE + 1 >> 1);
			break;
		case Graphics.HCENTER | Graphics.BOTTOM:
			px = rect[1] + (rect[3] >> 1) - (footprintLen >> 1);
			py = rect[2] + rect[4] - (DIGIT_SIZE + 2);
			break;
		case Graphics.RIGHT | Graphics.TOP:
			px = rect[1] + rect[3] - footprintLen;
			py = rect[2];
			break;
		case Graphics.RIGHT | Graphics.VCENTER:
			px = rect[1] + rect[3] - footprintLen;
			py = rect[2] + (rect[4] >> 1) - (DIGIT_SIZE + 1 >> 1);
			break;
		case Graphics.RIGHT | Graphics.BOTTOM:
			px = rect[1] + rect[3] - footprintLen;
			py = rect[2] + rect[4] - (DIGIT_SIZE + 2);
			break;
		default:
			return;
		}
		
		Engine.pushClip(g, rect[1], rect[2], rect[3], rect[4], true);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int digit;
			switch (c) {
			case '~':
				digit = 10;
				break;
			default:
				digit = c - '0';
				break;
			}
			drawFrame(g, 0x100 + digit, px, py);
			px += DIGIT_SIZE;
		}
		Engine.popClip(g);
	}
	
	/**
	 * type is the first UiComponent constructor argument; an unknown type only prints an error.
	 */
	public static void drawComponent(Graphics g, int type, int anchorX, int anchorY, UiComponent parent) {
		switch (type) {
		case 0:
			drawComponent0(g, anchorX, anchorY, parent);
			break;
		case 1:
			drawComponent1(g, anchorX, anchorY, parent);
			break;
		case 2:
			drawComponent2(g, anchorX, anchorY, parent);
			break;
		case 3:
			drawComponent3(g, anchorX, anchorY, parent);
			break;
		case 4:
			drawComponent4(g, anchorX, anchorY, parent);
			break;
		case 5:
			drawComponent5(g, anchorX, anchorY, parent);
			break;
		case 6:
			drawComponent6(g, anchorX, anchorY, parent);
			break;
		case 7:
			drawComponent7(g, anchorX, anchorY, parent);
			break;
		case 8:
			drawComponent8(g, anchorX, anchorY, parent);
			break;
		case 9:
			drawComponent9(g, anchorX, anchorY, parent);
			break;
		case 10:
			drawComponent10(g, anchorX, anchorY, parent);
			break;
		case 11:
			drawComponent11(g, anchorX, anchorY, parent);
			break;
		default:
			System.out.println("ERROR >> GameUIv2.drawComponent():没有相应的组件定义！");
			break;
		}
	}

	/**
	 * Picks one of three looping animations from player params 4 and 5: above two thirds of the
	 * max, above one third, or the rest. With max 90, current 61 uses the first and 60 the second.
	 * The loops have 9, 11 and 7 frames.
	 */
	public static void drawComponent0(Graphics g, int anchorX, int anchorY, UiComponent parent) {
		drawFrame(g, 0x0010000, anchorX, anchorY);
		if (Engine.m_player == null) {
			return;
		}
		
		int[][] layout = parent.getLayout();
		int current = Engine.m_player.m_params[4];
		int max = Engine.m_player.m_params[5];
		// m_animIndex is shared by the three loops and advances once per draw; it wraps only on
		// reaching the active loop's length.
		m_animIndex++;
		if (current > (max / 3) * 2){
			if (m_animIndex >= 9) {
				m_animIndex = 0;
			}
			drawFrameInRect(g, 0x0030000 + m_animIndex, layout[1]);
		} else if (current > (max / 3)){
			if (m_animIndex >= 11) {
				m_animIndex = 0;
			}
			drawFrameInRect(g, 0x0030100 + m_animIndex, layout[1]);
		} else {
			if (m_animIndex >= 7) {
				m_animIndex = 0;
			}
			drawFrameInRect(g, 0x0030200 + m_animIndex, layout[1]);
		}
	}

	public static void drawComponent1(Graphics g, int anchorX, int anchorY, UiComponent parent) {
		drawFrame(g, 0x0010100, anchorX, anchorY);
	}
	
	/**
	 * m_nowStatus picks the row icon, its spacing and the hand icon; status 0 shows only the hand
	 * icon.
	 */
	public static void drawComponent2(Graphics g, int anchorX, int anchorY, UiComponent parent) {
		int[][] layout = parent.getLayout();
		drawFrame(g, 0x0010200, anchorX, anchorY);
		
		byte iconFrameID = -1;
		byte handIconFrameID = -1;
    	byte iconSpacing = 1;
	    byte iconNums = 1;
        switch (m_nowStatus){
	        case 0:
	        	handIconFrameID = 2;
	            break;
	        case 1:
	            iconFrameID = 0x0000;
	            handIconFrameID = 3;
	            iconSpacing=5;
	            iconNums=11;
	            break;
	        case 2:
	            iconSpacing=3;
	            iconNums=11;
	            iconFrameID = 0x0001;
	            handIconFrameID=4;
	            break;
	        default:
	        	break;
        }
		if (m_nowStatus != 0){
			// The row is filled in proportion to the handler's ammo for this status against the
			// weapon's stat 2, which serves as the max.
			drawMarchingRow(g, layout[1], iconFrameID, iconSpacing, iconNums, Hero.m_weaponStats[m_nowStatus][2], m_oCallBck.getAmmo(m_nowStatus));
		}
		drawFrameInRect(g, handIconFrameID, layout[2]);
	}

	public static void drawComponent3(Graphics g, int anchorX, int anchorY, UiComponent parent) {
		int[][] layout = parent.getLayout();
		fillRect(g, layout[1], 0x00000000);
		drawFrame(g, 0x0010300, anchorX, anchorY);
	}
	
	/**
	 * Rects 2 to 10 are the nine grid cells; their backgrounds go down before the grid draws items
	 * over them.
	 */
	public static void drawComponent4(Graphics g, int anchorX, int anchorY, UiComponent parent) {
		int[][] layout = parent.getLayout();
		fillRect(g, layout[1], 0x00000000);
		drawFrame(g, 0x0010400, anchorX, anchorY);
		
		// 显示每个军队对应的头像
		for (int i = 2; i <= 10; i++) {
			drawFrameInRect(g, 0x0010401, layout[i]);
		}
		m_panel.draw(g);
	}
	
	public static void drawComponent5(Graphics g, int anchorX, int anchorY, UiComponent parent) {
		drawFrame(g, 0x0010500, anchorX, anchorY);
	}
	
	public static void drawComponent6(Graphics g, int anchorX, int anchorY, UiComponent parent) {
		drawFrame(g, 0x0010600, anchorX, anchorY);
	}
	
	public static void drawComponent7(Graphics g, int anchorX, int anchorY, UiComponent parent) {
		drawFrame(g, parent.frameId, anchorX, anchorY);
	}
	
	public static void drawComponent8(Graphics g, int anchorX, int anchorY, UiComponent parent) {
		int[][] layout = parent.getLayout();
		// Rect 0 is filled black as a backing for the popup.
		fillRect(g, layout[0], 0x00000000);
		
		//选择面板
		drawFrame(g, 0x0010402, anchorX, anchorY);
		m_actionList.draw(g);
	}
	
	public static void drawComponent9(Graphics g, int anchorX, int anchorY, UiComponent parent) {
		// Reads m_itemInfo's layout rather than parent; the icon and description follow the grid's
		// current selection.
		int[][] layout = m_itemInfo.getLayout();
		fillRect(g, layout[0], 0x00000000);
		drawFrame(g, 0x0010403, anchorX, anchorY);
		
		InventoryItem item;
		item = (InventoryItem) m_panel.getSelectedItem();
		if (item != null) {
			drawFrameInRect(g, 0x0000400 + item.getProperty(4), layout[1]);
			Util.drawWrappedString(g, GoodsLoader.goodsDescriptions[item.getId()][0], 0, layout[2], Graphics.HCENTER
					| Graphics.TOP);
		}
	}

	public static void drawComponent10(Graphics g, int anchorX, int anchorY, UiComponent parent) {
		int[][] layout = parent.getLayout();
		drawFrameInRect(g, 0x0010900, layout[0]);
	}
	
	public static void drawComponent11(Graphics g, int anchorX, int anchorY, UiComponent parent) {
		int[][] layout = parent.getLayout();
		drawFrameInRect(g, 0x0010800, layout[0]);
	}
	
	/**
	 * type is the GridList style: 0 inventory cells, 1 action list, 2 option list.
	 */
	public static void drawListItem(Graphics g, int type, boolean bSelected, int[] rect, Object item, GridList list) {
		switch (type) {
		case 0:
			drawItemType0(g, bSelected, rect, item, list);
			break;
		case 1:
			drawItemType1(g, bSelected, rect, item, list);
			break;
		case 2:
			drawItemType2(g, bSelected, rect, item, list);
			break;
		}
	}
	
	/**
	 * The highlight is drawn first, under the icon; a null item in an empty cell shows only the
	 * highlight. The count goes bottom-right in digit frames.
	 */
	public static void drawItemType0(Graphics g, boolean bSelected, int[] rect, Object item, GridList list) {
		if (bSelected) {
			drawFrameInRect(g, 0x0010405, rect);
		}
		InventoryItem goods = (InventoryItem) item; 
		if (goods != null) {
			drawFrameInRect(g, 0x0000500 + goods.getProperty(4), rect);
			drawDigitString(g, goods.getCount() + "", rect, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}
	
	/**
	 * Text is white, or black over the highlight frame.
	 */
	public static void drawItemType1(Graphics g, boolean bSelected, int[] rect, Object item, GridList list) {
		g.setColor(0x00ffffff);
		if (bSelected) {
			drawFrameInRect(g, 0x10404, rect);
			g.setColor(0);
		}
		drawTextInRect(g, (String) item, rect, Graphics.HCENTER | Graphics.VCENTER, -1);
	}

	public static void drawItemType2(Graphics g, boolean bSelected, int[] rect, Object item, GridList list) {
		g.setColor(0x00ffffff);
		if (bSelected) {
			drawFrameInRect(g, 0x10301, rect);
			g.setColor(0);
		}
		drawTextInRect(g, (String) item, rect, Graphics.HCENTER | Graphics.VCENTER, -1);
	}
	
	public static void drawPanels(Graphics g) {
		m_apRightArm.draw(g);
		m_apLeftArm.draw(g);
		m_aButtomSoft.draw(g);
	}

	// 从右向左按当前值占最大值的比例画一排图标
	private static void drawMarchingRow(Graphics g, int rect[], int id, int spacing, int num,
			int max, int current) {
		// Evaluated left to right as (width / spacing) * current / max, so max must be nonzero.
		// Example: width 55, spacing 5, current 6, max 12 gives 11 * 6 / 12 = 5 icons, the first
		// centered half a spacing in from the right edge.
		int count = rect[3] / spacing * current / max;
		int x = rect[1] + rect[3] - (spacing >> 1);
		int y = rect[2] + (rect[4] >> 1);
		
		for(int i = 0; i < count; i++){
			drawFrame(g, id, x, y);
			x -= spacing;
		}
	}
	
	/**
	 * Rects 1, 5 and 3 of frame 0x20000 are the left-side slots; bInstant jumps there, otherwise
	 * each part slides at speed 20.
	 */
	public static void setLeftSide(boolean bInstant) {
		int[][] layout = getFrameLayout(0x20000);
		m_side = 0;
		if (!bInstant) {
			m_apRightArm.moveTo(layout[1], 20);
			m_apLeftArm.moveTo(layout[5], 20);
			m_aButtomSoft.moveTo(layout[3], 20);
		} else {
			m_apRightArm.snapTo(layout[1]);
			m_apLeftArm.snapTo(layout[5]);
			m_aButtomSoft.snapTo(layout[3]);
		}
	}

	/**
	 * Uses rects 2, 6 and 4, the same slots setupMain snaps to.
	 */
	public static void setRightSide(boolean bInstant) {
		int[][] layout = getFrameLayout(0x20000);
		m_side = 1;
		if (!bInstant) {
			m_apRightArm.moveTo(layout[2], 20);
			m_apLeftArm.moveTo(layout[6], 20);
			m_aButtomSoft.moveTo(layout[4], 20);
		} else {
			m_apRightArm.snapTo(layout[2]);
			m_apLeftArm.snapTo(layout[6]);
			m_aButtomSoft.snapTo(layout[4]);
		}
	}
	
	/**
	 * Only starts the left panel toward rect 5; updateMenu swaps the status once it stops and
	 * sends the panel back to rect 6.
	 */
	public static void setPendingMode(int mode) {
		m_bPendingStatus = true;
		m_wantedStatus = (byte) mode;
		int[][] layout = getFrameLayout(0x20000);
		m_apLeftArm.moveTo(layout[5], 20);
	}
	
	/**
	 * Panel and arm start at rects 9 and 7 and slide to 10 and 8 at speed 60. The popup and detail
	 * panel are reset to hidden with no target or follow, so nothing from an earlier visit
	 * remains.
	 */
	public static void enterInventory() {
		m_layout = getFrameLayout(0x20000);
		m_inventoryPanel.snapTo(m_layout[9]);
		m_apArm.snapTo(m_layout[7]);
		
		m_inventoryPanel.moveTo(m_layout[10], 0x3c);
		m_apArm.moveTo(m_layout[8], 0x3c);
		
		// A null target stops movement; -1 keeps the previous speed.
		m_cpActions.moveTo(null, -1);
		m_cpActions.follow(null);
		m_cpActions.visible = false;
		m_cpActions.updating = false;
		
		m_layout = m_cpActions.getLayout();
		m_itemInfo.visible = false;
		m_itemInfo.updating = false;
		m_itemInfo.follow(null);
		
		// The three action names fill rects 1 to 3 of the popup: one column, three rows.
		int[][] secondLayout = {
			m_layout[1], m_layout[2], m_layout[3]
		};
		m_actionList.setItems(m_actionNames, secondLayout, 1, m_actionNames.length);
		rebuildItemList();
	}

	/**
	 * Empty inventory slots are dropped, so a grid index differs from the inventory slot index
	 * when there are gaps.
	 */
	public static void rebuildItemList() {
		Vector vector = new Vector();
		vector.removeAllElements();
		InventoryItem item = null;
		for (int i = 0; i < Hero.m_inventory.length; i++) {
			item = Hero.m_inventory[i];
			if (item != null) {
				vector.addElement(item);
			}
		}
		m_items = new InventoryItem[vector.size()];
		int i = 0;
		Enumeration enumeration = vector.elements();
		while (enumeration.hasMoreElements()) {
			item = (InventoryItem) enumeration.nextElement();
			m_items[i] = item;
			i++;
		}
		//设置位置和物品（主页上面板）
		m_layout = m_inventoryPanel.getLayout();
		int[][] iconLayout = {
				m_layout[2], m_layout[3], m_layout[4], m_layout[5], m_layout[6], m_layout[7], m_layout[8], m_layout[9], m_layout[10]
		};
		m_panel.setItems(m_items, iconLayout, 3, 3);
	}
	
	/**
	 * All components update first, then one phase is handled per tick: hiding, detail panel,
	 * action popup, or grid. Returns 1 when hiding finishes or after a plain grid tick, 0 in the
	 * other phases.
	 */
	public static int updateInventory() {
		m_apRightArm.update();
		m_apLeftArm.update();
		m_inventoryPanel.update();
		m_aButtomSoft.update();
		m_apArm.update();
		m_cpActions.update();
		m_itemInfo.update();
		
		// moveTo only sets a target and moving turns true on the next update, so updating before
		// this check keeps the screen from popping on the tick after hiding starts.
		if (m_bIsHiding) {
			//移动
			if (!m_apRightArm.moving && !m_apLeftArm.moving && !m_inventoryPanel.moving && !m_aButtomSoft.moving && !m_apArm.moving) {
				popState();
				Engine.setState((byte) 0x4);
				m_bIsHiding = false;
				return 1;
			}
			return 0;
		}
		
		if (m_bInfoShowed) {
			if (m_bInfoClosing) {
				if (!m_itemInfo.moving) {
					m_bInfoClosing = false;
					m_bInfoShowed = false;
					m_itemInfo.visible = false;
					m_itemInfo.updating = false;
				}
				return 0;
			} else {
				// Key code 0x5000 or 0x2000 sends the panel back to rect 13; KeyState.reset keeps
				// the same press from reaching later checks.
				if (KeyState.matchesPressed(0x5000) || KeyState.matchesPressed(0x2000)) {
					m_layout = m_inventoryPanel.getLayout();
					KeyState.reset();
					m_itemInfo.moveTo(m_layout[13], -1);
					m_bInfoClosing = true;
				}
				return 0;
			}
		}

		if (m_bPopupShowed) {
			// The popup slides back to rect 11 but stays visible, clipped by its shadow rect,
			// while the grid takes input again from the next tick.
			if (m_bPopupClosing) {
				// 弹出框正在关闭的过程
				m_layout = m_inventoryPanel.getLayout();
				m_cpActions.moveTo(m_layout[11], -1);
				m_bPopupShowed = false;
				m_bPopupClosing = false;
				return 0;
			}
			if (KeyState.matchesPressed(0x2000)) {
				KeyState.reset();
				m_bPopupClosing = true;
				return 0;
			}
			
			// Action 0 uses the item only if its property 0 is positive and action 2 discards it
			// only if property 1 is positive; both rebuild the grid. Action 1 opens the detail
			// panel, sliding from rect 13 to 14 while following rect 13.
			if (m_actionList.handleInput() == GridList.EVENT_CONFIRM) {
				InventoryItem item = (InventoryItem) m_panel.getSelectedItem();
				switch (m_actionList.getSelectedIndex()) {
				case 0:
					int count = item.getProperty(0);
					if (count > 0) {
						m_oCallBck.useItem(item);
						m_bPopupClosing = true;
						rebuildItemList();
					}
					break;
				case 1:
					m_layout = m_inventoryPanel.getLayout();
					m_itemInfo.snapTo(m_layout[13]);
					m_itemInfo.follow(m_layout[13]);
					m_itemInfo.moveTo(m_layout[14], 40);
					m_itemInfo.setShadow(m_layout[14]);
					m_itemInfo.visible = true;
					m_itemInfo.updating = true;
					m_bInfoShowed = true;
					break;
				case 2:
					count = item.getProperty(1);
					if (count > 0) {
						Hero.discardItem(item);
						rebuildItemList();
						m_bPopupClosing = true;
					}
					break;
				}
			}
			return 0;
		}
		
		// Starts hiding: panel and arm slide back to rects 9 and 7 at their last speed.
		if (KeyState.matchesPressed(0x2000)) {
			// 离开(r)
			KeyState.reset();
			m_bIsHiding = true;
			m_layout = getFrameLayout(0x20000);
			m_inventoryPanel.moveTo(m_layout[9], -1);
			m_apArm.moveTo(m_layout[7], -1);
		}

		// A confirm on an occupied cell opens the popup: it snaps to rect 11, follows it so it
		// moves with the panel, and slides to rect 12 at speed 30, clipped to rect 12.
		if (m_panel.handleInput() == GridList.EVENT_CONFIRM) { // 确定键(c)
			InventoryItem item = (InventoryItem) m_panel.getSelectedItem(); 
			if (item != null) {
				m_layout = m_inventoryPanel.getLayout();
				m_cpActions.snapTo(m_layout[11]);
				m_cpActions.setShadow(m_layout[12]);
				m_cpActions.follow(m_layout[11]);
				m_cpActions.moveTo(m_layout[12], 30);
				m_cpActions.visible = true;
				m_cpActions.updating = true;
				m_bPopupShowed = true;
			}
		}
		return 1;
	}

	/**
	 * Drawn back to front; the selected item's name goes in rect 2 of the arm component.
	 */
	public static void drawInventory(Graphics g) {
		drawFrameCentered(g, 0x0020000);
		m_apRightArm.draw(g);
		m_apLeftArm.draw(g);
		m_aButtomSoft.draw(g);
		m_apArm.draw(g);
		m_inventoryPanel.draw(g);
		m_cpActions.draw(g);
		m_itemInfo.draw(g);

		InventoryItem item = (InventoryItem) m_panel.getSelectedItem(); 
		if (item != null) {
			int[][] layout = m_apArm.getLayout();
			g.setColor(0x00ffffff);
			drawTextInRect(g, item.getName(), layout[2], Graphics.HCENTER | Graphics.VCENTER, -1);
		}
	}
	
	/**
	 * The four option names fill rects 4 to 7 of the arm, and the selection restarts at the first
	 * entry.
	 */
	public static void enterOptions() {
		m_layout = getFrameLayout(0x20000);
		m_apArm.snapTo(m_layout[7]);
		m_apArm.moveTo(m_layout[8], 0x3c);
		
		m_layout = m_apArm.getLayout();
		int[][] secondLayout = {
			m_layout[4], m_layout[5], m_layout[6], m_layout[7]
		};
		m_optionList.setItems(m_optionNames, secondLayout, 1, m_optionNames.length);
		m_optionList.reset();
		m_optionList.navVertical = true;
	}

	/**
	 * Returns 2 once the arm has slid away and the screen is popped, else 0. The menu entry pops
	 * at once, without the slide.
	 */
	public static int updateOptions() {
		m_apArm.update();
		
		if (m_bIsHiding) {
			if (!m_apArm.moving) {
				m_bIsHiding = false;
				popState();
				Engine.setState((byte) 0x4);
				return 2;
			}
			return 0;
		}
		
		// Any key closes the help overlay and is consumed.
		if (m_bShowHelp) {
			if (KeyState.isAnyPressed()) {
				KeyState.reset();
				m_bShowHelp = false;
			}
		}
		
		if (KeyState.matchesPressed(0x2000)) {
			m_bIsHiding = true;
		}
		
		if (m_optionList.handleInput() == GridList.EVENT_CONFIRM) { // 确定键(c)
			switch (m_optionList.getSelectedIndex()) {
			case 0: // 继续
				m_bIsHiding = true;
				break;
			// The label array is the list's own item array, so the new text shows on the next
			// draw.
			case 1: // 声音开/关
				if (SoundPlayer.isEnabled()) {
					SoundPlayer.disable();
				} else {
					SoundPlayer.enable();
				}
				
				if (SoundPlayer.isEnabled()) {
					m_optionNames[1] = "Звук Вкл.";
				} else {
					m_optionNames[1] = "Звук Выкл.";
				}
				break;
			case 2: // 帮助信息
				m_bShowHelp = true;
				m_helpScrollY = 320;
				break;
			case 3: // 主菜单
				popState();
				Engine.setState((byte) 0x2);
				break;
			}
		}
		
		// Reached only on the tick hiding starts, since later ticks return early above; -1 keeps
		// the slide-in speed.
		if (m_bIsHiding) {
			m_layout = getFrameLayout(0x20000);
			m_apArm.moveTo(m_layout[7], -1);
		}
		return 0;
	}

	public static void drawOptions(Graphics g) {
		m_apRightArm.draw(g);
		m_apLeftArm.draw(g);
		m_aButtomSoft.draw(g);
		
		m_apArm.draw(g);
		m_optionList.draw(g);
		
		if (m_bShowHelp) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0x00ffffff);
			int textHeight = Util.drawWrappedString(g, 
			"<Управление>& 4,6,8,2 - передвижение & 44,66,88,22 - перекат & лев. софт - меню & прав. софт - инвентарь & 5 - стрелять/использовать/взять/тащить ящик & 5 (зажать) - прицельная стрельба & # - сменить (убрать) оружие & * - сменить цель & 0 - GPS",
			m_helpScrollY,
			5, 5, 230, 310,
			Graphics.HCENTER | Graphics.TOP);

			// Scrolls 4 pixels per draw and restarts at the bottom once the whole text is more
			// than 10 pixels above the top.
			m_helpScrollY -= 4;
			if (m_helpScrollY < (-textHeight - 10)) {
				m_helpScrollY = 320;
			}
		}
	}

	/**
	 * The box slides from rect 4 to 5 at speed 80 and the portrait from 1 to 2 at speed 70.
	 */
	public static void enterDialog() {
		m_layout = getFrameLayout(0x20100);
		m_dialogBox.snapTo(m_layout[4]);
		m_dialogBox.moveTo(m_layout[5], 0x50);
		
		m_dialogPortrait.snapTo(m_layout[1]); 
		m_dialogPortrait.moveTo(m_layout[2], 0x46);
	}
	
	/**
	 * Phases: wait for both to stop, wait for key 0x5000, then slide out to rects 6 and 3 and pop.
	 * Returns 1 only on the tick the dialog closes.
	 */
	public static int updateDialog() {
		m_dialogPortrait.update();
		m_dialogBox.update();
		
		if (m_bDialogHiding) {
			if (!m_dialogBox.moving && !m_dialogPortrait.moving) {
				m_bDialogHiding = false;
				popState();
				return 1;
			}
			return 0;
		}
		
		if (m_bDialogWaiting) {
			if (KeyState.matchesPressed(0x5000)) {
				KeyState.reset();
				m_bDialogWaiting = false;
				m_bDialogHiding = true;
				m_layout = getFrameLayout(0x20100);
				m_dialogBox.moveTo(m_layout[6], -1);
				m_dialogPortrait.moveTo(m_layout[3], -1);
			}
			return 0;
		}
		
		// 当飞行完成之后，等待确定键
		if (m_dialogBox.moving || m_dialogPortrait.moving) {
			return 0;
		} else {
			m_bDialogWaiting = true;
		}
		
		return 0;
	}

	public static void drawDialog(Graphics g) {
		m_dialogPortrait.draw(g);
		m_dialogBox.draw(g);
		
		m_layout = m_dialogPortrait.getLayout();
		// The portrait frame is chosen by Engine.m_dialogPortrait within animation 0, state 4.
		drawFrameInRect(g, 0x0000400 + Engine.m_dialogPortrait, m_layout[0]);

		m_layout = m_dialogBox.getLayout();
		g.setColor(0x00ffff00);
		drawTextInRect(g, " ", m_layout[1], Graphics.HCENTER | Graphics.VCENTER, 0);
		g.setColor(0x00ff0000);
		// Dialog text is drawn outlined (style 0), quoted and centered in rect 2.
		drawTextInRect(g, "\"" + Engine.m_dialogText + "\"", m_layout[2], Graphics.HCENTER | Graphics.VCENTER, 0);
	}

	public static void enterMap() {
		// Focuses the map view on the handler and gives it the full screen.
		MapView.setFocus(m_oCallBck);
		MapView.setCurrent(m_screenRect);
	}

	public static int updateMap() {
		MapView.scroll();
		
		// Cancel pops the map and sets Engine state 4; every call returns 0.
		if (KeyState.matchesPressed(0x2000)) {
			KeyState.reset();
			popState();

			Engine.setState((byte) 0x4);
		}
		return 0;
	}

	public static void drawMap(Graphics g) {
		fillRect(g, m_screenRect, 0);
		MapView.paint(g);
	}
	
	/**
	 * initComponents must have run, since the mode components start null.
	 */
	public static void drawMode(Graphics g, byte type) {
		switch (type) {
		case 0:
			m_cpMode0.draw(g);
			break;
		case 1:
			m_cpMode1.draw(g);
			break;
		case 2:
			m_cpMode2.draw(g);
			break;
		case 3:
			m_cpMode3.draw(g);
			break;
		}
	}
	
	/**
	 * Uses the same slots as setRightSide(true), then builds the mode components and takes the
	 * player as handler and its weapon as current status.
	 */
	public static void setupMain() {
		m_layout = getFrameLayout(0x20000);
		// 设置位置
		m_apRightArm.snapTo(m_layout[2]);
		m_apLeftArm.snapTo(m_layout[6]);
		m_aButtomSoft.snapTo(m_layout[4]);
		
		// 初始化
		initComponents();
		m_oCallBck = Engine.m_player;
		m_nowStatus = Hero.m_weapon;
	}
	
	/**
	 * Opens a screen from the main view: key 0x2000 the inventory (returns 1), 0x1000 options (2),
	 * 0x0010 the map (3, only while Engine.m_vars[56] is positive). Each is refused during
	 * trailer, dialog, death or loading. Inventory and options pause the world; the map leaves it
	 * running.
	 */
	public static int updateMenu() {
		m_apRightArm.update();
		m_apLeftArm.update();
		m_aButtomSoft.update();
		
		if (m_bPendingStatus) {
			if (!m_apLeftArm.moving) {
				// 更新模式
				m_layout = getFrameLayout(0x20000);
				m_apLeftArm.moveTo(m_layout[6], -1);
				m_nowStatus = m_wantedStatus;
				m_bPendingStatus = false;
			}
		}
		
		if (KeyState.matchesPressed(0x2000)) {
			if (!Engine.m_trailerPlaying && !Engine.m_dialogOpen && !Engine.m_playerDead && !Engine.m_loadingOrSlot) {
				KeyState.reset();
				pushState(0x0004);
				Engine.m_worldPaused = true;
				return 1;
			}
		} else if (KeyState.matchesPressed(0x1000)) {
			// This key is consumed even when the screen is refused.
			KeyState.reset();
			
			if (!Engine.m_trailerPlaying && !Engine.m_dialogOpen && !Engine.m_playerDead && !Engine.m_loadingOrSlot) {
				pushState(0x5);
				Engine.m_worldPaused = true;
				return 2;
			}
		} else if (KeyState.matchesPressed(0x0010)) {
			if (!Engine.m_trailerPlaying && !Engine.m_dialogOpen && !Engine.m_playerDead && !Engine.m_loadingOrSlot && Engine.m_vars[56] > 0) {
				pushState(0x7);
				Engine.m_worldPaused = false;
				return 3;
			}
		}
		
		return 0;
	}

	public static int[][] getMainLayout(){
		return getFrameLayout(m_U_ActiveUI);
	}
	
	/**
	 * 初始化部件
	 */
	public static void initComponents() {
		// Each mode component is centered on rect 2 of its animation's frame, the last on rect 4;
		// modes 2 and 3 use type 7, which draws their own frame id.
		m_layout = getFrameLayout(m_nUAnimation_2);
		m_cpMode0 = new UiComponent(5, 0x0010500, m_layout[2]);
		m_layout = getFrameLayout(m_nUAnimation_3);
		m_cpMode1 = new UiComponent(6, 0x0010600, m_layout[2]);
		m_layout = getFrameLayout(m_nUAnimation_4);
		m_cpMode2 = new UiComponent(7, 0x0010700, m_layout[2]);
		m_cpMode3 = new UiComponent(7, 0x0010701, m_layout[4]);
	}

	/**
	 * 得到布局
	 * @param mode
	 */
	public static int[][] getModeLayout(byte mode) {
		// Returns null for modes outside 0 to 3.
		switch (mode) {
		case 0:
			return m_cpMode0.getLayout();
		case 1:
			return m_cpMode1.getLayout();
		case 2:
			return m_cpMode2.getLayout();
		case 3:
			return m_cpMode3.getLayout();
		}
		return null;
	}
	
	/**
	 * Selectable grid or list over an item array; draws one page of cols x rows cells into
	 * itemRects and calls GameUi.drawListItem with its style for each.
	 */
	private static class GridList {
		private int style;
		
		/** 要显示在列表里的物品 */
		private Object[] items;
		private int selected;
		
		/**
		 * Index of the first item on the visible page; it moves by whole rows.
		 */
		private int firstVisible;
		/**
		 * [i][0,1,2,3,4]5维,i为个数,5维为每个个体 x, y, w, h<br>
		 */
		private int[][] itemRects;

		/** 横向格数 */
		private int cols;
		/** 纵向格数 */
		private int rows;
		
		/**
		 * Item count rounded up to whole pages, at least one page.
		 */
		private int capacity;
		
		/** true表示显示空格子 */
		public boolean showEmpty;
		
		/** true表示按整页容量限制选择范围 */
		public boolean useCapacity;
		/** true表示可逐格移动 */
		public boolean navHorizontal;
		/** true表示可逐行移动 */
		public boolean navVertical;

		public GridList(int style) {
			this.style = style;
		}

		//iCol:横向几格, iRow:纵向
		public void setItems(Object[] items, int[][] itemRects, int iCol, int iRow) {
			this.items = items;
			this.itemRects = itemRects;
			this.cols = iCol;
			this.rows = iRow;
			
			// With a 9-cell page: 10 items give 18, 9 give 9, 0 give 9.
			int pagecapacity = iCol * iRow;
			capacity = (items.length / pagecapacity) * pagecapacity;
			if (items.length % pagecapacity > 0 || capacity == 0) {
				capacity += pagecapacity;
			}
			
			// Clamps a selection carried over from a longer list.
			if (selected >= capacity) {
				selected = capacity - 1;
			}
		}

		public int getSelectedIndex() {
			return selected;
		}
		
		public Object getSelectedItem() {
			return (selected >= 0 && selected < items.length) ? items[selected] : null;
		}
		
		public void reset() {
			firstVisible = 0;
			selected = 0;
		}
		
		/**
		 * itemRects is indexed relative to the page, so it needs cols*rows entries; cells past the
		 * end or holding null are drawn only when showEmpty is set.
		 */
		public void draw(Graphics g) {
			for (int i = firstVisible; i < firstVisible + cols * rows; i++) {
				if (i < items.length && items[i] != null || showEmpty) {
					Object item = null;
					if (i < items.length) {
						item = items[i];
					} else {
						item = null;
					}
					GameUi.drawListItem(g, style, selected == i, itemRects[i - firstVisible], item, this);
				}
			}
		}
		
		/** 无操作 */
		public final static int EVENT_NULL = 0;
		/** 确定 */
		public final static int EVENT_CONFIRM = -1;
		/** 取消 */
		public final static int EVENT_CANCEL = -2;
		
		/**
		 * 按键判断
		 * @return 返回控制信号
		 */
		public int handleInput() {
			// limit is capacity or the item count; stepping right past it lands on capacity - 1.
			int limit;
			boolean update = false;
			
			if (useCapacity) {
				limit = capacity;
			} else {
				limit = items.length;
			}
			if (navHorizontal) {
				// Key codes 4 and 8 step one cell back or forward; 1 and 2 step a whole row only
				// if the result stays within 0 and limit.
				if (KeyState.matchesPressed(4)) {
					KeyState.reset();
					selected--;
					
					if (selected < 0) {
						selected = 0;
					}
				} else if (KeyState.matchesPressed(8)) {
					KeyState.reset();
					selected++;
					
					if (selected >= limit) {
						selected = capacity - 1;
					}
				}
			}
			if (navVertical) {
				if (KeyState.matchesPressed(1)) {
					KeyState.reset();
					
					if ((selected - cols) >= 0) {
						selected -= cols;
					}
				} else if (KeyState.matchesPressed(2)) {
					KeyState.reset();
					
					if ((selected + cols) < limit) {
						selected += cols;
					}
				}
			}
			
			// Scrolls one row when the selection leaves the page. Example: 3x3 page at 0,
			// selection 8 moves down to 11, so firstVisible becomes 3.
			int pageSize = cols * rows;
			if (selected < firstVisible) {
				firstVisible -= cols;
			} else if (selected >= firstVisible + pageSize) {
				firstVisible += cols;
			}
			
			// Mask 0x5080 confirms and 0x2000 cancels, both consuming the keys; navigation and
			// confirm can happen in one call.
			if (KeyState.matchesPressed(0x5080)) {
				KeyState.reset();
				return EVENT_CONFIRM;
			} 
			if (KeyState.matchesPressed(0x2000)) {
				KeyState.reset();
				return EVENT_CANCEL;
			}
			return EVENT_NULL;
		}
	}
	
	/**
	 * Movable piece drawn by drawComponent according to its type; its position is a center
	 * (anchor), and its layout is its frame's placeholder rects shifted to that center.
	 */
	private static class UiComponent {
		private int type;
		private int frameId;
		/** 控件中心点位置 */
		private int anchorX, anchorY;
		
		/**
		 * Rect whose center the component slides toward; null means no target.
		 */
		private int[] targetRect;
		/**
		 * Per-tick step, computed once when a move starts.
		 */
		private int stepX, stepY;
		private int speed;
		
		/** [i][0,1,2,3,4]5维,i为个数,5维为每个个体 x, y, w, h<br> */
		private int[][] layoutCache;

		/**
		 * (int[]){x, y, w, h} 画阴影用
		 */
		private int[] shadowRect;
		
		/** 跟踪的矩形框 */
		private int[] followRect;
		/** 0:anchorX, 1:anchorY, 2:offsetX, 3:offsetY */
		private int[] followOffset;

		private boolean visible;
		private boolean updating;
		private boolean moving;

		public UiComponent(int type, int frameId, int[] rect) {
			this.type = type;
			this.frameId = frameId;
			if (rect != null) {
				// With a rect the anchor starts at its center; otherwise at (0, 0).
				anchorX = rect[1] + (rect[3] >> 1);
				anchorY = rect[2] + (rect[4] >> 1);
			}
			visible = true;
			updating = true;
			moving = false;
		}
		
		/**
		 * 画阴影
		 */
		public void setShadow(int[] rect) {
			// While set, draw clips to this rect, so the component vanishes as it slides outside
			// it.
			shadowRect = rect;
		}
		
		/**
		 * 跟踪某个矩形
		 */
		public void follow(int[] rect) {
			// Records the anchor and its offset from rect's center; update then adds any later
			// shift of that rect. A null rect stops following.
			if (rect == null && followRect == null) {
				return;
			} else if (rect == null && followRect != null) {
				followRect = null;
			} else {
				if (followOffset == null) {
					followOffset = new int[4];
				}
				followRect = rect;
				followOffset[0] = anchorX;
				followOffset[1] = anchorY;
				followOffset[2] = anchorX - (followRect[1] + (followRect[3] >> 1));
				followOffset[3] = anchorY - (followRect[2] + (followRect[4] >> 1));
			}
		}
		public void moveTo(int[] rect, int speed) {
			// speed applies only if positive, so -1 keeps the previous one; the move starts on the
			// next update.
			targetRect = rect;
			if (speed > 0) {
				this.speed = speed;
			}
		}
		
		/**
		 * 定位
		 */
		public void setAnchor(int x, int y) {
			anchorX = x;
			anchorY = y;
			moving = false;
			targetRect = null;
		}
		
		public void snapTo(int[] rect) {
			// Jumps to the center of rect and cancels any move.
			setAnchor(rect[1] + (rect[3] >> 1), rect[2] + (rect[4] >> 1));
		}
		
		public boolean isMoving() {
			return moving;
		}
		
		/**
		 * 返回按当前位置偏移后的布局
		 */
		public int[][] getLayout(){
			// Translates each frame rect from the screen center (120, 160) to the anchor; e.g.
			// x=100 with anchor 150 becomes 130. The same array is overwritten on every call, so
			// held rects track the component; slot 0 stays 0.
			int[][] source = null;
			
			//根据帧找到子图片设置
			int[][] frames = getFrameLayout(frameId);
			//初始化
			if(layoutCache == null){
				layoutCache = new int[frames.length][5];
			}
			for(int i = 0; i < frames.length; i++){
				source = frames;
				layoutCache[i][1] = source[i][1] - 120 + anchorX;
				layoutCache[i][2] = source[i][2] - 160 + anchorY;
				layoutCache[i][3] = source[i][3];
				layoutCache[i][4] = source[i][4];
			}
			
			return layoutCache;
		}
		
		public void draw(Graphics g) {
			if (visible) {
				if (shadowRect != null) {
					Engine.pushClip(g, shadowRect, true);
				}
				// drawComponent receives the anchor, and drawFrame centers the frame there.
				drawComponent(g, type, anchorX, anchorY, this);
				Engine.popClip(g);
			}
		}
		
		public void update() {
			if (updating) {
				if (followRect != null) {
					// Keeps the component's own displacement since following began and adds the
					// followed rect's shift. Example: followed at anchor 100 with rect center 80,
					// moved itself to 110; when the rect center reaches 90 the anchor becomes 120.
					int dx = anchorX - followOffset[0];
					int dy = anchorY - followOffset[1];
					if (followOffset[0] - followOffset[2] != followRect[1] + (followRect[3] >> 1)) {
						followOffset[0] = followRect[1] + (followRect[3] >> 1) + followOffset[2];
						anchorX = dx + followOffset[0];
					}
					if (followOffset[1] - followOffset[3] != followRect[2] + (followRect[4] >> 1)) {
						followOffset[1] = followRect[2] + (followRect[4] >> 1) + followOffset[3];
						anchorY = dy + followOffset[1];
					}
				}
				
				if (targetRect != null) {
					int toX = targetRect[1] + (targetRect[3] >> 1);
					int toY = targetRect[2] + (targetRect[4] >> 1);
					
					// The step of length speed toward the target is computed once, from Util's
					// atan2, mulCos and mulSin with y negated; if already at the target, moving
					// stays false.
					if (!moving) {
						if (anchorX != toX || anchorY != toY) {
							int angle = Util.atan2((toX - anchorX), -(toY - anchorY));
							stepX = Util.mulCos(speed, angle);
							stepY = -Util.mulSin(speed, angle);
							moving = true;
						}
					} else {
						// Each axis clamps at the target on overshoot, and the move ends when both
						// coordinates match.
						anchorX += stepX;
						if ((stepX > 0 && anchorX > toX) || (stepX < 0 && anchorX < toX)) {
							anchorX = toX;
						}
						anchorY += stepY;
						if ((stepY > 0 && anchorY > toY) || (stepY < 0 && anchorY < toY)) {
							anchorY = toY;
						}
						if (anchorX == toX && anchorY == toY) {
							moving = false;
						}
					}
				}
			}
		}
	}
}
