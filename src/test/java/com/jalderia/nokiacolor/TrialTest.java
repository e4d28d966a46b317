/*
 * Rewrites the trial record in the "Prot" store, then quits and restarts to check two locked
 * starts: a trial whose end has passed, and a last start later than now. In both cases only the
 * Quit command is left on the main menu, under a title naming the case.
 */
package com.jalderia.nokiacolor;

import static com.jalderia.nokiacolor.Host.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrialTest {
    static final long DAY = 86400000L;

    @BeforeClass
    public static void startUp() throws Exception {
        start();                                // the first start of the trial runs
    }

    /** Sets the trial's record (last start, end of the trial), quits and starts again. */
    private static void startWith(long lastStart, long end) throws Exception {
        // Record layout: two big-endian longs, last start then trial end, 16 bytes in all;
        // setRecord needs record 1 to exist already.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeLong(lastStart);
        o.writeLong(end);
        RecordStore rs = RecordStore.openRecordStore("Prot", false);
        rs.setRecord(1, b.toByteArray(), 0, b.size());
        rs.closeRecordStore();
        BSMenu old = menu;
        command(BSMenu.QUIT_GAME);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != old, 5000);
        restart();
    }

    private static void onlyQuitLeft(String title) throws Exception {
        assertEquals(title, menu.mainMenu.getTitle());
        for (int i = 0; i < menu.commands.length; i++)
            assertEquals(i == BSMenu.QUIT_GAME, hasCommand(menu.mainMenu, menu.commands[i]));
    }

    @Test
    public void a_aStartPastTheTrialShowsItsEnd() throws Exception {
        long now = System.currentTimeMillis();
        // Last start 31 days ago and end yesterday: the trial is over.
        startWith(now - 31 * DAY, now - DAY);
        onlyQuitLeft("Trial over");
        assertEquals("The 30 days of this trial are over.", text(menu.mainMenu));
    }

    @Test
    public void b_aClockSetBackIsShown() throws Exception {
        long now = System.currentTimeMillis();
        // A last start one day ahead of now is shown as a changed clock, although the end, 29 days
        // ahead, is not reached.
        startWith(now + DAY, now + 29 * DAY);
        onlyQuitLeft("Clock changed");
    }
}
