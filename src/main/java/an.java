import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class an {
    public String m_debugName;
    public short[] m_animBox;
    public byte m_dirB;
    public short m_lifeS;
    public int m_index;
    public int m_id;
    public int[] m_params;
    public static final byte m_solidTypes[] = {
            2, 3, 4, 7, 8, 9, 15
    };
    public int m_parentIndex;
    public boolean m_active;

    public an() {
        m_parentIndex = -1;
        m_modeTimer = 0;
        m_pauseS = 0;
        m_cooldown = 0;
        m_frame = new short[2];
        m_maxFrame = new short[2];
        m_hitTimer = 0;
        m_stunTimer = 0;
        m_animBox = new short[4];
        m_floatTexts = new Vector();
        m_iconId = -1;
        m_routeIndex = -1;
        m_routeStep = -1;
        m_routeSub = -1;
        m_lifeS = 0;
        m_queue = new Vector();
        m_tmpBox = new short[2];
        m_scriptStep = 0;
    }

    public void setAttributes(short[] attrs) {
        m_attrs = attrs;
        m_attrs[3] = 0;
        v._ccanV(this);
        m_startX = m_attrs[8];
        m_startY = m_attrs[9];
        setupSubclass();
        m_debugName = "I'm a ghost";
    }

    public void clearQueue() {
        m_queued = false;
        m_queue.removeAllElements();
    }

    public void save(DataOutputStream dataoutputstream)
            throws Exception {
        aj.writeShortArray(m_attrs, dataoutputstream);
        aj.writeIntArray(m_params, dataoutputstream);
        dataoutputstream.writeBoolean(m_busy);
        dataoutputstream.writeInt(m_waitCount);
        dataoutputstream.writeInt(m_routeIndex);
        dataoutputstream.writeInt(m_routeStep);
        dataoutputstream.writeInt(m_routeSub);
        aj.writeByteArray2D(m_routes, dataoutputstream);
        aj.writeShortArray(m_boundBox, dataoutputstream);
        dataoutputstream.writeShort(m_height);
        g._acStringV("actor " + m_attrs[1] + " save.");
    }

    public void load(DataInputStream datainputstream)
            throws Exception {
        m_attrs = aj.readShortArray(datainputstream);
        m_params = aj.readIntArray(datainputstream);
        m_busy = datainputstream.readBoolean();
        m_waitCount = datainputstream.readInt();
        m_routeIndex = datainputstream.readInt();
        m_routeStep = datainputstream.readInt();
        m_routeSub = datainputstream.readInt();
        m_routes = aj.readByteArray2D(datainputstream);
        m_boundBox = aj.readShortArray(datainputstream);
        m_height = datainputstream.readShort();
        g._acStringV("actor " + m_attrs[1] + " parse.");
    }

    public final void setFlag(int i) {
        m_attrs[2] |= i;
    }

    public final void clearFlag(int i) {
        m_attrs[2] &= ~i;
    }

    public final boolean hasFlag(int i) {
        return (m_attrs[2] & i) != 0;
    }

    public final boolean hasTypeFlag(int i) {
        return testBits(v.m_aCar_B[m_attrs[0]], i);
    }

    public static final boolean testBits(int i, int j) {
        return (i & j) != 0;
    }

    public final short[] getAnimBox() {
        m_animBox[0] = m_attrs[10];
        m_animBox[1] = m_attrs[11];
        m_animBox[2] = m_attrs[12];
        m_animBox[3] = m_attrs[13];
        return m_animBox;
    }

    public final void updateRoute() {
        if (m_attrs[5] > -1) {
            if (m_busy) {
                if (m_waitCount > 0) {
                    m_waitCount--;
                    if (m_waitCount <= 0) {
                        m_busy = false;
                    }
                }
            } else if (m_routeIndex == -1 && m_routeStep == -1) {
                int i = v._dcanI(this);
                if (i > -1) {
                    m_routeIndex = i;
                    v._acanar_BV(this, m_routes[i]);
                    if (!routeBlocked()) {
                        m_busy = true;
                        m_routeStep = v.m_baI;
                        m_routeSub = v.m_dsI;
                    } else {
                        m_routeIndex = -1;
                    }
                }
            } else {
                // resume the interrupted route where it stopped
                v._acanar_BIIV(this, m_routes[m_routeIndex], m_routeStep, m_routeSub);
                m_routeStep = -1;
                m_routeSub = -1;
                if (!routeBlocked()) {
                    m_busy = true;
                    m_routeStep = v.m_baI;
                    m_routeSub = v.m_dsI;
                } else {
                    m_routeIndex = -1;
                }
            }
        }
    }

    public final boolean routeBlocked() {
        if (v._kZ()) {
            return true;
        } else {
            return false;
        }
    }

    // Runs the handler of the current state; false for an unknown state.
    public boolean update() {
        tickTimers();
        updateRoute();
        switch (m_attrs[3]) {
            case 0:
                onState0();
                return true;

            case 1:
                onState1();
                return true;

            case 2:
                onState2();
                return true;

            case 3:
                onState3();
                return true;

            case 4:
                onState4();
                return true;

            case 5:
                onState5();
                return true;

            case 6:
                onState6();
                return true;

            case 7:
                onState7();
                return true;

            case 8:
                onState8();
                return true;

            case 9:
                onState9();
                return true;

            case 10:
                onState10();
                return true;

            case 11:
                onState11();
                return true;
        }
        return false;
    }

    public void tickTimers() {
        if (m_stunTimer > 0) {
            m_stunTimer--;
        }
        if (m_hitTimer > 0) {
            m_hitTimer--;
        }
        if (m_cooldown > 0) {
            m_cooldown--;
        }
        if (m_attrs[6] >= 0) {
            Animation ao2 = v.m_bDar_cao[m_attrs[6]];
            if (ao2 == null) {
                return;
            }
            int i = ao2.getNibble1(m_attrs[7], m_frame[0]);

            switch (i) {
                case 1:
                    v._eIIV(10, 500);
                    break;
            }
        }
    }

    public void onState0() {
    }

    public final void startFollow(an an1, int i, int j, boolean flag) {
        setMode((short) 2);
        setAnim((short) i);
        m_repeatCount = j;
        m_repeatLoop = flag;
        m_partner = an1;
    }

    public void onState2() {
        if (canAct()) {
            int j = getFrameValue();
            if (j > 0) {
                moveDistance((short) m_attrs[15], (short) j);
            }
            byte byte0 = getFrameFlag();
            if (byte0 == 1) {
                tryEventA();
            } else if (byte0 == 2) {
                tryEventB();
            }
        }
        Animation ao2 = v.m_bDar_cao[m_attrs[6]];
        if (ao2.isLastStep(m_attrs[7], m_frame) && m_repeatCount > 0) {
            m_repeatCount--;
            if (m_repeatCount <= 0) {
                m_partner.m_busy = false;
                if (m_repeatLoop) {
                    setMode((short) 0);
                }
            }
        }
    }

    public void onState3() {
    }

    public void onState1() {
    }

    public void onState4() {
        int j = (short) getFrameValue();
        short word0 = m_attrs[8];
        short word1 = m_attrs[9];
        byte byte0 = 1;
        if (word0 < m_targetX)
        {
            byte0 = 1;
            if (m_targetX - word0 < j) {
                j = m_targetX - word0;
            }
        } else if (word0 > m_targetX) {
            byte0 = 0;
            if (word0 - m_targetX < j) {
                j = word0 - m_targetX;
            }
        } else if (word1 < m_targetY)
        {
            byte0 = 3;
            if (m_targetY - word1 < j) {
                j = m_targetY - word1;
            }
        } else if (word1 > m_targetY) {
            byte0 = 2;
            if (word1 - m_targetY < j) {
                j = word1 - m_targetY;
            }
        }
        if (byte0 != m_attrs[15])
        {
            setDirection((short) byte0);
        }
        if (moveDistance((short) byte0, (short) j) == 0) {
        }
        if (m_targetX == m_attrs[8] && m_targetY == m_attrs[9]) {
            setDirection(m_targetDir);
            setMode((short) 0);
            if (hasFlag(512)) {
                clearFlag(512);
                if (!m_partner.m_busy) {
                }
                m_partner.m_busy = false;
            }
        }
    }

    public final void moveTo(short word0, short word1, short word2, boolean flag, an an1) {
        m_targetX = word0;
        m_targetY = word1;
        m_targetDir = word2;
        setMode((short) 4);
        if (flag) {
            m_partner = an1;
            setFlag(512);
        }
    }

    public void onState5() {
    }

    public boolean tryEventA() {
        return false;
    }

    public boolean tryEventB() {
        return false;
    }

    public void onState6() {
    }

    public void onState7() {
        if (atEnd()) {
            setMode((short) 0);
        }
    }

    public void onState8() {
        if (atEnd()) {
            clearFlag(128);
            setFlag(256);
            clearFlag(8);
            clearFlag(16);
            if (m_params[19] >= 0) {
                v.m_aRar_S[m_params[19]] = 1;
            }
        }
    }

    public void startSequence(int i) {
        if (m_seq == null) {
            m_seq = new short[6];
        }
        m_params[17] = i;
        setSequenceStep(i, 0, 0);
        m_seq[2] = n.m_bar_ar_ar_S[i][m_seq[0]][1];
    }

    public void setSequenceStep(int i, int j, int k) {
        m_seq[1] = (short) n.m_bar_ar_ar_S[i].length;
        m_seq[0] = (short) j;
        m_seq[4] = n.m_bar_ar_ar_S[i][m_seq[0]][0];
        m_seq[3] = (short) k;
        m_seq[5] = n.m_bar_ar_ar_S[m_params[17]][m_seq[0]][2];
    }

    public void onState9() {
        if (m_seq == null) {
            return;
        }
        if (m_attrs[7] != m_seq[5]) {
            setAnim(m_seq[5]);
        }
        short aword0[][] = n.m_car_ar_S;
        short word1 = (short) (aword0[m_seq[4]].length >> 1);
        boolean flag = false;
        // the step table holds x/y offset pairs
        short word2 = aword0[m_seq[4]][m_seq[3] * 2 + 0];
        short word3 = aword0[m_seq[4]][m_seq[3] * 2 + 1];
        m_attrs[8] += word2;
        m_attrs[9] += word3;
        m_seq[3]++;
        if (m_seq[3] >= word1) {
            m_seq[2]--;
            if (m_seq[2] <= 0) {
                m_seq[0]++;
                if (m_seq[0] >= m_seq[1]) {
                    if (m_follow != null) {
                        m_follow.m_busy = false;
                        m_follow = null;
                    }
                    if (m_linkSlot >= 0) {
                        v.m_aRar_S[m_linkSlot] = (short) m_linkValue;
                        m_linkSlot = -1;
                    }
                    m_params[17] = -1;
                    setMode((short) 0);
                } else {
                    setSequenceStep(m_params[17], m_seq[0], 0);
                    m_seq[2] = n.m_bar_ar_ar_S[m_params[17]][m_seq[0]][1];
                }
            } else {
                setSequenceStep(m_params[17], m_seq[0], 0);
            }
        }
    }

    public void startLinkedSequence(an an1, int i, int j, int k) {
        m_follow = an1;
        m_linkSlot = j;
        m_linkValue = k;
        startSequence(i);
        setMode((short) 9);
    }

    public void onState10() {
        if (m_ready) {
            m_ready = false;
            if (m_params[18] >= 0) {
                v.m_aRar_S[m_params[18]] = 0;
            }
            setFlag(16);
            setMode((short) 11);
        } else if (m_delayS > 0) {
            m_delayS--;
            if (m_delayS <= 0) {
                m_ready = true;
            }
        } else {
            switch (m_params[14])
            {
                default:
                    break;

                case 0:
                    m_ready = true;
                    break;

                case 1:
                    an an1 = v._fIcan(m_params[16]);
                    if (an1 != null && v.m_xar_S[an1.m_attrs[0]] == 98 && an1.m_attrs[3] == 1) {
                        if (m_params[15] > 0) {
                            m_delayS = (short) m_params[15];
                        } else {
                            m_ready = true;
                        }
                    }
                    break;

                case 2:
                    if (aj.rectsIntersect(Camera.getViewRect(), getAnimBox())) {
                        m_ready = true;
                    }
                    break;

                case 3:
                    an an2 = v._fIcan(m_params[16]);
                    if (an2 != null && !an2.hasFlag(256)) {
                        break;
                    }
                    m_ready = true;
                    break;

                case 4:
                    m_delayS = (short) m_params[15];
                    break;

                case 5:
                    if (v.m_aRar_S[m_params[15]] > 0) {
                        m_ready = true;
                    }
                    break;

                case 6:
                    if (m_params[16] >= 0) {
                        an an3 = v._fIcan(m_params[16]);
                        if (an3 != null &&
                                touches(an3)) {
                            m_ready = true;
                        }
                    }
                    break;
            }
        }
    }

    public void onState11() {
        setMode((short) 0);
    }

    // Follows the keyframe script (9 bytes per keyframe) and interpolates the position between keyframes.
    public void updateScript() {
        byte[] byte0 = v.m_dear_ar_ar_B[v.m_hI][m_scriptIndex];
        int j = byte0.length / 9;
        int k;
        do {
            k = m_scriptStep * 9;
            byte byte1 = byte0[k + 8];
            if (v.m_abI == v._aBBS(byte0[k + 0], byte0[k + 0 + 1]))
            {
                if (v.m_bgI % 3 == 0) {
                    if ((byte1 & 2) == 2 || (byte1 & 4) == 4) {
                        clearFlag(16);
                        clearFlag(8);
                    } else {
                        setFlag(16);
                    }
                    if ((byte1 & 1) == 1) {
                        setDirection((short) 1);
                    } else {
                        setDirection((short) 3);
                    }
                    if ((byte1 & 8) == 8) {
                        m_scriptIndex = -1;
                        return;
                    }
                    int i = byte0[k + 2] & 0xff;
                    m_attrs[8] =
                            v._aBBS(byte0[k + 4], byte0[k + 4 + 1]);
                    m_attrs[9] =
                            v._aBBS(byte0[k + 6], byte0[k + 6 + 1]);
                    byte byte2 = byte0[k + 3];
                    boolean flag = byte2 >= 0;
                    if (v.m_xar_S[m_attrs[0]] == 96) {
                    }
                    setAnim((short) i);
                }
                break;
            }
            if (v.m_abI > v._aBBS(byte0[byte0.length - 9 + 0], byte0[byte0.length - 9 + 0 + 1]) ||
                    v.m_abI > v._aBBS(byte0[k + 0], byte0[k + 0 + 1]) &&
                            v.m_abI < v._aBBS(byte0[k + 9 + 0], byte0[k + 9 + 0 + 1])) {
                break;
            }
            if (v.m_abI < v._aBBS(byte0[k + 0], byte0[k + 0 + 1])) {
                m_scriptStep--;
                if (m_scriptStep < 0) {
                    clearFlag(16);
                    m_scriptStep = 0;
                    return;
                }
                continue;
            }
            if (v.m_abI >= v._aBBS(byte0[k + 9 + 0], byte0[k + 9 + 0 + 1])) {
                m_scriptStep++;
            }
        } while (true);
        if (m_scriptStep < j - 1) {
            short word0 = v._aBBS(byte0[k + 4], byte0[k + 4 + 1]);
            short word1 = v._aBBS(byte0[k + 6], byte0[k + 6 + 1]);
            short word2 = v._aBBS(byte0[k + 4 + 9], byte0[k + 4 + 9 + 1]);
            short word3 = v._aBBS(byte0[k + 6 + 9], byte0[k + 6 + 9 + 1]);
            int l = (v._aBBS(byte0[k + 9 + 0], byte0[k + 9 + 0 + 1]) - v._aBBS(byte0[k + 0], byte0[k + 0 + 1])) * 3;
            int i1 =
                    v.m_bgI - v._aBBS(byte0[k + 0], byte0[k + 0 + 1]) * 3;
            m_attrs[8] = (short) (word0 + ((word2 - word0) * i1) / l);
            m_attrs[9] = (short) (word1 + ((word3 - word1) * i1) / l);
        }
    }

    public void paint(Graphics g, int i, int j) { // i, j: screen position
        Animation ao1 = null;
        try {
            short word0 = m_attrs[6];
            if (word0 < 0) {
                return;
            }
            ao1 = v.m_bDar_cao[word0];
            if (ao1 == null) {
                System.out.println(">>paint(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation\n\tactorID=" + m_attrs[1] +
                        "\n\tclassID=" + m_attrs[0] +
                        "\n\tanimationID=" + word0);
                return;
            }
            if (!hasTypeFlag(32)) {
                try {
                    ao1.drawSubframe(g, m_attrs[7], m_frame[0], i, j - m_attrs[4],
                            m_attrs[15] ==
                                    1 ||
                                    m_attrs[15] == 5 ||
                                    m_attrs[15] == 7);
                } catch (Exception exception1) {
                    exception1.printStackTrace();
                }
            } else {
                ao1.applySlotsAndDraw(g, m_attrs[7], m_frame[0], i,
                        j - m_attrs[4],
                        m_attrs[15] == 1 || m_attrs[15] == 5 || m_attrs[15] == 7, m_paintExtra);
            }
            if (!hasFlag(256)) {
                paintFloatTexts(g, i, j);
                if (m_attrs[3] != 8 &&
                        ((v.m_aCar_B[m_attrs[0]] & 4) == 4 ||
                                (v.m_aCar_B[m_attrs[0]] & 2) == 2) && v.m_dfZ) {
                    paintHealthBar(g, i, j);
                }
                paintIcon(g, i, j - 50);
                paintOverlay(g, i, j - 50);
                if (this == v.m_brch.m_aTcan) {
                    h._acGraphicscanIV(g, this, m_height);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        ao1 = null;
    }

    public final void paintHealthBar(Graphics g, int i, int j) {
        byte byte0 = 20;
        byte byte1 = 2;
        int l = i - byte0 / 2;
        int i1 = j - 50;
        int j1 = m_params[4] * byte0 / m_params[5] + 1;
        g.setColor(0xff0000);
        g.fillRect(l, i1, j1, byte1);
        g.setColor(0);
        g.drawRect(l, i1, byte0, byte1);
        if (m_params[3] >= 0) {
            aj.drawOutlinedString(g,
                    v._cIcString(m_params[3]), i,
                    i1 - 3, 33, v.m_cHar_I[m_params[12]],
                    0);
        }
    }

    public final void setIcon(int i) {
        if (m_iconId != i) {
            m_iconId = i;
        }
    }

    public final void paintIcon(Graphics g, int i, int j) {
        if (m_iconId != -1) {
            v._acGraphicsIIIV(g, m_iconId, i, j);
        }
    }

    public void paintOverlay(Graphics g, int i, int j) {
    }

    // Each entry is {text, age}; entries are dropped once their age reaches 8.
    public final void paintFloatTexts(Graphics g, int i, int j) {
        boolean flag = false;
        for (int k = 0; k < m_floatTexts.size(); k++) {
            String as[] =
                    (String[]) m_floatTexts.elementAt(k);
            int l = Integer.parseInt(as[1]);
            if (as[0].startsWith("-")) {
                l++;
                flag = false;
                int i1;
                if (l > 3) {
                    i1 = String.valueOf(as[0]).length() * 8 >> 1;
                } else {
                    i1 = String.valueOf(as[0]).length() * 9 >> 1;
                }
            } else if (++l > 0) {
                aj.drawOutlinedString(g,
                        as[0], i, j - 20 - l * 2, 33, 0xf0fa09,
                        0);
            }
            m_floatTexts.removeElementAt(k);
            if (l < 8) {
                as[1] = String.valueOf(l);
                m_floatTexts.insertElementAt(as, k);
            } else {
                k--;
            }
        }
    }

    public abstract void setupSubclass();

    public void approachWithDir(an an1, ak ak) {
        if (an1 != null || ak != null) {
            int i = 0;
            boolean flag = true;
            if (an1 != null || ak != null) {
                short word0;
                if (an1 != null) {
                    i = an1.getCostA();
                    word0 = dirTo(an1);
                } else {
                    i = ak._aIS(4);
                    word0 = dirToPoint(ak._aIS(-1),
                            ak._aIS(-2));
                }
                setDirection(word0);
                if (an1 != null) {
                    faceToward(an1.m_attrs[8],
                            an1.m_attrs[9], true);
                } else {
                    faceToward(ak._aIS(-1),
                            ak._aIS(-2), true);
                }
            }
            m_pathDir = (byte) i;
            setMode((short) 6);
        }
    }

    public void approach(an an1, ak ak) {
        if (an1 != null || ak != null) {
            short word0;
            if (an1 != null) {
                word0 = dirTo(an1);
            } else {
                word0 = dirToPoint(ak._aIS(-1), ak._aIS(-2));
            }
            setDirection(word0);
            if (an1 != null) {
                faceToward(an1.m_attrs[8], an1.m_attrs[9], true);
            } else {
                faceToward(ak._aIS(-1), ak._aIS(-2), true);
            }
        }
        setFlag(128);
        setMode((short) 8);
    }

    public int approachPoint(ak ak) {
        short word0 = ak._aIS(-5);
        if (word0 < 0) {
            addHealth(-m_params[5]);
        } else {
            addHealth(-word0);
        }
        if (m_params[4] <= 0) {
            approach((an) null, ak);
        } else {
            approachWithDir((an) null, ak);
        }
        return word0;
    }

    public int findRoute(an an1) {
        int i = an1.getParamA();
        int j = getParamB();
        int k = computeStep(i, j);
        if (m_params[4] <= 0) {
            approach(an1, (ak) null);
        } else {
            approachWithDir(an1, (ak) null);
        }
        return k;
    }

    public final int computeStep(int i, int j) {
        boolean flag = false;
        int k = (i - j) * 80 / 100;
        if (k < 0) {
            k = 0;
        }
        k += i * 20 / 100;
        addHealth(-k);
        return k;
    }

    // Moves in steps of at most 15, stopping at the first obstacle; returns the distance covered.
    public final short moveDistance(short word0, short word1) {
        m_moveX = m_attrs[8];
        short word2 = m_moveX;
        m_moveY = m_attrs[9];
        short word3 = m_moveY;
        m_remaining = word1;
        boolean flag = false;
        short word5 = 0;
        boolean flag1 = false;
        boolean flag2 = false;
        do {
            if (m_remaining <= 0) {
                break;
            }
            short word6 = 0;
            short word4;
            if (m_remaining > 15) {
                word4 = 15;
                m_remaining -= 15;
            } else {
                word4 = m_remaining;
                m_remaining = 0;
            }
            stepInDir(word0, word4);
            if (m_moveX == word2 && m_moveY == word3) {
                word4 = 0; // the map's edge refused the step
            }
            aj.offsetRectCopy(m_boundBox,
                    m_tmpRectA, m_moveX, m_moveY);
            if (this == v.m_brch) {
                short aword1[] = y._Rar_S();
                if (!aj.isInsideRect(m_moveX, m_moveY,
                        aword1[0], aword1[1], aword1[2], aword1[3])) {
                    short word8 = edgeDistance(m_moveX, m_moveY, aword1,
                            word0);
                    if (word8 > word6) {
                        word6 = word8;
                    }
                }
                aword1 = h.m_alar_S;
                if (aword1 != null && !
                        aj.isInsideRect(m_moveX, m_moveY,
                                aword1[0], aword1[1], aword1[2], aword1[3])) {
                    short word8 = edgeDistance(m_moveX, m_moveY, aword1,
                            word0);
                    if (word8 > word6) {
                        word6 = word8;
                    }
                }
            }
            if (v.m_bRco.getTerrainType(m_moveX, m_moveY) != 0) {
                // blocked map cell: collide with the whole tile
                m_tmpRectA[0] = m_tmpRectA[2] = m_moveX;
                m_tmpRectA[1] = m_tmpRectA[3] = m_moveY;
                short word7 = (short) v.m_bRco.getTileWidth();
                short word9 = (short) v.m_bRco.getTileHeight();
                m_tmpRectB[0] = (short) (((m_moveX / word7) * word7));
                m_tmpRectB[1] = (short) (((m_moveY / word9) * word9));
                m_tmpRectB[2] = (short) (((m_moveX / word7) + 1) * word7);
                m_tmpRectB[3] = (short) (((m_moveY / word9) + 1) * word9);
                short word8 = rectDistance(m_tmpRectA, m_tmpRectB, word0);
                if (word8 > word6) {
                    word6 = word8;
                }
            }
            aj.offsetRectCopy(m_boundBox,
                    m_tmpRectA, m_moveX, m_moveY);
            an an1 = null;
            int i = 0;
            int j = 0;
            for (i = 0; i < v.m_aLar_ch.length; i++) {
                an1 = v.m_aLar_ch[i];
                if (an1 != null &&
                        an1 != this &&
                        an1.m_boundBox != null &&
                        an1.hasTypeFlag(64) &&
                        an1.hasFlag(16) &&
                        m_attrs[4] <= an1.m_attrs[4] + an1.m_height) {
                    aj.offsetRectCopy(an1.m_boundBox,
                            m_tmpRectB, an1.m_attrs[8],
                            an1.m_attrs[9]);
                    short word8 =
                            rectDistance(m_tmpRectA, m_tmpRectB, word0);
                    if (word8 > word6) {
                        word6 = word8;
                    }
                }
            }

            for (j = 0; j < v.m_iS; j++) {
                an an2 = v._fIcan(v.m_par_S[j]);
                if (an2 != null &&
                        an2 != this &&
                        an2.m_boundBox != null &&
                        an2.hasTypeFlag(64) &&
                        an2.hasFlag(16) &&
                        (!(an2 instanceof am) || !(this instanceof am)) &&
                        m_attrs[4] <= an2.m_attrs[4] + an2.m_height) {
                    aj.offsetRectCopy(an2.m_boundBox,
                            m_tmpRectB, an2.m_attrs[8],
                            an2.m_attrs[9]);
                    short word8 =
                            rectDistance(m_tmpRectA, m_tmpRectB, word0);
                    if (word8 > word6) {
                        word6 = word8;
                    }
                }
            }

            word4 -= word6;
            switch (word0) {
                default:
                    break;

                case 0:
                    word2 -= word4;
                    break;

                case 1:
                    word2 += word4;
                    break;

                case 2:
                    word3 -= word4;
                    break;

                case 3:
                    word3 += word4;
                    break;
            }
            word5 += word4;
            m_moveX = word2;
            m_moveY = word3;
            if (word6 > 0) {
                m_remaining = 0;
            }
        } while (true);
        m_attrs[8] = word2;
        m_attrs[9] = word3;
        return word5;
    }

    // Moves along angle i by distance j in small steps; returns -1 when blocked.
    public int trySlide(int i, int j) {
        byte byte0 = 0;
        int k = aj.mulCos(j, i);
        int i1 = -aj.mulSin(j, i);
        short word0 = m_attrs[8];
        short word1 = m_attrs[9];
        int k1 = word0;
        int l1 = word1;
        int i2 = word0;
        int j2 = word1;
        int k2;
        int l2;
        int j1;
        if (Math.abs(k) >= 4 || Math.abs(i1) >= 4) {
            j1 = ((Math.abs(k) > Math.abs(i1) ? Math.abs(k) : Math.abs(i1)) << 8) / 4 >> 8;
            k2 = (k << 8) / j1 >> 8;
            l2 = (i1 << 8) / j1 >> 8;
        } else {
            j1 = 1;
            k2 = k;
            l2 = i1;
        }
        for (int k3 = 0; k3 < j1; k3++) {
            try {
                if (Math.abs(k2) >= Math.abs(l2)) {
                    k1 += k2;
                    if (i != 90 && i != 270) {
                        l1 = (-(k1 - word0) * aj.tan(i) >> 12) + word1;
                    }
                } else {
                    l1 += l2;
                    if (i != 90 && i != 270) {
                        k1 = ((-(l1 - word1) << 16) / aj.tan(i) >> 4) + word0;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (v.m_bRco.getTerrainType(k1, l1) != 0) {
                byte0 = -1;
                break;
            }
            aj.offsetRectCopy(m_boundBox,
                    m_tmpRectA, k1, l1);
            an an1 = null;
            int l3 = 0;
            int j3 = 0;
            for (l3 = 0; l3 < v.m_aLar_ch.length; l3++) {
                an1 = v.m_aLar_ch[l3];
                if (an1 != null &&
                        an1 != this &&
                        an1.m_boundBox != null &&
                        an1.hasTypeFlag(64) &&
                        an1.hasFlag(8)) {
                    aj.offsetRectCopy(an1.m_boundBox,
                            m_tmpRectB, an1.m_attrs[8], an1.m_attrs[9]);
                    if (aj.rectsIntersect(m_tmpRectA, m_tmpRectB)) {
                        byte0 = -1;
                        break;
                    }
                }
            }

            for (j3 = 0; j3 < v.m_iS; j3++) {
                an an2 = v._fIcan(v.m_par_S[j3]);
                if (an2 != null &&
                        an2 != this &&
                        an2.m_boundBox != null &&
                        an2.hasTypeFlag(64) &&
                        an2.hasFlag(8)) {
                    aj.offsetRectCopy(an2.m_boundBox,
                            m_tmpRectB, an2.m_attrs[8], an2.m_attrs[9]);
                    if (aj.rectsIntersect(m_tmpRectA, m_tmpRectB)) {
                        byte0 = -1;
                        break;
                    }
                }
            }

            if (byte0 != 0) {
                break;
            }
            i2 = k1;
            j2 = l1;
        }

        setPosition((short) i2, (short) j2);
        return byte0;
    }

    private final void stepInDir(int word0, int i) {
        switch (word0) {
            default:
                break;

            case 0:
                if (m_moveX > i) {
                    m_moveX -= i;
                }
                break;

            case 1:
                if (m_moveX < v.m_bRco.getPixelWidth() - i) {
                    m_moveX += i;
                }
                break;

            case 2:
                if (m_moveY > i) {
                    m_moveY -= i;
                }
                break;

            case 3:
                if (m_moveY < v.m_bRco.getPixelHeight() - i) {
                    m_moveY += i;
                }
                break;
        }
    }

    private static final short edgeDistance(short word0, short word1, short aword0[], int i) {
        if (aj.isInsideRect(word0, word1, aword0[0], aword0[1], aword0[2], aword0[3])) {
            return 0;
        }
        short word2 = 0;
        switch (i) {
            default:
                break;

            case 0:
                word2 = (short) (aword0[0] - word0);
                break;

            case 1:
                word2 = (short) (word0 - aword0[2]);
                break;

            case 2:
                word2 = (short) (aword0[1] - word1);
                break;

            case 3:
                word2 = (short) (word1 - aword0[3]);
                break;
        }
        return word2;
    }

    private static final short rectDistance(short aword0[], short aword1[], int i) {
        if (!aj.rectsIntersect(aword0, aword1)) {
            return 0;
        }
        short word0 = 0;
        switch (i) {
            default:
                break;

            case 0:
                word0 = (short) (aword1[2] - aword0[0] + 1);
                break;

            case 1:
                word0 = (short) (aword0[2] - aword1[0] + 1);
                break;

            case 2:
                word0 = (short) (aword1[3] - aword0[1] + 1);
                break;

            case 3:
                word0 = (short) (aword0[3] - aword1[1] + 1);
                break;
        }
        return word0;
    }

    public int overlapType(short aword0[]) {
        if (m_boundBox != null) {
            aj.offsetRectCopy(m_boundBox,
                    m_tmpRectA, m_attrs[8], m_attrs[9]);
            if (aj.rectsIntersect(aword0, m_tmpRectA)) {
                if (m_tmpRectA[0] < aword0[0] &&
                        m_tmpRectA[2] > aword0[2] &&
                        m_tmpRectA[1] < aword0[1] &&
                        m_tmpRectA[3] > aword0[3]) {
                    return 2;
                }
                if (m_tmpRectA[0] > aword0[0] &&
                        m_tmpRectA[2] < aword0[2] &&
                        m_tmpRectA[1] > aword0[1] &&
                        m_tmpRectA[3] < aword0[3]) {
                    return 3;
                } else {
                    return 1;
                }
            }
        }
        return 0;
    }

    public final void addHealth(int i) {
        m_params[4] += i;
        clampStats();
    }

    public final void clampStats() {
        if (m_params[4] < 0) {
            m_params[4] = 0;
        } else if (m_params[4] > m_params[5]) {
            m_params[4] = m_params[5];
        }
        if (m_params[6] < 0) {
            m_params[6] = 0;
        } else if (m_params[6] > m_params[7]) {
            m_params[6] = m_params[7];
        }
    }

    public void setMode(short word0) {
        m_prevMode = m_attrs[3];
        m_attrs[3] = word0;
        m_modeTimer = 0;
        onModeChanged();
    }

    public final void setDirection(short word0) {
        m_attrs[15] = word0;
        onModeChanged();
    }

    public abstract void onModeChanged();

    public final void setAnim(short word0) {
        if (hasFlag(1024)) {
            clearFlag(1024);
        }
        m_attrs[7] = word0;
        m_frame[1] = 0;
        m_frame[0] = 0;
        m_maxFrame[0] = -1;
        m_maxFrame[1] = -1;
    }

    public final boolean atEnd() {
        return m_frame[0] < m_maxFrame[0] ? true : m_frame[0] == m_maxFrame[0] && m_frame[1] <= m_maxFrame[1];
    }

    public final void setPosition(short word0, short word1) {
        m_attrs[8] = word0;
        m_attrs[9] = word1;
    }

    public final short getX() {
        return m_attrs[8];
    }

    public final short getY() {
        return m_attrs[9];
    }

    public final void updateBounds() {
        if (!hasFlag(1024)) {
            short word0 = m_attrs[6];
            short word1 = m_attrs[7];
            Animation ao1;
            if (word0 >= 0 && word1 >= 0 && (ao1 = v.m_bDar_cao[word0]) != null) {
                System.arraycopy(m_frame, 0, m_maxFrame, 0, 2);
                ao1.advanceCursor(word1, m_frame);
                ao1 = null;
            }
        }
    }

    public final short dirTo(an an1) {
        int i = an1.m_attrs[8] - m_attrs[8];
        int j = an1.m_attrs[9] - m_attrs[9];
        return dirFromDelta(i, j);
    }

    public final short dirTo8(an an1) {
        int i = an1.m_attrs[8] - m_attrs[8];
        int j = an1.m_attrs[9] - m_attrs[9];
        return dir8FromDelta(i, j);
    }

    public final short dirToPoint(int i, int j) {
        int k = i - m_attrs[8];
        int l = j - m_attrs[9];
        return dirFromDelta(k, l);
    }

    public final byte getOppositeDir() {
        return opposite(m_attrs[15]);
    }

    public final byte oppositeOf(short word0) {
        return opposite(word0);
    }

    public static final short dirFromDelta(int i, int j) {
        int k = aj.atan2(i, -j);
        if (k >= 360) {
            k -= 360;
        }
        return (short) ((k >= 0 && k < 45) || (k >= 315 && k < 360) ? 1 :
                (k >= 45 && k < 135) ? 2 :
                        (k >= 135 && k < 225) ? 0 :
                                (k >= 225 && k < 315) ? 3 : -1);
    }

    public static final short dir8FromDelta(int i, int j) {
        int k = aj.atan2(i, -j);
        if (k >= 360) {
            k -= 360;
        }
        return (short) ((k >= 0 && k < 23) || (k >= 338 && k < 360) ? 1 :
                (k >= 23 && k < 68) ? 5 :
                        (k >= 68 && k < 113) ? 2 :
                                (k >= 113 && k < 158) ? 4 :
                                        (k >= 158 && k < 203) ? 0 :
                                                (k >= 203 && k < 248) ? 6 :
                                                        (k >= 248 && k < 293) ? 3 :
                                                                (k >= 293 && k < 338) ? 7 : -1);
    }

    public static final byte opposite(int i) {
        byte byte0 = -1;
        switch (i) {
            default:
                break;

            case 0:
                byte0 = 1;
                break;

            case 1:
                byte0 = 0;
                break;

            case 2:
                byte0 = 3;
                break;

            case 3:
                byte0 = 2;
                break;

            case 4:
                byte0 = 7;
                break;

            case 5:
                byte0 = 6;
                break;

            case 6:
                byte0 = 5;
                break;

            case 7:
                byte0 = 4;
                break;
        }
        return byte0;
    }

    public static final short dirToAngle(int i) {
        short word0 = 0;
        switch (i) {
            default:
                break;

            case 1:
                word0 = 0;
                break;

            case 0:
                word0 = 180;
                break;

            case 2:
                word0 = 90;
                break;

            case 3:
                word0 = 270;
                break;

            case 4:
                word0 = 135;
                break;

            case 5:
                word0 = 45;
                break;

            case 6:
                word0 = 225;
                break;

            case 7:
                word0 = 315;
                break;
        }
        return word0;
    }

    public final short[] getBounds() {
        return computeBounds(m_attrs[6], m_attrs[7],
                m_frame[0], m_attrs[8], m_attrs[9]);
    }

    public final short[] computeBounds(short word0, short word1, short word2, short word3, short word4) {
        short aword0[] =
                v.m_bDar_cao[word0].getPartSlots((byte) 2, word1, word2);
        // mirror the box when facing right
        if ((aword0[0] != 0 || aword0[0] != aword0[2]) &&
                (m_attrs[15] == 1 ||
                        m_attrs[15] == 5 ||
                        m_attrs[15] == 7)) {
            short word5 = (short) (aword0[0] + aword0[2]);
            if (word5 < 0) {
                word5 = (short) -word5;
            }
            aword0[0] += word5;
            aword0[2] += word5;
        }
        aj.offsetRect(aword0, word3, word4);
        return aword0;
    }

    public final short[] getWorldBox() {
        short aword0[] = v.m_bDar_cao[m_attrs[6]].getPartSlots((byte) 1, m_attrs[7], m_frame[0]);
        aj.offsetRect(aword0, m_attrs[8], m_attrs[9]);
        return aword0;
    }

    public final boolean fillWorldBox(short aword0[]) {
        if (aword0 == null) {
            return false;
        }
        short aword1[] =
                getWorldBox();
        System.arraycopy(aword1, 0, aword0, 0, aword1.length);
        return true;
    }

    public final boolean canAct() {
        boolean flag = v.m_bDar_cao[m_attrs[6]].hasExtra(m_attrs[7], m_frame[0]);
        return m_frame[1] == 0 && flag;
    }

    public final int getCostA() {
        int i = v.m_bDar_cao[m_attrs[6]].getLowNibble(m_attrs[7], m_frame[0]);
        return i;
    }

    public final int getCostB() {
        int i = v.m_bDar_cao[m_attrs[6]].getNibble1(m_attrs[7], m_frame[0]);
        return i;
    }

    public final int getFrameValue() {
        if (m_attrs[6] < 0) {
            return 0;
        }
        int i = v.m_bDar_cao[m_attrs[6]].getNibble2(m_attrs[7], m_frame[0]);
        return i;
    }

    public final byte getFrameFlag() {
        byte byte0 =
                (byte) v.m_bDar_cao[m_attrs[6]].getHighNibble(m_attrs[7], m_frame[0]);
        return m_frame[1] == 0 && byte0 > 0 ? byte0 : -1;
    }

    public final void applyFrameMove() {
        short word0 = (short) getFrameValue();
        if (word0 != 0) {
            moveDistance((short) m_attrs[15], word0);
        }
    }

    public final void applyFrameTurn() {
        short word0 = (short) getFrameValue();
        if (word0 != 0) {
            trySlide(m_moveDir, word0);
        }
    }

    public final void faceToward(int i, int j, boolean flag) {
        int k = m_attrs[9] - j;
        int l = m_attrs[8] - i;
        m_moveDir = aj.atan2(l, -k);
    }

    public boolean touches(an an1) {
        short aword0[] = getAnimBox();
        return aj.isInsideRect(an1.m_attrs[8], an1.m_attrs[9], aword0[0],
                aword0[1], aword0[2], aword0[3]);
    }

    public void updateBoundsLoop() {
        if (m_attrs[6] >= 0) {
            Animation ao1 = v.m_bDar_cao[m_attrs[6]];
            if (ao1 == null) {
                return;
            }
            do {
                if (m_boundBox == null) {
                    m_boundBox = new short[4];
                }
                fillWorldBox(m_boundBox);
                m_boundBox[0] -= m_attrs[8];
                m_boundBox[1] -= m_attrs[9];
                m_boundBox[2] -= m_attrs[8];
                m_boundBox[3] -= m_attrs[9];
                if (m_boundBox[0] == m_boundBox[2] && m_boundBox[1] == m_boundBox[3]) {
                    m_boundBox = null;
                }
                short aword0[] = getBounds();
                m_height = (short) (aword0[3] - aword0[1]);
                updateBounds();
                if (atEnd()) {
                }
            } while (ao1.getDuration(m_attrs[7], m_frame[0]) <= 0);
        }
    }

    public int getParamA() {
        return m_params[8];
    }

    public int getParamB() {
        return m_params[9];
    }

    private int m_moveDir;
    public short m_moveX;
    public short m_moveY;
    public short m_targetX;
    public short m_targetY;
    public short m_targetDir;
    public byte m_pathDir;
    public byte m_flagB;
    public short m_rangeS;
    public int m_iconId;
    public int m_scriptIndex;
    public int m_routeStep;
    public int m_routeSub;
    public int m_waitCount;
    private int m_repeatCount;
    public int m_routeIndex;
    public an m_linked;
    public byte m_routeData[][];
    public byte m_extraData[];
    public boolean m_busy;
    private an m_partner;
    public Vector m_queue;
    public boolean m_queued;
    // collision box relative to the position: left, top, right, bottom
    public short m_boundBox[];
    public short m_height;
    public byte m_routes[][];
    public short m_attrs[];
    public short m_paintExtra[];
    private short m_seq[];
    private boolean m_repeatLoop;
    private an m_follow;
    private int m_linkSlot;
    private int m_linkValue;
    private short m_delayS;
    private boolean m_ready;
    private short m_tmpBox[];
    public static short m_tmpRectA[] = new short[4];
    public static short m_tmpRectB[] = new short[4];
    public short m_startX;
    public short m_startY;
    public short m_prevMode;
    // ticks inside the current state
    public short m_modeTimer;
    public short m_pauseS;
    public short m_cooldown;
    public short m_frame[];
    public short m_maxFrame[];
    public static short m_remaining;
    public byte m_hitTimer;
    public byte m_stunTimer;
    public Vector m_floatTexts;
    public int m_scriptStep;
}
