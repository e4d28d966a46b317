/*
 * Plays one game session in name order: the first menu, a new game with its scripted intro, the
 * options panel, saving by going back to the menu, loading with Continue, and exiting. Each test
 * starts from what the previous one left: b's checkpoint save makes Continue appear, and d ends in
 * the level so e can open the options again. count sums the counts of all inventory stacks with a
 * given id and is also used by the other tests.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, main menu, New game with its scripted intro, options, save and Continue, Exit: one game start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartMenuTest extends GameHost {
    @BeforeClass
    public static void startUp() {
        start();
    }

    @Test
    public void a_startShowsTheMainMenuWithoutContinue() {
        assertEquals(2, state());
        // With no save there are only two entries; DOWN goes from 0 to 1, then wraps back to 0.
        assertArrayEquals(new String[] {"Новая игра", "Выход"}, (String[]) call("menuItems"));
        key(DOWN);
        assertEquals(1, sel());
        key(DOWN);
        assertEquals(0, sel()); // wraps
        // The menu is drawn off-screen to exercise its painting.
        paint();
    }

    @Test
    public void b_newGameLoadsTheLevelAndPlaysTheIntroDialogWalkPanAndCutScene() {
        newGame();
        assertEquals(17, Engine.m_actors.length);
        assertTrue(Engine.m_vars.length >= 57);
        assertEquals(0, Hero.m_weapon); // knife
        // the sergeant's script: two dialog lines with the player's input off
        waitFor("the first line", () -> ui() == 6 && Engine.m_dialogOpen, 3000);
        assertEquals("Стой! Дальше опасно.", Engine.m_dialogText);
        frames(2);
        // Flag 0x2000 is checked after two frames, while the first line is shown, and is clear
        // again once the intro ends.
        assertTrue(player().hasFlag(0x2000));
        assertEquals(0, sergeant().m_iconId);
        paint();
        List<String> lines = new ArrayList<>();
        int[] panX = {0};
        boolean[] scene = {false};
        // Each distinct line is recorded once and closed with FIRE. Along the way the largest view
        // X is kept as a sign of the pan, and whether a cut-scene ran is recorded.
        waitFor("the intro", () -> {
            if (ui() == 6 && (Boolean) get(GameUi.class, "m_bDialogWaiting")) {
                if (!lines.contains(Engine.m_dialogText))
                    lines.add(Engine.m_dialogText);
                key(FIRE);
            }
            panX[0] = Math.max(panX[0], Camera.getViewX());
            scene[0] |= Engine.m_trailerPlaying;
            return Engine.m_vars[10] == 1 && !Engine.m_trailerPlaying && !Engine.m_dialogOpen && sergeant().m_routeIndex < 0;
        }, 40000);
        assertEquals(java.util.Arrays.asList("Стой! Дальше опасно.", "Держи пистолет и патроны."), lines);
        assertEquals(-1, ui());
        frames(2);
        assertFalse(player().hasFlag(0x2000));
        // given: the pistol (unlocks weapon 1), rounds (a full magazine of 10) and two clips
        assertEquals(10, player().getAmmo(1));
        // count(1) adds up the clip stacks; count(14) is the pistol.
        assertEquals(2, count(1));
        assertEquals(1, count(14));
        // walked the player to (128, 144), panned the camera towards (600, 500), back to the player
        assertEquals(128, px());
        assertEquals(144, py());
        assertTrue("pan " + panX[0], panX[0] > 300);
        assertSame(player(), Camera.getFocus());
        // cut-scene: the sergeant walks off right and vanishes
        assertTrue(scene[0]);
        assertEquals(336, sergeant().getX());
        assertFalse("the sergeant stays hidden after the cut-scene", sergeant().hasFlag(16));
        // checkpoint: a save exists
        assertTrue((Boolean) get(Engine.class, "m_hasSave"));
    }

    static int count(int id) {
        int n = 0;
        for (InventoryItem a : Hero.m_inventory)
            if (a != null && a.getId() == id)
                n += a.getCount();
        return n;
    }

    @Test
    public void c_optionsPauseTheWorldToggleSoundShowHelpAndContinue() {
        key(LSOFT);
        assertEquals(5, ui());
        assertTrue(Engine.m_worldPaused);
        int x = px();
        press(RIGHT);
        frames(4);
        release(RIGHT);
        // RIGHT held for 4 frames under the options panel must leave the player where it was.
        assertEquals("the world stands under the options", x, px());
        frames(15); // the panel slides in
        // Entry 1 toggles sound and entry 2 shows help. UP twice returns to entry 0, which closes
        // the panel.
        keys(DOWN, FIRE);
        assertFalse(SoundPlayer.isEnabled());
        assertEquals("Звук Выкл.", ((String[]) get(GameUi.class, "m_optionNames"))[1]);
        key(FIRE);
        assertTrue(SoundPlayer.isEnabled());
        assertEquals("Звук Вкл.", ((String[]) get(GameUi.class, "m_optionNames"))[1]);
        keys(DOWN, FIRE);
        assertTrue((Boolean) get(GameUi.class, "m_bShowHelp"));
        paint();
        key(FIRE);
        assertFalse((Boolean) get(GameUi.class, "m_bShowHelp"));
        keys(UP, UP, FIRE);
        waitFor("the game again", () -> ui() == -1 && !Engine.m_worldPaused, 3000);
        hold(RIGHT, 4);
        assertTrue(px() > x);
    }

    @Test
    public void d_backToMenuSavesAndContinueBringsBackTheSameState() {
        // The plate at (336, 210) opens a passage, and the changes below are all made before
        // saving, so each can be checked after Continue.
        place(player(), 336, 210); // the plate opens the passage in block B
        WorldTest.dialogClosed();
        Actor e = Engine.getActor(MoveFightTest.E0);
        place(e, 300, 250);
        e.die(null, null); // killed: it waits to respawn in its zone
        waitFor("the respawn wait", () -> mode(e) == 13, 3000);
        Engine.getActor(15).m_params[4] = 33; // the Grabber, hurt
        place(Engine.getActor(MoveFightTest.GUNNER), 400, 600); // out of sight: a shot before the save would move the player
        place(player(), 300, 150);
        // 10 − 7 = 3 rounds.
        player().addAmmo(1, -7); // 3 rounds left
        Engine.m_vars[40] = 5;
        frames(3);
        key(LSOFT);
        frames(15);
        // The fourth options entry leaves for the main menu and saves, which adds the Continue
        // entry.
        keys(DOWN, DOWN, DOWN, FIRE);
        waitFor("the main menu", () -> state() == 2, 3000);
        assertArrayEquals(new String[] {"Новая игра", "Продолжить", "Выход"}, (String[]) call("menuItems"));
        // The first inventory slot is cleared after the save; Continue must bring it back, as
        // count(14) and count(1) show below.
        Hero.m_inventory[0] = null;
        menu("Продолжить");
        waitFor("the level", () -> state() == 4, 5000);
        assertEquals(300, px());
        assertEquals(150, py());
        assertEquals(3, player().getAmmo(1));
        assertEquals(5, Engine.m_vars[40]);
        assertEquals(1, Engine.m_vars[10]);
        assertEquals(1, count(14));
        assertEquals(2, count(1));
        assertEquals(336, sergeant().getX());
        Actor e2 = Engine.getActor(MoveFightTest.E0); // Continue built the actors anew
        assertEquals("still waiting to respawn", 13, mode(e2));
        assertEquals(33, Engine.getActor(15).m_params[4]);
        // Pixel (488, 264) is the centre of cell (30, 16); terrain type 0 there, and in the cell
        // to its right, shows the opened passage was restored.
        assertEquals("the opened passage", 0, Engine.m_map.getTerrainType(30 * 16 + 8, 16 * 16 + 8));
        assertEquals(0, Engine.m_map.getTerrainType(31 * 16 + 8, 16 * 16 + 8));
        frames(10);
        assertEquals("the intro does not play again", -1, ui());
        // After Continue the enemy still respawns, inside its camera zone.
        waitFor("the respawn", () -> mode(e2) != 13 && e2.hasFlag(16), 8000);
        short[] z = Engine.getActor(MoveFightTest.CAMZONE).getZoneRect();
        assertTrue(Util.isInsideRect(e2.getX(), e2.getY(), z[0], z[1], z[2], z[3]));
    }

    @Test
    public void e_exitEndsTheMidlet() {
        key(LSOFT);
        frames(15);
        keys(DOWN, DOWN, DOWN, FIRE);
        waitFor("the main menu", () -> state() == 2, 3000);
        menu("Выход");
        // The midlet's canvas becomes null when the midlet ends.
        waitFor("the end", () -> CMIDlet.m_canvas == null, 3000);
    }
}
