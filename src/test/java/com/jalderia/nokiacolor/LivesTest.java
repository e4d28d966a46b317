package com.jalderia.nokiacolor;

import static com.jalderia.nokiacolor.Host.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class LivesTest {
    @BeforeClass
    public static void startUp() throws Exception {
        start();
    }

    @Test
    public void aSpiderOnThePlayersLastLifeEndsTheGame() throws Exception {
        newGame(0);
        toLevel(1);
        set("pLives", 1);
        canvas.keyPressed(53);                  // the game runs from the first key on
        spider(1, 1);                           // onto the player
        waitFor(() -> is("gameover"), 3000);
        showing(menu.mainMenu);                 // no top score: straight back to the menu
        // Game over leaves nothing to continue.
        assertFalse(hasCommand(menu.mainMenu, menu.commands[BSMenu.CONTINUE]));
    }
}
