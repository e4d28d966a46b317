/*
 * Checks the main menu as it stands after the intro, the intro's image timing, the difficulty
 * list, the paged instructions and the credits, each of which returns to the main menu. All of
 * them use Host's command, form and showing helpers against the one started MIDlet.
 */
package com.jalderia.nokiacolor;

import static com.jalderia.nokiacolor.Host.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    @BeforeClass
    public static void startUp() throws Exception {
        start();
    }

    @Test
    public void theIntroEndsInTheMainMenu() throws Exception {
        assertSame(menu.mainMenu, shown());
        assertEquals("Diamond Mine 2", menu.mainMenu.getTitle());
        // Every command here must be on the main menu, each checked by its label.
        int[] shownCommands = {BSMenu.PLAY, BSMenu.DIFFICULTY, BSMenu.SOUND_OFF, BSMenu.VIBRATE_OFF,
                BSMenu.TOP_SCORE, BSMenu.INSTRUCTIONS, BSMenu.CREDITS, BSMenu.QUIT_GAME};
        for (int c : shownCommands)
            assertTrue(menu.commands[c].getLabel(), hasCommand(menu.mainMenu, menu.commands[c]));
        assertFalse(hasCommand(menu.mainMenu, menu.commands[BSMenu.CONTINUE])); // nothing saved yet
    }

    @Test
    public void theIntroShowsEachImageForItsDelayHoweverOftenItIsPainted() {
        Image[] imgs = {Image.createImage(4, 4), Image.createImage(4, 4)};
        // Two images with a 500 ms delay each: extra paint calls in one frame must not move the
        // images on, so reaching the main menu takes at least 900 ms.
        BSMenu.BSGeneral intro = new BSMenu.BSGeneral(menu, imgs, new int[] {0, 0xFFFFFF}, 500, menu.mainMenu);
        menu.display.setCurrent(intro);
        showing(intro);
        long t = System.currentTimeMillis();
        Graphics g = Image.createImage(4, 4).getGraphics();
        intro.paint(g); // painted again in the same frame
        intro.paint(g);
        showing(menu.mainMenu);
        assertTrue(System.currentTimeMillis() - t >= 900);
    }

    @Test
    public void difficultyIsPickedFromTheList() {
        command(BSMenu.DIFFICULTY);
        showing(menu.difficultyList);
        assertEquals(3, menu.difficultyList.size());
        select(menu.difficultyList, "Hard");
        // "Hard" is entry 2 of the three.
        assertEquals(2, menu.difficulty);
        showing(menu.mainMenu);
    }

    @Test
    public void instructionsTurnPagesWithNext() throws Exception {
        command(BSMenu.INSTRUCTIONS);
        Form f = null;
        for (int page = 0; page < 3; page++) {
            // The page just seen is passed as the earlier screen, so each call waits for a new
            // Form. Only pages 0 and 1 carry Next, and the third page begins with "Spiders".
            f = form("Instructions", f);
            assertEquals(page < 2, hasCommand(f, menu.next));
            if (page < 2)
                menu.commandAction(menu.next, f);
        }
        assertTrue(text(f).startsWith("Spiders"));
        menu.commandAction(menu.quit, f);
        showing(menu.mainMenu);
    }

    @Test
    public void creditsAreShownUntilOk() {
        command(BSMenu.CREDITS);
        Form f = form("Credits", null);
        assertTrue(text(f).startsWith("Diamond Mine 2"));
        menu.commandAction(menu.ok, f);
        showing(menu.mainMenu);
    }
}
