import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** The default-package game (CMIDlet, canvas Engine) in MicroEmulator's headless host, driven through its keys. */
class GameHost {
    // key codes as the device sends them (KeyState.keyToMask takes them negated)
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;
    /**
     * Milliseconds per frame, assumed by every sleep-based wait.
     */
    static final int FRAME = 70;
    static Engine canvas;

    static void start() {
        // A daemon thread, so the JVM can exit when the tests end. Records are kept in memory, so
        // no save survives a run.
        Thread t = new Thread(() -> Headless.main(new String[] {
                "--appclassloader", "system", "--rms", "memory", "CMIDlet"}));
        t.setDaemon(true);
        t.start();
        // Start-up gets 15 seconds to reach the main menu.
        waitFor("main menu", () -> CMIDlet.m_canvas != null && state() == 2, 15000);
        canvas = CMIDlet.m_canvas;
    }

    /** Engine's state: 1 start-up, 2 main menu, 3 loading, 4 game, 5 game over (private, no public sign). */
    static int state() {
        return ((Number) get(Engine.class, "m_state")).intValue();
    }

    static Object get(Class<?> c, String name) {
        try {
            // Static fields only: get(null) fails on instance fields.
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** GameUi's open screen: -1 none, 4 inventory, 5 options, 6 dialog, 7 GPS (private). */
    static int ui() {
        return (Integer) get(GameUi.class, "m_iUIID");
    }

    static void press(int code) {
        canvas.keyPressed(code);
    }

    static void release(int code) {
        canvas.keyReleased(code);
    }

    /** A short press: seen pressed for one frame, then released; the frame after is left free. */
    static void key(int code) {
        press(code);
        release(code);
        // m_keyHit returning to 0 shows the engine consumed the press; two more frames pass before
        // the next key.
        waitFor("the key's frame", () -> (Integer) get(Engine.class, "m_keyHit") == 0, 3000);
        frames(2);
    }

    static void keys(int... codes) {
        for (int c : codes)
            key(c);
    }

    static void hold(int code, int n) {
        press(code);
        frames(n);
        // One frame after the release, so the release is seen before the next input.
        release(code);
        frames(1);
    }

    /** Two taps within a few frames (KeyState's tap: a roll for a direction). */
    static void doubleTap(int code) {
        press(code);
        release(code);
        frames(2);
        press(code);
        // The second tap follows two frames later, without waiting for it to be handled.
        release(code);
    }

    static void frames(int n) {
        try {
            // An interruption just ends the sleep early.
            Thread.sleep(n * FRAME);
        } catch (InterruptedException e) {
        }
    }

    interface Cond {
        boolean ok() throws Exception;
    }

    static void waitFor(String what, Cond c, long ms) {
        long end = System.currentTimeMillis() + ms;
        try {
            // Polls every 20 ms. The timeout's AssertionError is not an Exception, so it passes
            // through; anything the condition throws is wrapped with the name of what was awaited.
            while (!c.ok()) {
                if (System.currentTimeMillis() > end)
                    fail("timed out waiting for " + what + (Engine.m_player == null ? "" : ", player mode "
                            + Engine.m_player.m_attrs[3] + " at " + Engine.m_player.m_attrs[8] + "," + Engine.m_player.m_attrs[9] + " flags "
                            + Engine.m_player.m_attrs[2] + " hp " + Engine.m_player.m_params[4] + " ui " + ui() + " busy " + Engine.m_trailerPlaying
                            + Engine.m_dialogOpen + Engine.m_playerDead + Engine.m_loadingOrSlot + Engine.m_worldPaused + " keys " + KeyState.liveKeys));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** Picks a main-menu entry with up/down and fire, the way a player does. */
    static void menu(String entry) {
        waitFor("main menu", () -> state() == 2, 5000);
        String[] it = (String[]) call("menuItems");
        int want = java.util.Arrays.asList(it).indexOf(entry);
        assertTrue(entry + " in the menu", want >= 0);
        // Only DOWN is pressed, at most once per entry, and the selection is then checked.
        for (int i = 0; i < it.length && sel() != want; i++)
            key(DOWN);
        assertEquals(want, sel());
        key(FIRE);
    }

    static int sel() {
        return (Integer) get(Engine.class, "m_menuSel");
    }

    static Object call(String name) {
        try {
            // Static no-argument methods only.
            java.lang.reflect.Method m = Engine.class.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** New game from the main menu, the way a player starts it. */
    static void newGame() {
        menu("Новая игра");
        waitFor("the level", () -> state() == 4 && Engine.m_player != null, 10000);
    }

    /** Closes the dialog lines as they come and waits until the intro has run to its end. */
    static void playIntro() {
        waitFor("the intro", () -> {
            if (ui() == 6 && (Boolean) get(GameUi.class, "m_bDialogWaiting"))
                key(FIRE);
            // The intro has ended when variable 10 is 1, no trailer or dialog is running and the
            // sergeant has left his route.
            return Engine.m_vars[10] == 1 && !Engine.m_trailerPlaying && !Engine.m_dialogOpen && sergeant().m_routeIndex < 0;
        }, 60000);
    }

    /** Starts the game, begins a new one and plays its intro. */
    static void startPlaying() {
        start();
        newGame();
        playIntro();
    }

    static int mode(Actor a) {
        return a.m_attrs[3];
    }

    static Actor sergeant() {
        return Engine.getActor(1);
    }

    static Hero player() {
        return Engine.m_player;
    }

    static int px() {
        return player().m_attrs[8];
    }

    static int py() {
        return player().m_attrs[9];
    }

    /** Places an actor (test set-up in place of a long walk). */
    static void place(Actor a, int x, int y) {
        a.setPosition((short) x, (short) y);
    }

    /** Paints one frame into an off-screen image (the headless host shows nothing), the loop held meanwhile. */
    static void paint() {
        // Hiding holds the game loop so paint runs on its own; showNotify in finally restarts the
        // loop even if paint throws.
        canvas.hideNotify();
        frames(2);
        try {
            canvas.paint(Image.createImage(240, 320).getGraphics());
        } finally {
            canvas.showNotify();
        }
    }
}
