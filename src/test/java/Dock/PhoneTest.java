/*
 * Checks the game's answers to the emulated device: a landscape 640 x 360 screen paints black at
 * (10, 10) where a portrait one does not. A platform pause, or another displayable replacing the
 * canvas, moves play into the options, state 7, and right soft resumes play.
 */
package Dock;

import static Dock.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** What the phone does to the game: its screen's orientation, pausing and hiding it. */
public class PhoneTest {

    @Test
    public void aLandscapeScreenShowsTheNoticeAndAPortraitScreenTheGame() throws Exception {
        // Passing --resizableDevice here stops start from adding its 360 x 640 default.
        Phone wide = Phone.start("--resizableDevice", "640", "360");
        wide.awaitPrompt();
        assertEquals(0x000000, wide.pixel(640, 360, 10, 10));

        Phone tall = Phone.start();
        tall.awaitPrompt();
        assertNotEquals(0x000000, tall.pixel(360, 640, 10, 10));
    }

    @Test
    public void pausingOrHidingPlayOpensTheOptions() throws Exception {
        Phone on = Phone.startToPlay();
        MIDletBridge.getMIDletAccess(on.midlet).pauseApp();
        assertEquals(7, on.stageState());
        on.key(DOWN);
        MIDletBridge.getMIDletAccess(on.midlet).pauseApp();
        // The option chosen with DOWN, index 1, survives the second pause.
        assertEquals("a second pause leaves the options as they are", 1, on.get(on.stage(), "menuIndex"));
        on.key(RIGHT_SOFT);
        on.await("play", () -> on.stageState() == 0);

        // MicroEmulator's MIDI volume control keeps no level, so only the game's side shows here
        Object canvas = on.display().getCurrent();
        on.display().setCurrent(new Form("a call"));
        on.await("hiding play opens the options", () -> on.stageState() == 7);
        // The canvas is put back before keys are sent, so right soft reaches the game.
        on.display().setCurrent((Displayable) canvas);
        on.key(RIGHT_SOFT);
        on.await("play", () -> on.stageState() == 0);
    }
}
