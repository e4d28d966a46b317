/*
 * Three tests in name order share one emulator session. The first walks to level 2's first gem and
 * works the in-game menu, ending with save and quit. The second continues that save. The third
 * overwrites it with a one-byte record. inGameMenu opens the canvas menu with the menu key and
 * picks an entry by its label.
 */
package com.jalderia.nokiacolor;

import static com.jalderia.nokiacolor.Host.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameMenuTest {
    @BeforeClass
    public static void startUp() throws Exception {
        start();
    }

    private static void inGameMenu(String entry) {
        canvas.keyPressed(MENU_KEY);
        showing(menu.canvasMenu);
        select(menu.canvasMenu, entry);
    }

    @Test
    public void a_inGameMenuPausesShowsInstructionsTurnsSoundOffAndSavesAndQuits() throws Exception {
        newGame(0);
        toLevel(2);
        walk("RRRR");                                   // the first gem
        inGameMenu("Pause");
        assertTrue(is("paused"));
        showing(canvas);
        inGameMenu("Resume");
        assertFalse(is("paused"));
        showing(canvas);
        inGameMenu("Instructions");
        // Passing null as the earlier screen makes form() wait only for a Form with that title.
        menu.commandAction(menu.quit, form("Instructions", null));
        showing(menu.canvasMenu);
        select(menu.canvasMenu, "Sound off");
        assertFalse(canvas.getSound());
        Form info = form("Settings", null);
        assertEquals("Sound is off", text(info));
        menu.commandAction(menu.ok, info);
        showing(menu.canvasMenu);
        // With sound off, the in-game list reads "Sound on" at index 2.
        assertEquals(2, menu.inGameStringIndex("Sound on"));
        menu.commandAction(menu.cancel, menu.canvasMenu);
        showing(canvas);
        inGameMenu("Save and quit");
        waitFor(() -> shown() == menu.mainMenu, 5000);
        assertTrue(hasCommand(menu.mainMenu, menu.commands[BSMenu.CONTINUE]));
        assertNotNull(menu.readRecord("Save"));
    }

    @Test
    public void b_continueLoadsTheSavedGame() throws Exception {
        command(BSMenu.CONTINUE);
        playing(2);
        // The saved tile (5, 1), one gem and the emptied gem tile come back as they were at save
        // time.
        assertEquals(5, num("pCurrentTileX"));
        assertEquals(1, num("pCurrentTileY"));
        assertEquals(1, num("pDiamonds"));
        assertEquals(0, tile(5, 1));
        walk("DDL");                                    // plays on from there
        assertEquals(2, num("pDiamonds"));
    }

    @Test
    public void c_aSaveThatCannotBeReadGivesAnErrorAndNoContinue() throws Exception {
        // A single-byte Save record cannot be loaded; the error Form follows and Continue is taken
        // off the main menu.
        menu.writeRecord("Save", new byte[] {2});
        command(BSMenu.CONTINUE);
        Form error = form("Error", null);
        assertEquals("The saved game could not be loaded.", text(error));
        assertFalse(hasCommand(menu.mainMenu, menu.commands[BSMenu.CONTINUE]));
        menu.commandAction(menu.ok, error);
        showing(menu.mainMenu);
    }
}
