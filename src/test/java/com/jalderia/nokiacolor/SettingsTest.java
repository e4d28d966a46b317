/*
 * Checks, in name order, that the top score and the sound and vibrate settings survive quitting
 * and restarting the MIDlet. quitAndStartAgain issues Quit, waits until the bridge's current
 * MIDlet is no longer the old menu, then restarts, which gives Host a new menu and canvas.
 */
package com.jalderia.nokiacolor;

import static com.jalderia.nokiacolor.Host.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    @BeforeClass
    public static void startUp() throws Exception {
        start();
    }

    private static void quitAndStartAgain() throws Exception {
        BSMenu old = menu;
        command(BSMenu.QUIT_GAME);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != old, 5000);
        restart();
    }

    @Test
    public void a_topScoreIsShownAndKept() throws Exception {
        newGame(0);
        toLevel(1);
        // Score 50 with one life and a spider on (1, 1) ends the game, so the top score screen
        // shows before the main menu.
        canvas.score = 50;
        set("pLives", 1);
        canvas.keyPressed(53);
        spider(1, 1);
        waitFor(() -> shown() instanceof BSMenu.BSGeneral, 8000); // the top score screen after game over
        assertEquals(50, menu.topScore);
        ((BSMenu.BSGeneral) shown()).keyPressed(53);
        showing(menu.mainMenu);
        quitAndStartAgain();
        assertEquals(50, menu.topScore);
        command(BSMenu.TOP_SCORE);
        waitFor(() -> shown() instanceof BSMenu.BSGeneral, 5000);
        ((BSMenu.BSGeneral) shown()).keyPressed(53);
    }

    @Test
    public void b_soundAndVibrateOffAreRememberedAfterQuit() throws Exception {
        showing(menu.mainMenu);
        command(BSMenu.SOUND_OFF);
        menu.commandAction(menu.ok, form("Settings", null));
        showing(menu.mainMenu);
        command(BSMenu.VIBRATE_OFF);
        assertEquals("Vibrate is off", text(form("Settings", null)));
        quitAndStartAgain();
        assertFalse(canvas.getSound());
        assertFalse(canvas.getVibrate());
        // After the restart the main menu offers Sound on and Vibrate on in place of the off
        // commands.
        assertTrue(hasCommand(menu.mainMenu, menu.commands[BSMenu.SOUND_ON]));
        assertFalse(hasCommand(menu.mainMenu, menu.commands[BSMenu.SOUND_OFF]));
        assertTrue(hasCommand(menu.mainMenu, menu.commands[BSMenu.VIBRATE_ON]));
        assertEquals(2, menu.inGameStringIndex("Sound on"));
        command(BSMenu.VIBRATE_ON);
        assertTrue(canvas.getVibrate());
    }
}
