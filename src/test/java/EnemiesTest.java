/*
 * JUnit tests that drive the running game through GameHost helpers and check enemy behaviour.
 * Tests run in name order and share one game, started once in startUp, so each test inherits the
 * positions, modes and flags left by the one before. For example, the Teleporter is moved out of
 * the way in b and c so it stays out of later fights. Each step waits, with a timeout, for a mode,
 * flag or engine variable to change.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Enemies: chasing and attacking, the arena that wakes its enemies and locks the player until they die, the Grabber's grab, the Teleporter. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnemiesTest extends GameHost {
    /**
     * Actor indexes passed to Engine.getActor.
     */
    static final int E0 = 11, TELEPORTER = 13, E1 = 14, GRABBER = 15, ARENA = 16;

    @BeforeClass
    public static void startUp() {
        startPlaying();
    }

    @Test
    public void a_enemyChasesAndHurtsThePlayer() {
        Actor e = Engine.getActor(E0);
        place(player(), 330, 50);
        place(e, 260, 50);
        e.setDirection((short) 1);
        int hp = player().m_params[4];
        // The enemy starts at x 260 facing the player at 330, so by the time it reaches the attack
        // mode (5) after chasing (12), its x must have grown.
        waitFor("the chase", () -> mode(e) == 12, 3000);
        int x = e.getX();
        waitFor("the attack", () -> mode(e) == 5, 4000);
        assertTrue(e.getX() > x);
        waitFor("the player hurt", () -> player().m_params[4] < hp, 4000);
    }

    @Test
    public void b_aiSpinsHidesAndJumpsToThePlayer() {
        Actor a = Engine.getActor(TELEPORTER);
        place(Engine.getActor(E0), 700, 600);
        place(player(), 560, 200);
        place(a, 640, 272);
        // Follows the Teleporter's cycle: spin 14, then hidden 16 with flag 16 cleared, then jump
        // 15 with the flag set again.
        waitFor("the spin", () -> mode(a) == 14 || mode(a) == 16, 6000);
        waitFor("hidden", () -> mode(a) == 16 && !a.hasFlag(16), 3000);
        waitFor("the jump", () -> mode(a) == 15, 5000);
        assertTrue(a.hasFlag(16));
        // Arrival is 16 pixels off the player along one axis, so the summed x and y distance is at
        // most 16.
        assertTrue(Math.abs(a.getX() - px()) + Math.abs(a.getY() - py()) <= 16);
        place(a, 700, 150); // out of the way
    }

    @Test
    public void c_arenaLocksThePlayerWakesItsEnemiesAndAmGrabsUntilFireIsMashed() {
        Actor e1 = Engine.getActor(E1), grabber = Engine.getActor(GRABBER), arena = Engine.getActor(ARENA);
        assertFalse(e1.hasFlag(16));
        assertEquals(10, mode(e1));
        place(Engine.getActor(TELEPORTER), 100, 60);
        place(player(), 600, 520);
        // Engine variable 16 reaching 2 is taken as the lock once the player stands inside the
        // arena.
        waitFor("the lock", () -> Engine.m_vars[16] == 2, 2000);
        assertEquals(1, mode(arena));
        waitFor("the enemies awake", () -> e1.hasFlag(16) && grabber.hasFlag(16) && mode(e1) != 10, 3000);
        // the locked player cannot walk out of the arena's box
        place(player(), 480, 520);
        // Holding left from x 480 must not carry the locked player below x 464.
        hold(LEFT, 8);
        assertTrue(px() >= 464);
        // the Grabber grabs (chance 30 per try): mash fire to escape
        e1.setPosition((short) 740, (short) 610);
        place(player(), 600, 520);
        place(grabber, 625, 520);
        player().setFlag(0x1000); // unhurt (Hero.hitByMelee) while waiting for the 30% chance: a hurt player cannot be grabbed
        // Each poll keeps e1 parked away and moves an idle Grabber (mode 0 or 1) to 24 pixels
        // right of the player; player mode 18 is the grab.
        waitFor("the grab", () -> {
            e1.setPosition((short) 740, (short) 610);
            if (mode(grabber) == 0 || mode(grabber) == 1)
                place(grabber, px() + 24, py());
            return mode(player()) == 18;
        }, 25000);
        player().clearFlag(0x1000);
        // Five fire presses are the mash that must end mode 18 within two seconds.
        for (int i = 0; i < 5; i++)
            key(FIRE);
        waitFor("the escape", () -> mode(player()) != 18, 2000);
    }

    @Test
    public void d_arenaReleasesThePlayerWhenItsEnemiesAreDeadAndGivesTheM4() {
        Actor e1 = Engine.getActor(E1), grabber = Engine.getActor(GRABBER);
        MoveFightTest.stand(600, 520, 1);
        // The '#' key is expected to leave Hero.m_weapon at 1, the weapon the loop below fires.
        key('#');
        assertEquals(1, Hero.m_weapon);
        for (Actor e : new Actor[] {e1, grabber})
            waitFor("the enemy's death", () -> {
                player().m_params[4] = 100; // kept alive: the arena's job is under test
                player().addAmmo(1, 10);
                int m = mode(player());
                // An enemy without flag 128 or 256 is brought back in front of the player unless
                // the player is grabbed; flag 256 ends the wait.
                if (!e.hasFlag(128) && !e.hasFlag(256) && m != 18)
                    place(e, 660, 520);
                // Fire is pressed while grabbed, while idle, or in mode 13 once the aim wobble is
                // zero.
                if (m == 18 || m == 0 || m == 13 && Hero.m_aimWobble == 0)
                    key(FIRE); // mash free, aim, shoot
                return e.hasFlag(256);
            }, 20000);
        // After both deaths, variable 17 at 2 with an open dialog marks the release.
        waitFor("the release", () -> Engine.m_vars[17] == 2 && Engine.m_dialogOpen, 5000);
        assertEquals("Арена открыта!", Engine.m_dialogText);
        waitFor("a dialog", () -> ui() == 6 && (Boolean) get(GameUi.class, "m_bDialogWaiting"), 4000);
        key(FIRE);
        // Confirming the dialog must make StartMenuTest.count(15) reach 1.
        waitFor("the M4", () -> StartMenuTest.count(15) == 1, 3000);
        place(player(), 300, 520);
        frames(4);
        // The player stays at x 300 after four frames, so the arena no longer holds the player
        // inside its box.
        assertEquals(300, px());
    }
}
