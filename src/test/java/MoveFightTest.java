/*
 * Moves the player with simulated key presses and checks the results in game state: walking,
 * rolling, the camera and its zone, the knife, aiming and firing the M4 and the pistol, reloading,
 * and bullets hitting walls. The tests run in name order and share one game, started once, so each
 * test begins from what the earlier ones left behind. For example, d cycles the weapon 0→1→2 and
 * back to 0 with '#', e's single '#' then selects the pistol (1), and f relies on that pistol.
 * Actors are placed with place rather than walked there.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Walking, rolling, the camera, the three weapons and their bullets, enemies fighting, dying and respawning. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MoveFightTest extends GameHost {
    /**
     * Actor indices passed to Engine.getActor: 11 is the enemy knifed in test c, 12 is moved away
     * in StartMenuTest, and 10 is the camera-zone actor whose mode and rectangle are checked.
     * StartMenuTest reads these constants too.
     */
    static final int E0 = 11, GUNNER = 12, CAMZONE = 10;

    @BeforeClass
    public static void startUp() {
        // The intro is played to its end before any test, so the scripted sequence is finished
        // when key presses start reaching the player.
        startPlaying();
    }

    @Test
    public void a_walksFourWaysTurnsToTheDiagonalsAndRolls() {
        // The player is placed in an open spot first; each 5-frame hold must move it at least 15
        // px along its axis.
        place(player(), 300, 100);
        int x = px(), y = py();
        hold(RIGHT, 5);
        assertTrue(px() >= x + 15);
        // m_attrs[15] is the facing; moving right leaves it at 1.
        assertEquals(1, player().m_attrs[15]);
        x = px();
        hold(DOWN, 5);
        assertTrue(py() >= y + 15);
        y = py();
        hold(LEFT, 5);
        assertTrue(px() <= x - 15);
        hold(UP, 5);
        assertTrue(py() <= y - 15);
        waitFor("standing", () -> mode(player()) == 0, 1000);
        // The digit keys are sent as their character codes ('1' is 49, and so on); each is paired
        // with the facing value (4 to 7) it must produce.
        int[][] diag = {{'1', 4}, {'3', 5}, {'7', 6}, {'9', 7}};
        for (int[] d : diag) {
            key(d[0]);
            assertEquals(d[1], player().m_attrs[15]);
        }
        x = px();
        // Two taps two frames apart start a roll (mode 12); after the roll ends, the player must
        // be at least 40 px further right.
        doubleTap(RIGHT);
        waitFor("a roll", () -> mode(player()) == 12, 1000);
        waitFor("the roll's end", () -> mode(player()) == 0, 2000);
        assertTrue("rolled " + (px() - x), px() - x >= 40);
    }

    @Test
    public void b_cameraFollowsThePlayerAndStaysInsideACameraZone() {
        place(player(), 300, 150);
        // The screen is 240 wide, so a view X plus 120 equal to the player's x means the camera is
        // centred on it, within 5 px.
        waitFor("the camera", () -> Math.abs(Camera.getViewX() + 120 - px()) < 5, 3000);
        int cx = Camera.getViewX();
        hold(RIGHT, 10);
        assertTrue(Camera.getViewX() > cx);
        // the zone (16,288)-(400,624) is larger than the screen: the view stays inside it on both axes
        place(player(), 100, 600);
        // m_vars[19] turns 1 when the player enters the zone, and m_vars[20] when it leaves; the
        // zone actor itself switches to mode 1.
        waitFor("the zone", () -> Engine.m_vars[19] == 1, 2000);
        assertEquals(1, Engine.getActor(CAMZONE).m_attrs[3]);
        // Clamped to the zone with a 240×320 screen: bottom left gives x = 16 and y = 624 − 320 =
        // 304; top right gives x = 400 − 240 = 160 and y = 288.
        waitFor("the view at the zone's bottom left", () -> Camera.getViewX() == 16 && Camera.getViewY() == 304, 3000);
        place(player(), 330, 300);
        waitFor("the view at the zone's top right", () -> Camera.getViewX() == 160 && Camera.getViewY() == 288, 3000);
        place(player(), 300, 200);
        waitFor("leaving the zone", () -> Engine.m_vars[20] == 1, 2000);
        // A view top more than 40 px above the zone's top edge shows the camera follows the player
        // freely again.
        waitFor("the view on the player", () -> Camera.getViewY() < 288 - 40, 3000);
    }

    @Test
    public void c_knifeWoundsAndKillsAnEnemyThatFightsBackAndRespawnsInItsZone() {
        Actor e = Engine.getActor(E0);
        place(player(), 200, 200); // above the camera zone
        player().setDirection((short) 0);
        place(e, 176, 200);
        // Modes 12 and 5 are both taken as the enemy pursuing or attacking the player.
        waitFor("the enemy hunting the player", () -> mode(e) == 12 || mode(e) == 5, 3000);
        // Up to 40 stabs. The enemy is put back at 176 after each one so that hits do not move it
        // out of knife reach; flags 128 or 256 mark it dead.
        for (int i = 0; i < 40 && !e.hasFlag(128) && !e.hasFlag(256); i++) {
            player().setDirection((short) 0);
            key(FIRE);
            place(e, 176, 200);
        }
        assertTrue("the enemy died", e.hasFlag(128) || e.hasFlag(256) || mode(e) == 13);
        // Mode 13 is the respawn wait, during which flag 16 is clear. Once the enemy respawns,
        // flag 16 is set again and its health (m_params[4]) is back to 60.
        waitFor("the respawn wait", () -> mode(e) == 13, 3000);
        assertFalse(e.hasFlag(16));
        waitFor("the respawn", () -> mode(e) != 13, 8000);
        assertTrue(e.hasFlag(16));
        assertEquals(60, e.m_params[4]);
        // The respawn point must lie inside the camera-zone actor's rectangle.
        short[] z = Engine.getActor(CAMZONE).getZoneRect();
        assertTrue(Util.isInsideRect(e.getX(), e.getY(), z[0], z[1], z[2], z[3]));
    }

    /** Back to standing (a direction key ends aiming), then placed at (x, y) facing d. */
    static void stand(int x, int y, int d) {
        // Pressing DOWN while the player is not idle ends aiming or any other pose; the condition
        // is polled until mode 0.
        waitFor("the player idle", () -> {
            if (mode(player()) != 0)
                key(DOWN);
            return mode(player()) == 0;
        }, 3000);
        place(player(), x, y);
        player().setDirection((short) d);
    }

    /** Aims (fire in the standing pose), then shoots once the aim is steady. */
    static void aimedShot() {
        // FIRE from the standing pose enters aim mode 13; the shot is fired only once m_aimWobble
        // has fallen to 0.
        waitFor("aim mode", () -> {
            if (mode(player()) == 0)
                key(FIRE);
            return mode(player()) == 13;
        }, 3000);
        waitFor("a steady aim", () -> Hero.m_aimWobble == 0, 2000);
        key(FIRE);
    }

    @Test
    public void d_m4AimsStarChangesTheTargetBurstsAndHashHolsters() {
        // Gives item 15 and 30 rounds of ammo type 2, so the second '#' reaches weapon 2.
        Hero.addItem(1, 15, 1); // the M4, as the arena gives it
        player().addAmmo(2, 30);
        stand(100, 60, 1);
        key('#');
        key('#');
        assertEquals(2, Hero.m_weapon);
        Actor e1 = Engine.getActor(14), e2 = Engine.getActor(15);
        // Actors 11 to 13 go to x 740, y 250 to 290, so only e1 and e2 can be aimed at.
        for (int i = E0; i <= 13; i++)
            place(Engine.getActor(i), 740, 30 + 20 * i); // the others out of sight
        e1.setFlag(24); // shown (as a script's show does): they wait for their arena and do not fight back
        e2.setFlag(24);
        place(e1, 200, 50);
        place(e2, 200, 90);
        frames(2);
        key(FIRE);
        waitFor("aim mode", () -> mode(player()) == 13 && player().m_aimTarget != null, 2000);
        Actor first = player().m_aimTarget;
        assertTrue("target " + first.m_attrs[1], first == e1 || first == e2);
        // '*' swaps the target to the other of the two enemies.
        key('*');
        frames(2);
        assertSame(first == e1 ? e2 : e1, player().m_aimTarget);
        int ammo = player().getAmmo(2);
        // Holding FIRE for 8 frames must spend at least 3 rounds.
        hold(FIRE, 8);
        assertTrue("a burst", player().getAmmo(2) <= ammo - 3);
        waitFor("the target hit", () -> player().m_aimTarget == null || player().m_aimTarget.m_params[4] < 70, 2000);
        key('#');
        assertEquals(0, Hero.m_weapon);
    }

    @Test
    public void e_pistolAimsAtTheNearestEnemyAndAnAimedShotKillsIt() {
        Actor e2 = Engine.getActor(15);
        // Health is reset to 70 so that "below 70" is a known sign of a hit.
        e2.m_params[4] = 70;
        stand(100, 60, 1);
        place(e2, 200, 60);
        key('#');
        assertEquals(1, Hero.m_weapon);
        key(FIRE);
        waitFor("aim mode", () -> mode(player()) == 13, 1000);
        assertSame(e2, player().m_aimTarget);
        assertEquals(1, player().m_attrs[15]);
        int ammo = player().getAmmo(1);
        aimedShot();
        waitFor("the enemy hit", () -> e2.m_params[4] < 70, 2000);
        assertEquals(ammo - 1, player().getAmmo(1));
    }

    @Test
    public void f_pistolReloadsFromAClipWhenTheMagazineRunsOut() {
        stand(100, 60, 1);
        // Sets the magazine to exactly one round: with 4 rounds left this adds −3.
        player().addAmmo(1, 1 - player().getAmmo(1)); // the last round
        Hero.addItem(1, 1, 20); // one more stack of clips (a stack holds 20)
        int clips = StartMenuTest.count(1);
        aimedShot();
        waitFor("reloading", () -> mode(player()) == 16, 2000);
        waitFor("aim again", () -> mode(player()) == 13, 3000);
        // The reload (mode 16) fills the magazine to 10 and takes one clip from the counted total.
        assertEquals(10, player().getAmmo(1));
        assertEquals(clips - 1, StartMenuTest.count(1));
    }

    @Test
    public void g_bulletsStopAtWalls() throws Exception {
        place(Engine.getActor(14), 700, 600); // no target in sight
        place(Engine.getActor(15), 700, 600);
        // Facing 0 is left, as test c's setup shows, so the shot runs towards the border wall.
        stand(60, 200, 0); // the border wall at x < 16
        aimedShot();
        assertNull(player().m_aimTarget);
        waitFor("a wall hit", () -> wallHit() > 0, 2000);
        // The bullet stops at x ≥ 16, at the wall's edge rather than inside it.
        assertTrue(wallHit() >= 16);
    }

    /** x of a bullet stopped by the map (Bullet mode 0), or -1. */
    static int wallHit() throws Exception {
        // Reads the private static bullet pool and returns getValue(-1) of the first bullet whose
        // getValue(0) is 2 and whose private mode is 0.
        Bullet[] pool = (Bullet[]) get(Bullet.class, "pool");
        java.lang.reflect.Field mode = Bullet.class.getDeclaredField("mode");
        mode.setAccessible(true);
        for (Bullet b : pool)
            if (b.getValue(0) == 2 && (Byte) mode.get(b) == 0)
                return b.getValue(-1);
        return -1;
    }
}
