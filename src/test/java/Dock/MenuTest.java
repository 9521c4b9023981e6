/*
 * Walks the MIDlet from launch through its main menu with key codes and with taps in 360 x 640
 * screen coordinates, and checks the GameScreen state and static fields read by reflection. Each
 * test starts a fresh MIDlet, which Phone waits for, and most use startToMenu to answer the sound
 * prompt first. The tests cover the intro screens, menu cycling with and without a save, the
 * volume screen's limits, line-by-line scrolling of About and Help, and leaving through the exit
 * screen.
 */
package Dock;

import static Dock.Phone.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start, the main menu and the screens it opens. */
public class MenuTest {

    @Test
    public void startShowsIntroThenSoundPromptAndEitherSoftKeyReachesTheMenu() throws Exception {
        Phone on = Phone.start();
        // The intro shows screen 21 and then 22 before the prompt at 34.
        on.await("the first logo", () -> on.screen() == 21);
        on.await("the second logo", () -> on.screen() == 22);
        on.awaitPrompt();
        on.key(FIRE);
        // The prompt answers only to a soft key, so the screen stays at 34.
        assertEquals("fire does not answer the prompt", 34, on.screen());
        on.key(LEFT_SOFT);
        // Left soft turns sound on at volume 3, while the second launch, answered with right soft,
        // starts at volume 0.
        assertEquals(8, on.screen());
        assertEquals(3, on.get("GameConstants", "volume"));

        Phone off = Phone.startToMenu(RIGHT_SOFT);
        assertEquals(0, off.get("GameConstants", "volume"));
    }

    @Test
    public void menuCyclesByKeysAndTapsAndOffersContinueOnlyWithASave() throws Exception {
        Phone on = Phone.startToMenu(LEFT_SOFT);
        Object menu = on.get("GameMidlet", "resources");
        // Without a save the menu has five entries, so five steps right from 0 give 1, 2, 3, 4 and
        // then wrap to 0.
        int[] right = new int[5];
        for (int i = 0; i < 5; i++) {
            on.key(RIGHT);
            right[i] = (Integer) on.get(menu, "menuIndex");
        }
        assertArrayEquals(new int[] {1, 2, 3, 4, 0}, right);
        on.key(LEFT);
        assertEquals(4, on.get(menu, "menuIndex"));
        // At y 600, x 320 steps right (4 to 0), x 40 steps left (0 to 4), and x 180 fires, opening
        // entry 4's screen.
        on.tap(320, 600);
        assertEquals(0, on.get(menu, "menuIndex"));
        on.tap(40, 600);
        assertEquals(4, on.get(menu, "menuIndex"));
        on.tap(180, 600);
        assertEquals("a tap in the middle acts as fire", 4, on.screen());
        // Right soft backs out to the menu, and RIGHT wraps from 4 to entry 0, New Game.
        on.key(RIGHT_SOFT);
        on.key(RIGHT);

        // quitting a game from its options saves it when there is no save yet
        on.key(FIRE);
        on.awaitBodyMap();
        on.play();
        // Left soft opens the in-game options, and DOWN then FIRE picks quit, which saves because
        // no save exists yet.
        on.key(LEFT_SOFT);
        on.key(DOWN);
        on.key(FIRE);
        on.await("main menu", () -> on.screen() == 8);
        // The resources object is read again after the return rather than reusing the earlier one.
        Object newMenu = on.get("GameMidlet", "resources");
        on.key(RIGHT);
        // With a save the cycle gains entry 5 between 0 and 1: RIGHT goes 0 to 5 to 1, and two
        // LEFTs go 1 to 5 to 0.
        assertEquals(5, on.get(newMenu, "menuIndex"));
        on.key(RIGHT);
        assertEquals(1, on.get(newMenu, "menuIndex"));
        on.key(LEFT);
        on.key(LEFT);
        assertEquals(0, on.get(newMenu, "menuIndex"));
    }

    @Test
    public void volumeStepsByKeysAndTapsWithinZeroToSix() throws Exception {
        Phone on = Phone.startToMenu(RIGHT_SOFT);
        on.key(RIGHT);
        on.key(FIRE);
        // Entry 1 opens the volume screen, screen 1.
        assertEquals(1, on.screen());
        on.key(LEFT);
        // LEFT at volume 0 stays at 0, and seven RIGHTs stop at 6, so both ends clamp.
        assertEquals(0, on.get("GameConstants", "volume"));
        for (int i = 0; i < 7; i++) {
            on.key(RIGHT);
        }
        assertEquals(6, on.get("GameConstants", "volume"));
        // A tap at y 320 sets the level from x: 106 gives 1, 166 gives 3, 256 gives 6, 50 gives 0,
        // and 300 gives 6.
        int[] taps = {106, 166, 256, 50, 300};
        int[] levels = {1, 3, 6, 0, 6};
        for (int i = 0; i < taps.length; i++) {
            on.tap(taps[i], 320);
            assertEquals("tap at x " + taps[i], levels[i], on.get("GameConstants", "volume"));
        }
        on.key(RIGHT_SOFT);
        assertEquals(8, on.screen());
    }

    @Test
    public void aboutAndHelpScrollALineAtATimeAndResetOnLeaving() throws Exception {
        Phone on = Phone.startToMenu(LEFT_SOFT);
        // One scroll step is the font height plus 2 pixels, for both keys and drags.
        int line = ((Font) on.get("GameConstants", "font")).getHeight() + 2;

        on.key(RIGHT);
        on.key(RIGHT);
        on.key(FIRE);
        assertEquals("About", 2, on.screen());
        // maxScroll stays 0 until the text is painted, then equals the number of wrapped about
        // lines minus one.
        on.await("the text drawn", () -> (Integer) on.get("GameScreen", "maxScroll") != 0);
        assertEquals("the last line is drawn", ((Vector<?>) on.get("GameScreen", "aboutLines")).size() - 1, on.get("GameScreen", "maxScroll"));
        on.key(RIGHT_SOFT);
        assertEquals(8, on.screen());
        // Leaving the screen resets both scroll fields to 0.
        assertEquals(0, on.get("GameScreen", "scrollOffset"));
        assertEquals(0, on.get("GameScreen", "maxScroll"));

        on.key(RIGHT);
        on.key(FIRE);
        assertEquals("Help", 3, on.screen());
        on.key(DOWN);
        on.key(DOWN);
        assertEquals(2 * line, on.get("GameScreen", "scrollOffset"));
        on.key(UP);
        assertEquals(line, on.get("GameScreen", "scrollOffset"));
        // The extra UPs at the top must not go below 0, and the sleep checks that the offset holds
        // there.
        on.key(UP);
        on.key(UP);
        on.await("the top", () -> (Integer) on.get("GameScreen", "scrollOffset") == 0);
        Thread.sleep(200);
        assertEquals(0, on.get("GameScreen", "scrollOffset"));
        // A drag of one line plus a pixel upward moves the text down one step.
        on.drag(180, 400, 180, 400 - line - 1);
        assertEquals("dragging up scrolls down", line, on.get("GameScreen", "scrollOffset"));
        on.key(RIGHT_SOFT);
        assertEquals(8, on.screen());
        assertEquals(0, on.get("GameScreen", "scrollOffset"));
    }

    @Test
    public void exitGoesBackOnRightSoftAndEndsTheMidletOnFire() throws Exception {
        Phone on = Phone.startToMenu(LEFT_SOFT);
        // LEFT from entry 0 wraps to entry 4, the exit screen.
        on.key(LEFT);
        on.key(FIRE);
        assertEquals(4, on.screen());
        on.key(RIGHT_SOFT);
        assertEquals(8, on.screen());
        assertSame(on.midlet, MIDletBridge.getCurrentMIDlet());
        on.key(FIRE);
        // On the exit screen, a press of fire with no release is enough, and the MIDlet's end
        // shows as the bridge's current MIDlet changing.
        on.display().keyPressed(FIRE);
        on.await("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != on.midlet);
    }
}
