import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rules the jobs rest on, checked on a loaded level with the game thread held (hideNotify). */
public class RulesTest extends GameHost {
    @BeforeClass
    public static void startUp() {
        start();
        newGame();
        canvas.hideNotify(); // the loop stands still: no frame runs while these run
        frames(3);
    }

    @AfterClass
    public static void resume() {
        canvas.showNotify();
    }

    static byte[] route(int type, int var, int value, int... cmd) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        try {
            o.writeByte(type);
            o.writeShort(var);
            o.writeShort(value);
            for (int i = 0; i < cmd.length; i += 1) {
                boolean op = i == 0 || cmd[i - 1] == Integer.MIN_VALUE;
                if (cmd[i] != Integer.MIN_VALUE)
                    if (op)
                        o.writeByte(cmd[i]);
                    else
                        o.writeShort(cmd[i]);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return b.toByteArray();
    }

    static final int N = Integer.MIN_VALUE; // ends a command

    @Test
    public void triggersPickTheFirstRouteThatHoldsAndAWaitSuspendsAndResumes() {
        an c = v._fIcan(9); // the barrel: no script of its own
        byte[] inBox = route(1, 50, 0, 1, 51, 4, N);
        byte[] run = route(0, 50, 1, 1, 51, 7, N, 2, 5, N, 1, 52, 9, N, 0);
        c.m_routes = new byte[][] {inBox, run};
        v.m_aRar_S[50] = 2;
        assertEquals(-1, v._dcanI(c));
        v.m_aRar_S[50] = 1;
        assertEquals(1, v._dcanI(c));
        v.m_aRar_S[50] = 0;
        place(player(), 700, 600); // outside the barrel's box
        assertEquals(-1, v._dcanI(c));
        place(player(), c.getX(), c.getY());
        assertEquals(0, v._dcanI(c));
        v._acanar_BV(c, run);
        assertEquals(7, v.m_aRar_S[51]);
        assertFalse(v._kZ());
        assertEquals(5, c.m_waitCount);
        assertEquals(0, v.m_aRar_S[52]);
        v._acanar_BIIV(c, run, v.m_baI, v.m_dsI);
        assertEquals(9, v.m_aRar_S[52]);
        assertTrue(v._kZ());
        c.m_routes = null;
    }

    @Test
    public void scriptCommandsShowHideKillGiveAndTake() {
        an c = v._fIcan(9);
        v._acanar_BV(c, route(0, 0, 0, 13, -1, 1, N, 9, 4, 1, N, 0));
        assertFalse(c.hasFlag(16) || c.hasFlag(8));
        assertEquals(1, StartMenuTest.count(4));
        v._acanar_BV(c, route(0, 0, 0, 13, -1, 0, N, 10, 4, 1, N, 0));
        assertTrue(c.hasFlag(16) && c.hasFlag(8));
        assertEquals(0, StartMenuTest.count(4));
        v._acanar_BV(c, route(0, 0, 0, 13, -1, 2, N, 0));
        assertTrue(c.hasFlag(256));
        assertTrue(v._kZ());
    }

    @Test
    public void clipStackIntersectsRestoresAndGivesTheFullScreenWhenEmpty() {
        Graphics g = Image.createImage(240, 320).getGraphics();
        g.setClip(0, 0, 240, 320);
        v._ecGraphicsV(g); // a pop without a push (GameUi.java:1525)
        assertClip(g, 0, 0, 240, 320);
        v._acGraphicsIIIIZV(g, 10, 10, 50, 50, true);
        v._acGraphicsar_IZV(g, new int[] {0, 30, 30, 100, 100}, true);
        assertClip(g, 30, 30, 30, 30);
        v._ecGraphicsV(g);
        assertClip(g, 10, 10, 50, 50);
        v._ecGraphicsV(g);
        assertClip(g, 0, 0, 240, 320);
        v._ecGraphicsV(g); // unbalanced (MapView.java:61/111)
        v._acGraphicsIIIIZV(g, 5, 6, 7, 8, true);
        v._ecGraphicsV(g);
        assertClip(g, 0, 0, 240, 320);
    }

    static void assertClip(Graphics g, int x, int y, int w, int h) {
        assertArrayEquals(new int[] {x, y, w, h},
                new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
    }

    @Test
    public void drawRegionTransformsFollowTheGamesNumbering() {
        final int R = 0xFF0000, G = 0x00FF00, B = 0x0000FF, W = 0xFFFFFF;
        Image src = Image.createImage(2, 2);
        Graphics s = src.getGraphics();
        int[][] px = {{R, G}, {B, W}};
        for (int yy = 0; yy < 2; yy++)
            for (int xx = 0; xx < 2; xx++) {
                s.setColor(px[yy][xx]);
                s.fillRect(xx, yy, 1, 1);
            }
        // TL, TR, BL, BR after: none, rot90 ccw, rot180, rot270 ccw, flip H, flip V, flip H + rot270, flip H + rot90
        int[][] want = {{R, G, B, W}, {G, W, R, B}, {W, B, G, R}, {B, R, W, G}, {G, R, W, B}, {B, W, R, G},
                {W, G, B, R}, {R, B, G, W}};
        for (int t = 0; t < 8; t++) {
            Image dst = Image.createImage(2, 2);
            Graphics d = dst.getGraphics();
            v._acGraphicscImageIIIIIIIIV(d, src, 0, 0, 2, 2, 0, 0, Graphics.TOP | Graphics.LEFT, t);
            int[] got = new int[4];
            dst.getRGB(got, 0, 2, 0, 0, 2, 2);
            for (int i = 0; i < 4; i++)
                got[i] &= 0xFFFFFF;
            assertArrayEquals("transform " + t, want[t], got);
        }
    }

    @Test
    public void itemStacksStopAtTheirLimitAndAnEmptyItemDoesNothing() {
        aa kit = aa._aIIIcaa(1, 0, 3); // medkits, stack limit 5
        assertEquals(3, kit._dS());
        assertEquals(2, kit._bII(4));
        assertEquals(5, kit._dS());
        assertEquals(5, kit._cII(9));
        assertEquals(0, kit._dS());
        int hp = player().m_params[4] = 50;
        assertFalse(kit._acanZ(player()));
        assertEquals(hp, player().m_params[4]);
    }
}
