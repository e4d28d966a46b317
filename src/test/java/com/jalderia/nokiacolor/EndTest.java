/*
 * Plays a new game straight into level 11 and along its route until the game is complete. It then
 * checks that the end sequence reaches the score screen with a top score of 20, and that key 53
 * there returns to the main menu.
 */
package com.jalderia.nokiacolor;

import static com.jalderia.nokiacolor.Host.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class EndTest {
    @BeforeClass
    public static void startUp() throws Exception {
        start();
    }

    @Test
    public void clearingLevel11RunsTheEndSequenceAndShowsTheTopScore() {
        newGame(0);
        toLevel(11);
        walk(LEVEL11);
        waitFor(() -> is("gamecomplete"), 5000);
        assertEquals(11, level());
        waitFor(() -> shown() instanceof BSMenu.BSGeneral, 60000);
        assertEquals(20, menu.topScore);
        ((BSMenu.BSGeneral) shown()).keyPressed(53);
        showing(menu.mainMenu);
    }
}
