package com.jalderia.nokiacolor;

import com.jalderia.dm2.nokiacolor.DiamondMine2;
import com.jalderia.dm2.nokiacolor.DiamondMine2Canvas;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Diamond Mine 2 in MicroEmulator's headless host, driven as a player drives it. */
class Host {
    /**
     * Key codes are MIDP's KEY_NUM2, 8, 4 and 6. T is the tile size in pixels, so tile (5, 3) is
     * position (60, 36).
     */
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, MENU_KEY = -7, T = 12;
    static final String LEVEL0 = "DRRRRRRR", LEVEL11 = "RRDRRRR"; // the ways through the two levels
    static BSMenu menu;
    static DiamondMine2Canvas canvas;

    /**
     * Runs the headless emulator on its own thread so the test thread can drive it. The daemon
     * flag lets the JVM exit when the tests end. "--rms memory" keeps record stores in memory, not
     * on disk.
     */
    static void start() throws Exception {
        Thread t = new Thread(() -> Headless.main(new String[] {
                "--appclassloader", "system", "--rms", "memory", DiamondMine2.class.getName()}));
        t.setDaemon(true);
        t.start();
        started();
    }

    /** A new start after Quit, the way the emulator's launcher starts a MIDlet. */
    static void restart() throws Exception {
        // startMidlet is not public, hence reflection.
        Method m = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
        m.setAccessible(true);
        m.invoke(MIDletBridge.getMicroEmulator(), DiamondMine2.class, null);
        started();
    }

    private static void started() {
        BSMenu old = menu;
        // Waits for a MIDlet other than the previous one. Otherwise a restart would accept the
        // instance that just quit.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof BSMenu && MIDletBridge.getCurrentMIDlet() != old, 10000);
        menu = (BSMenu) MIDletBridge.getCurrentMIDlet();
        canvas = (DiamondMine2Canvas) menu.canvas;
        intro();
    }

    /** The intro's two screens, then the main menu. */
    static void intro() {
        // Waits for the intro screen first, so that a main menu left over from before does not
        // count.
        waitFor(() -> shown() instanceof BSMenu.BSGeneral, 5000);
        waitFor(() -> shown() == menu.mainMenu, 8000);
    }

    static Displayable shown() {
        return menu.display.getCurrent();
    }

    /** Display.setCurrent takes effect later, on the host's event thread. */
    static void showing(Displayable d) {
        waitFor(() -> shown() == d, 5000);
    }

    /** Waits for a Form with this title other than the one shown before. */
    static Form form(String title, Displayable before) {
        // Passing the form shown before makes a page turn wait for the next page, which has the
        // same title. Null accepts any form with that title.
        waitFor(() -> shown() != before && shown() instanceof Form && title.equals(shown().getTitle()), 5000);
        return (Form) shown();
    }

    static String text(Form f) {
        // Assumes the form's first item is a StringItem.
        return ((StringItem) f.get(0)).getText();
    }

    static void command(int i) {
        // The current screen is passed as the command's source.
        menu.commandAction(menu.commands[i], shown());
    }

    static boolean hasCommand(Displayable d, Command c) throws Exception {
        // Displayable has no public way to list its commands, so they are read by reflection.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return ((Vector<?>) m.invoke(d)).contains(c);
    }

    /** Picks an entry of a List (difficulty or in-game menu). */
    static void select(List l, String label) {
        // A label that matches nothing leaves the selection as it was, but SELECT_COMMAND still
        // fires. With duplicate labels the last match wins.
        for (int i = 0; i < l.size(); i++)
            if (l.getString(i).equals(label))
                l.setSelectedIndex(i, true);
        menu.commandAction(List.SELECT_COMMAND, l);
    }

    static void newGame(int difficulty) {
        command(BSMenu.DIFFICULTY);
        showing(menu.difficultyList);
        // difficulty is an index into the list: 0 to 2.
        select(menu.difficultyList, menu.difficultyList.getString(difficulty));
        showing(menu.mainMenu);
        command(BSMenu.PLAY);
        playing(0);
    }

    /** Waits until level n is loaded (showing its number) and then played. */
    static void playing(int n) {
        // Waiting for the level number first makes sure a fresh load happened. After a death on
        // level 6, level() is already 6 before the reload.
        waitFor(() -> level() == n && is("showingLevelNumber"), 10000);
        waitFor(() -> shown() == canvas && !is("showingLevelNumber"), 5000);
    }

    /** Goes on to level n as the game does after a cleared level. */
    static void toLevel(int n) {
        set("currentLevel", n - 1);
        menu.commandAction(BSCanvas.LEVEL_ENDED, canvas);
        playing(n);
    }

    /** Walks tile by tile (U, D, L, R), each key held until the player is in the next tile. */
    static void walk(String route) {
        for (char d : route.toCharArray()) {
            int x = num("pCurrentTileX"), y = num("pCurrentTileY");
            int key = d == 'U' ? UP : d == 'D' ? DOWN : d == 'L' ? LEFT : RIGHT;
            // The key stays down until the tile changes. The finally block releases it even on a
            // timeout, so no key stays held into the next test.
            canvas.keyPressed(key);
            try {
                waitFor(() -> num("pCurrentTileX") != x || num("pCurrentTileY") != y, 5000);
            } finally {
                canvas.keyReleased(key);
            }
            // Every step settles before the next, so rocks and gems have landed.
            settle();
        }
    }

    /** Waits until nothing falls any more. */
    static void settle() {
        // Right after a move a fall may not have begun yet. Without the pause, an empty list could
        // pass too early.
        pause(200);
        waitFor(() -> ((Vector<?>) get(canvas, "fallingObjects")).isEmpty(), 5000);
    }

    /** Puts a still spider on tile (x, y) (as spider 0). */
    static void spider(int x, int y) {
        ((int[][]) get(canvas, "spiders"))[0] = new int[] {x * T, y * T, 0, 0, 0, 0, 0, 0};
    }

    static int tile(int x, int y) {
        // The level array is indexed row first, [y][x]; element 0 is the tile code.
        return ((int[][][]) get(canvas, "level"))[y][x][0];
    }

    static int level() {
        return num("currentLevel");
    }

    static int num(String field) {
        return ((Integer) get(canvas, field)).intValue();
    }

    static boolean is(String field) {
        return ((Boolean) get(canvas, field)).booleanValue();
    }

    static Object get(Object o, String name) {
        try {
            return field(o, name).get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(String name, int value) {
        try {
            field(canvas, name).setInt(canvas, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object o, String name) throws NoSuchFieldException {
        // Searches superclasses, because getDeclaredField sees only the class it is called on.
        // Past the last class, the NoSuchFieldException is rethrown.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null)
                    throw e;
            }
    }

    /**
     * Polls every 10 ms and checks the condition before the deadline, so a condition already true
     * never times out. An AssertionError passes through unchanged; any other exception from the
     * condition is wrapped.
     */
    static void waitFor(Callable<Boolean> c, long ms) {
        long end = System.currentTimeMillis() + ms;
        try {
            while (!c.call()) {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out");
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void pause(long ms) {
        // An interrupt ends the pause early and is ignored.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
