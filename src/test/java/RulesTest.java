/*
 * Checks engine rules directly: triggers and script commands, the clip stack, drawRegion
 * transforms, item stacks, chunked loading, map cells, rectangle intersection, move sequences and
 * arena timing. A level is loaded through newGame, then hideNotify holds the game loop, so no
 * frame changes state between the direct calls. The loop is released after the class. Scripts are
 * built byte by byte with route and run on actor 9; tests that change shared state, such as actor
 * 9's routes or the move sequences, put it back.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;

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
        // Three frames let any frame already in progress finish before the first test touches
        // state.
        canvas.hideNotify(); // the loop stands still: no frame runs while these run
        frames(3);
    }

    @AfterClass
    public static void resume() {
        canvas.showNotify();
    }

    /**
     * Builds a script: a type byte, a variable short and a value short, followed by commands. The
     * first number, and any number after N, is written as an opcode byte; other numbers are
     * written as shorts, and N itself writes nothing. Example: route(1, 50, 0, 1, 51, 4, N) gives
     * 01, 0032, 0000, 01, 0033, 0004.
     */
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
        // Of the two routes, the first found that holds wins. Trace: m_vars[50] = 2 matches
        // neither (−1). 1 matches run (index 1). 0 matches inBox, a type-1 route that also needs
        // the player inside the barrel's box, so it gives −1 when the player is far away and 0
        // when the player stands on the barrel.
        Actor c = Engine.getActor(9); // the barrel: no script of its own
        byte[] inBox = route(1, 50, 0, 1, 51, 4, N);
        byte[] run = route(0, 50, 1, 1, 51, 7, N, 2, 5, N, 1, 52, 9, N, 0);
        c.m_routes = new byte[][] {inBox, run};
        Engine.m_vars[50] = 2;
        assertEquals(-1, Engine.findTriggeredRoute(c));
        Engine.m_vars[50] = 1;
        assertEquals(1, Engine.findTriggeredRoute(c));
        Engine.m_vars[50] = 0;
        place(player(), 700, 600); // outside the barrel's box
        assertEquals(-1, Engine.findTriggeredRoute(c));
        place(player(), c.getX(), c.getY());
        assertEquals(0, Engine.findTriggeredRoute(c));
        // Command 1 sets 51 to 7, then command 2 waits 5 ticks and suspends the route; resuming at
        // the stored step and sub-step sets 52 to 9 and reaches the ending 0.
        Engine.runRoute(c, run);
        assertEquals(7, Engine.m_vars[51]);
        assertFalse(Engine.isRouteDone());
        assertEquals(5, c.m_waitCount);
        assertEquals(0, Engine.m_vars[52]);
        Engine.resumeRoute(c, run, Engine.m_resumeStep, Engine.m_resumeSub);
        assertEquals(9, Engine.m_vars[52]);
        assertTrue(Engine.isRouteDone());
        // Actor 9's routes are cleared so later tests see it without a script.
        c.m_routes = null;
    }

    @Test
    public void scriptCommandsShowHideKillGiveAndTake() {
        Actor c = Engine.getActor(9);
        // Command 13 with −1 and 1 clears flags 16 and 8, and 9 gives one of item 4. Then 13 with
        // 0 sets both flags back, and 10 takes the item. Finally 13 with 2 sets flag 256 and still
        // ends the route.
        Engine.runRoute(c, route(0, 0, 0, 13, -1, 1, N, 9, 4, 1, N, 0));
        assertFalse(c.hasFlag(16) || c.hasFlag(8));
        assertEquals(1, StartMenuTest.count(4));
        Engine.runRoute(c, route(0, 0, 0, 13, -1, 0, N, 10, 4, 1, N, 0));
        assertTrue(c.hasFlag(16) && c.hasFlag(8));
        assertEquals(0, StartMenuTest.count(4));
        Engine.runRoute(c, route(0, 0, 0, 13, -1, 2, N, 0));
        assertTrue(c.hasFlag(256));
        assertTrue(Engine.isRouteDone());
    }

    @Test
    public void clipStackIntersectsRestoresAndGivesTheFullScreenWhenEmpty() {
        Graphics g = Image.createImage(240, 320).getGraphics();
        g.setClip(0, 0, 240, 320);
        // A pop on an empty stack keeps the full-screen clip.
        Engine.popClip(g); // a pop without a push (GameUi.java:1525)
        assertClip(g, 0, 0, 240, 320);
        Engine.pushClip(g, 10, 10, 50, 50, true);
        // The array's rectangle (30, 30, 100 wide, 100 high) intersected with 10..60 on both axes
        // gives 30..60, which is 30 wide and 30 high.
        Engine.pushClip(g, new int[] {0, 30, 30, 100, 100}, true);
        assertClip(g, 30, 30, 30, 30);
        Engine.popClip(g);
        assertClip(g, 10, 10, 50, 50);
        Engine.popClip(g);
        assertClip(g, 0, 0, 240, 320);
        // An extra pop followed by a push and pop must end at the full screen again, so an
        // unbalanced pop leaves no stale entry behind.
        Engine.popClip(g); // unbalanced (MapView.java:61/111)
        Engine.pushClip(g, 5, 6, 7, 8, true);
        Engine.popClip(g);
        assertClip(g, 0, 0, 240, 320);
    }

    static void assertClip(Graphics g, int x, int y, int w, int h) {
        assertArrayEquals(new int[] {x, y, w, h},
                new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
    }

    @Test
    public void drawRegionTransformsFollowTheGamesNumbering() {
        // A 2×2 image in four colours is drawn with each transform 0 to 7. getRGB reads the pixels
        // in the order TL, TR, BL, BR, and the alpha byte is masked off before comparing.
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
            Engine.drawRegion(d, src, 0, 0, 2, 2, 0, 0, Graphics.TOP | Graphics.LEFT, t);
            int[] got = new int[4];
            dst.getRGB(got, 0, 2, 0, 0, 2, 2);
            for (int i = 0; i < 4; i++)
                got[i] &= 0xFFFFFF;
            assertArrayEquals("transform " + t, want[t], got);
        }
    }

    @Test
    public void itemStacksStopAtTheirLimitAndAnEmptyItemDoesNothing() {
        // Three medkits; adding 4 stops at the limit of 5, and removing 9 takes all 5. Using the
        // empty stack returns false and leaves health at 50.
        InventoryItem kit = InventoryItem.create(1, 0, 3); // medkits, stack limit 5
        assertEquals(3, kit.getCount());
        assertEquals(2, kit.add(4));
        assertEquals(5, kit.getCount());
        assertEquals(5, kit.remove(9));
        assertEquals(0, kit.getCount());
        int hp = player().m_params[4] = 50;
        assertFalse(kit.use(player()));
        assertEquals(hp, player().m_params[4]);
    }

    /** A data file delivered one byte per read call, as a stream may deliver it. */
    static DataInputStream trickle(String name) {
        // Each bulk read returns at most one byte, so a loader that assumed one read fills its
        // buffer would read short and fail these checks.
        return new DataInputStream(new FilterInputStream(Engine.class.getResourceAsStream("/bin/" + name)) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        });
    }

    @Test
    public void animationsAndPiecesReadInChunksLoadWhole() throws Exception {
        // The anims file is a short, then a count, then that many animations. Reading −1
        // afterwards proves the loader consumed exactly the whole file.
        DataInputStream d = trickle("anims");
        d.readShort();
        for (int i = d.readShort(); i > 0; i--)
            Animation.read(d);
        assertEquals(-1, d.read());
        d = trickle("map.bin");
        // Each of the four tables holds a count byte and count+1 ints; the last int is taken as
        // the table's data size, which is skipped for all tables except the first. Then
        // m_pieceCount+1 offsets and the pieces follow, up to the end of the file.
        for (int t = 0; t < 4; t++) { // maps, tile sets and build sets are skipped, as Engine.loadLevel does
            int last = 0;
            for (int i = d.readByte() & 0xFF; i >= 0; i--)
                last = d.readInt();
            if (t > 0)
                d.skipBytes(last);
        }
        for (int i = 0; i <= Engine.m_pieceCount; i++)
            d.readInt();
        for (int i = 0; i < Engine.m_pieceCount; i++)
            ImagePiece.read(d);
        assertEquals(-1, d.read());
    }

    @Test
    public void anEmptiedMapCellIsLeftOutWhenTheMapIsDrawn() {
        // Command 14 sets cell (30, 16) on layer 0 to −1; redrawing a view over that cell must run
        // without an exception.
        Engine.runRoute(Engine.getActor(9), route(0, 0, 0, 14, 0, 30, 16, -1, N, 0)); // CELL: ground (30, 16) empty
        Engine.m_map.updateTileRange(400, 100, true); // a view over it
    }

    @Test
    public void rectanglesApartDoNotIntersect() {
        // The arrays are corner pairs (x1, y1, x2, y2); a hit writes the overlap into the first
        // array, so {30,30,60,60} with {0,0,40,40} becomes {30,30,40,40}.
        assertFalse(Util.intersectRect(new int[] {50, 0, 60, 10}, new int[] {0, 0, 40, 40})); // to the right
        assertFalse(Util.intersectRect(new int[] {0, 50, 10, 60}, new int[] {0, 0, 40, 40})); // below
        int[] r = {30, 30, 60, 60};
        assertTrue(Util.intersectRect(r, new int[] {0, 0, 40, 40}));
        assertArrayEquals(new int[] {30, 30, 40, 40}, r);
    }

    @Test
    public void anIdleEnemyRunsItsStartSequenceStepByStepWithItsRepeats() {
        Actor e = Engine.getActor(11);
        short[][][] seqs = MoveSequences.m_sequences;
        // Trace: the sequence plays path 0 once, then twice, giving 3 × 8 = 24 steps of 2 px, for
        // 48 px in all; m_params[17] then becomes −1.
        MoveSequences.m_sequences = new short[][][] {{{0, 1, 0}, {0, 2, 0}}}; // path 0 (8 frames of 2 to the right) once, then twice
        try {
            e.m_params[17] = 0;
            e.setMode((short) 0);
            int x = e.getX(), steps = 0;
            e.onState0();
            assertEquals(9, mode(e));
            for (; mode(e) == 9 && steps < 100; steps++)
                e.onState9();
            assertEquals(24, steps);
            assertEquals(x + 48, e.getX());
            assertEquals(-1, e.m_params[17]);
        } finally {
            MoveSequences.m_sequences = seqs;
        }
    }

    @Test
    public void anArenaActivatedAgainCountsItsTimeAfresh() {
        // With the player at (600, 520), onState0 starts the arena (mode 1). Fourteen ticks with
        // m_params[23] = 1 finish it and return it to mode 0. After it is started again, one tick
        // leaves it in mode 1, so its timer started afresh.
        Arena a = (Arena) Engine.getActor(16);
        a.m_params[21] = 0; // waits again when done
        a.m_params[22] = 4; // done after m_params[23] * 14 ticks
        a.m_params[23] = 1;
        place(player(), 600, 520);
        a.onState0();
        for (int i = 0; i < 14; i++)
            a.onState1();
        assertEquals(0, mode(a));
        a.onState0();
        a.onState1();
        assertEquals(1, mode(a));
        a.m_params[23] = 0; // done at once: the arena lets the player go
        a.onState1();
    }
}
