/*
 * Covers the in-game options reached by left soft in play: resume, restart, the volume page, the
 * help page and quit. It also covers saving a level to continue from the main menu's entry 5.
 * Quitting saves without asking when no save exists, and otherwise opens the quit dialog, state
 * 19. The second test keeps records in a file store and starts a second MIDlet to read them back.
 */
package Dock;

import static Dock.Phone.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** The in-game options, and saving a level to continue it later. */
public class SaveTest {

    @Test
    public void optionsResumeRestartSetTheVolumeShowHelpAndQuitWithEitherAnswer() throws Exception {
        Phone on = Phone.startToPlay();
        on.key(LEFT_SOFT);
        assertEquals(7, on.stageState());
        on.key(RIGHT_SOFT);
        on.await("play resumed", () -> on.stageState() == 0);

        on.layBoard(0);
        on.swapIntoRun();
        // The three kind-0 cells eat 18 food, leaving 182, so the restart that follows has
        // something to undo.
        on.await("three foods eaten", () -> on.stageState() == 0 && on.food() == 182);
        on.key(LEFT_SOFT);
        on.key(FIRE);
        assertEquals("the part restarts", 200, on.food());
        // The restart sets food back to 200 and the timer to at least 299 seconds.
        assertTrue(on.seconds() >= 299);
        on.await("play", () -> on.stageState() == 0);

        on.key(LEFT_SOFT);
        on.key(DOWN);
        on.key(DOWN);
        on.key(FIRE);
        // The third option opens page 3, where RIGHT raises the volume from 3 to 4.
        assertEquals(3, on.get("PuzzleCanvas", "menuPage"));
        on.key(RIGHT);
        assertEquals(4, on.get("GameConstants", "volume"));
        on.key(RIGHT_SOFT);
        on.key(DOWN);
        on.key(FIRE);
        // The next option, help, opens page 4. Right soft returns to the options page 7 and resets
        // scrolling.
        assertEquals(4, on.get("PuzzleCanvas", "menuPage"));
        on.await("the help drawn", () -> (Integer) on.get("GameScreen", "maxScroll") != 0);
        on.key(DOWN);
        int line = ((Font) on.get("GameConstants", "font")).getHeight() + 2;
        assertEquals(line, on.get("GameScreen", "scrollOffset"));
        on.key(RIGHT_SOFT);
        assertEquals(7, on.get("PuzzleCanvas", "menuPage"));
        assertEquals(0, on.get("GameScreen", "scrollOffset"));

        // with no save yet, quitting saves without asking
        on.key(DOWN);
        on.key(DOWN);
        on.key(FIRE);
        on.await("the main menu", () -> on.screen() == 8);
        // levelState.active shows the quit saved the level.
        assertEquals(true, on.get(on.get("GameMidlet", "levelState"), "active"));

        for (boolean save : new boolean[] {false, true}) {
            // RIGHT selects the continue entry, and FIRE resumes the saved level.
            on.key(RIGHT);
            on.key(FIRE);
            on.await("the saved level", () -> on.stageState() == 0);
            on.key(LEFT_SOFT);
            on.key(DOWN);
            on.key(FIRE);
            // Gives the dialog time to open before its state is read.
            Thread.sleep(300);
            assertEquals("the quit dialog asks", 19, on.stageState());
            if (save) {
                on.tap(90, 320);
            } else {
                on.key(RIGHT_SOFT);
            }
            on.await("the main menu", () -> on.screen() == 8);
        }
    }

    @Test
    public void savedLevelsContinueOnTheBodyMapOrInPlayAndAfterARestart() throws Exception {
        // The file store under the user's home is deleted before and after the test, so it starts
        // with no records and leaves none.
        File store = new File(System.getProperty("user.home"), ".microemulator");
        delete(store);
        try {
            Phone on = Phone.startToMenu(LEFT_SOFT, "--rms", "file");
            on.key(FIRE);
            on.awaitBodyMap();
            on.play();
            // One food left with a ready kind-0 run clears part 1.
            on.set("PuzzleCanvas", "foodLeft", 1);
            on.layBoard(0);
            on.swapIntoRun();
            on.awaitNextPart();

            // With a part cleared, right soft on the body map opens the quit dialog, and left soft
            // answers it.
            on.key(RIGHT_SOFT);
            Thread.sleep(300);
            assertEquals("with a part cleared the dialog asks", 19, on.stageState());
            on.key(LEFT_SOFT);
            on.await("the main menu", () -> on.screen() == 8);
            on.key(RIGHT);
            on.key(FIRE);
            on.awaitBodyMap();
            // Continue lands on part 2, the next open part, with part 1 still marked cleared.
            assertEquals(2, on.get("PuzzleCanvas", "cat"));
            assertEquals(1, on.cleared()[1]);

            on.play();
            int[][] saved = PlayTest.copy(on.board());
            int food = on.food();
            on.key(LEFT_SOFT);
            on.key(DOWN);
            on.key(FIRE);
            on.await("the quit dialog", () -> on.stageState() == 19);
            on.key(LEFT_SOFT);
            on.await("the main menu", () -> on.screen() == 8);
            on.key(RIGHT);
            on.key(FIRE);
            on.await("play", () -> on.stageState() == 0);
            // The continued play shows the same board and food as when it was quit.
            assertArrayEquals(saved, on.board());
            assertEquals(food, on.food());

            // A second MIDlet reads the same store during its intro, and awaitPrompt waits for
            // that reading to finish.
            Phone again = Phone.start("--rms", "file");
            again.awaitPrompt();
            assertEquals(true, again.get(again.get("GameMidlet", "levelState"), "active"));
            assertArrayEquals(saved, (int[][]) again.get("BoardState", "cells"));
            assertEquals(food, again.get("BoardState", "foodLeft"));
            assertEquals(1, again.cleared()[1]);
            assertEquals(2, again.get("PuzzleCanvas", "cat"));
            // Left soft answers the prompt, and RIGHT, FIRE continue into play on the saved board.
            again.key(LEFT_SOFT);
            again.key(RIGHT);
            again.key(FIRE);
            again.await("play", () -> again.stageState() == 0);
            assertArrayEquals(saved, again.board());
        } finally {
            delete(store);
        }
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, so recursion stops there.
        File[] inside = file.listFiles();
        if (inside != null) {
            for (File f : inside) {
                delete(f);
            }
        }
        file.delete();
    }
}
