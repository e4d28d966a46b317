package com.jalderia.nokiacolor;

import static com.jalderia.nokiacolor.Host.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {
    @BeforeClass
    public static void startUp() throws Exception {
        start();
    }

    @Test
    public void newGamePlaysLevelZeroToTheNextLevel() {
        newGame(2);
        assertEquals(5, num("pLives"));
        // DRRR, the first four steps of LEVEL0.
        walk(LEVEL0.substring(0, 4));               // dug down and right; the rock above (3,1) fell behind
        assertEquals(0, tile(3, 1));
        assertEquals(30, tile(3, 2));
        walk("R");                                  // stopping under the gem: it falls on the player
        assertEquals(1, num("pDiamonds"));
        assertEquals(29, tile(8, 2));               // exit still closed
        walk("RR");
        assertEquals(49, tile(8, 2));               // every gem: the exit is open
        assertEquals(60, canvas.getScore());        // two gems, 10 each times difficulty + 1
        // DRRR, R, RR and this R make up LEVEL0; this last step enters the open exit.
        walk("R");
        playing(1);
    }

    @Test
    public void aRockPushedOntoASpiderKillsIt() {
        newGame(1);
        toLevel(1);
        spider(5, 3);                               // in the corridor under the opening
        walk("RRR");                                // pushes the rock into the opening
        // Waits for the pushed rock to stop falling before the spider is checked.
        settle();
        // A killed spider leaves its slot null.
        assertNull(((int[][]) get(canvas, "spiders"))[0]);
        assertEquals(40, canvas.getScore());
        // Only the spider dies: no life is lost.
        assertEquals(5, num("pLives"));
    }

    @Test
    public void aTeleporterTakesThePlayerToItsTwin() {
        newGame(0);
        toLevel(2);
        walk("RRRRDDLRR");
        // After the route, the player stands on the twin's side at (8, 3).
        assertEquals(8, num("pCurrentTileX"));
        assertEquals(3, num("pCurrentTileY"));
        walk("URDR");                               // the far side's gem and exit
        playing(3);
    }

    @Test
    public void steppingDownFromUnderARockGetsThePlayerKilled() {
        newGame(0);
        toLevel(6);
        walk("DDR");                                // takes the gem under the rock at (2,2)
        walk("D");                                  // the rock follows the player down
        waitFor(() -> is("dead"), 3000);
        // Dying replays the level and costs one life: 5 becomes 4.
        playing(6);                                 // the same level again
        assertEquals(4, num("pLives"));
        // The level is loaded afresh, so (2, 2) is back to its starting tile.
        assertEquals(31, tile(2, 2));
    }
}
