/*
 * Drives the level's devices through tests that run in name order after a single startPlaying, so
 * each test starts from where the previous one left the player, the inventory and the script
 * variables. Each step places the player, presses keys and waits with a time limit on engine
 * fields. The steps cover the crate, the plate, the critter, a pick-up and the inventory, the GPS
 * map and the slot machine. The last test ends the game and returns to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The level's devices (crate, plate, critter, slot machine, pick-ups), inventory, GPS map, death and game over. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest extends GameHost {
    /**
     * Actor ids passed to Engine.getActor.
     */
    static final int CRATE = 2, CRITTER = 4, SLOT = 5;

    @BeforeClass
    public static void startUp() {
        startPlaying();
    }

    /**
     * Waits for ui() to report 6 with GameUi's m_bDialogWaiting set, confirms with FIRE, then
     * waits for both ui() -1 and Engine.m_dialogOpen false; callers use it after any step that
     * opens a script line, so that later keys reach the game and not the dialog.
     */
    static void dialogClosed() {
        waitFor("a dialog", () -> ui() == 6 && (Boolean) get(GameUi.class, "m_bDialogWaiting"), 4000);
        key(FIRE);
        waitFor("the dialog closed", () -> ui() == -1 && !Engine.m_dialogOpen, 3000);
    }

    @Test
    public void a_crateIsPushedPulledAndClimbed() {
        Actor c = Engine.getActor(CRATE);
        place(player(), 214, 208);
        // The facing is set and two frames run before FIRE, so the grab is tried towards the
        // crate.
        player().setDirection((short) 1);
        frames(2);
        key(FIRE);
        waitFor("the grab", () -> mode(player()) == 14, 1000);
        int x = c.getX();
        hold(RIGHT, 6);
        // The crate must move more than 5 units each way, so a one-unit nudge fails the check.
        assertTrue("pushed " + (c.getX() - x), c.getX() > x + 5);
        x = c.getX();
        hold(LEFT, 6);
        assertTrue("pulled " + (x - c.getX()), c.getX() < x - 5);
        key(FIRE);
        waitFor("let go", () -> mode(player()) == 0, 1000);
        // The player's m_attrs[4] before the climb: a larger value afterwards is taken as standing
        // on the crate, and the same value again as back down.
        int z = player().m_attrs[4];
        hold(RIGHT, 6);
        waitFor("on the crate", () -> player().m_attrs[4] > z, 2000);
        waitFor("standing", () -> mode(player()) == 0, 2000);
        // RIGHT is pressed on every poll, so the player keeps walking until it drops off the far
        // side.
        waitFor("down again", () -> {
            key(RIGHT);
            return player().m_attrs[4] == z;
        }, 4000);
    }

    @Test
    public void b_pressurePlateSetsItsVariableAndRunsItsScript() {
        assertEquals(0, Engine.m_vars[12]);
        place(player(), 336, 210);
        // Stepping on the plate sets variable 13 to 1 and opens the script's line; variable 12
        // then reads 2 where it read 0 before.
        waitFor("the plate", () -> Engine.m_vars[13] == 1 && Engine.m_dialogOpen, 2000);
        assertEquals(2, Engine.m_vars[12]);
        assertEquals("Проход открыт!", Engine.m_dialogText);
        dialogClosed();
        // The cell's centre in pixels is 30*16+8 = 488, 16*16+8 = 264; terrain type 0 there means
        // the door cell has been cleared.
        assertEquals("the door cell", 0, Engine.m_map.getTerrainType(30 * 16 + 8, 16 * 16 + 8));
    }

    @Test
    public void c_critterFliesOffWhenAttackedNearbyAndComesBack() {
        Actor c = Engine.getActor(CRITTER);
        place(player(), 410, 144);
        player().setDirection((short) 1);
        frames(2);
        key(FIRE);
        // Passes as soon as the critter loses flag 16 or leaves (432, 144); the next wait needs
        // the flag gone.
        waitFor("the critter flying off", () -> !c.hasFlag(16) || c.getX() != 432 || c.getY() != 144, 3000);
        waitFor("the critter gone", () -> !c.hasFlag(16), 6000);
        // Moving the player far away lets the critter return to exactly its start with flag 16 set
        // again.
        place(player(), 100, 560);
        waitFor("the critter back", () -> c.hasFlag(16) && c.getX() == 432 && c.getY() == 144, 8000);
    }

    @Test
    public void d_pickUpThenInventoryUsesInspectsThrowsAwayAndRefuses() {
        place(player(), 272, 320); // the medkit
        waitFor("the pick-up", () -> StartMenuTest.count(0) == 2 && StartMenuTest.count(3) == 1
                && Engine.getActor(8).hasFlag(256), 3000); // given, and the medkit gone
        // Health is set to 20 so the medkit's effect shows: the wait below needs more than 40.
        player().m_params[4] = 20;
        key(RSOFT);
        // RSOFT opens the inventory, seen as ui() 4 with the world paused.
        assertEquals(4, ui());
        assertTrue(Engine.m_worldPaused);
        frames(10);
        select(0); // medkit
        keys(FIRE); // use
        waitFor("healed", () -> player().m_params[4] > 40, 2000);
        assertEquals(1, StartMenuTest.count(0));
        frames(5);
        select(14); // pistol: no use, no throw
        keys(FIRE);
        assertEquals(1, StartMenuTest.count(14));
        // Two rows down in the popup and then FIRE still leaves the pistol's count at 1.
        keys(DOWN, DOWN, FIRE);
        assertEquals(1, StartMenuTest.count(14));
        keys(UP, FIRE); // inspect
        assertTrue((Boolean) get(GameUi.class, "m_bInfoShowed"));
        paint();
        key(FIRE);
        key(RSOFT);
        frames(5);
        select(1); // the clips: thrown away, the whole stack
        keys(DOWN, DOWN, FIRE);
        assertEquals(0, StartMenuTest.count(1));
        frames(5);
        key(RSOFT);
        waitFor("the game", () -> ui() == -1 && !Engine.m_worldPaused, 3000);
    }

    /** Moves the inventory grid (3 columns) onto the first item with that id and opens its popup. */
    static void select(int id) {
        // i counts only non-null slots before the first match, so empty slots do not shift the
        // grid position; with no match, i ends as the number of filled slots.
        int i = 0;
        for (InventoryItem a : Hero.m_inventory)
            if (a != null) {
                if (a.getId() == id)
                    break;
                i++;
            }
        // Nine UPs and three LEFTs put the cursor at the top left. Then, with 3 columns, i = 4
        // gives one DOWN and one RIGHT.
        for (int k = 0; k < 9; k++)
            key(UP);
        for (int k = 0; k < 3; k++)
            key(LEFT);
        for (int k = 0; k < i / 3; k++)
            key(DOWN);
        for (int k = 0; k < i % 3; k++)
            key(RIGHT);
        key(FIRE);
        assertTrue((Boolean) get(GameUi.class, "m_bPopupShowed"));
        frames(6);
    }

    @Test
    public void e_gpsMapOpensOnZeroOnlyOnceFound() {
        // Before the GPS is found, '0' leaves ui() at -1.
        key('0');
        assertEquals(-1, ui());
        // The dialog at (704, 100) sets variable 56 to 1; only after that does '0' open ui 7, with
        // the world not paused.
        place(player(), 704, 100);
        dialogClosed();
        assertEquals(1, Engine.m_vars[56]);
        key('0');
        assertEquals(7, ui());
        assertFalse(Engine.m_worldPaused);
        paint();
        key(RSOFT);
        assertEquals(-1, ui());
    }

    @Test
    public void f_slotMachineIsPlayedAndItsResultSet() {
        place(player(), 528, 128);
        player().setDirection((short) 2);
        frames(2);
        key(FIRE);
        dialogClosed();
        // Engine's m_slot is read reflectively and is non-null while the mini-game runs, together
        // with Engine.m_loadingOrSlot.
        waitFor("the mini-game", () -> get(Engine.class, "m_slot") != null, 2000);
        assertTrue(Engine.m_loadingOrSlot);
        paint();
        key(FIRE); // any key starts the reels
        frames(10);
        keys(LEFT, FIRE, RIGHT);
        waitFor("the result", () -> Engine.m_vars[14] > 0, 8000);
        // A result of 2 is taken as a win; it decides which line the script shows and whether one
        // more medkit is given.
        boolean win = Engine.m_vars[14] == 2;
        int kits = StartMenuTest.count(0);
        waitFor("back to the level", () -> get(Engine.class, "m_slot") == null && !Engine.m_loadingOrSlot, 4000);
        waitFor("the script's end", () -> Engine.m_vars[15] == 1, 2000);
        waitFor("the result's line", () -> Engine.m_dialogOpen, 2000); // the cabinet's second or third route
        assertEquals(win ? "Ты выиграл!" : "Не повезло.", Engine.m_dialogText);
        dialogClosed();
        // After the result line the script has moved variable 14 on to 3.
        assertEquals(3, Engine.m_vars[14]);
        assertEquals(win ? kits + 1 : kits, StartMenuTest.count(0));
    }

    @Test
    public void g_deathEndsInGameOverAndTheMainMenu() {
        Actor e = Engine.getActor(11);
        // With health at 1 and actor 11 placed 24 units left of the player, death follows quickly.
        // State 5 is then awaited, and FIRE after 22 frames leads to state 2.
        player().m_params[4] = 1;
        place(player(), 200, 520);
        place(e, 176, 520);
        waitFor("the player's death", () -> Engine.m_playerDead, 10000);
        waitFor("game over", () -> state() == 5, 6000);
        paint();
        frames(22);
        key(FIRE);
        waitFor("the main menu", () -> state() == 2, 2000);
    }
}
