/*
 * Plays parts to their end by writing the game's static fields through Phone: which parts are
 * cleared, how much food is left, and a board with one ready run, then makes the matching swap and
 * follows the states that come next. The first test clears the last two open parts, reaches the
 * win text and returns to the main menu, which resets the cleared array. The second test ends play
 * by the timer and then by overfeeding, and compares pixels of the two game-over sheets.
 */
package Dock;

import static Dock.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The end of a part: cleared, won, or lost. */
public class LevelTest {

    @Test
    public void clearingAPartMovesToTheNextPartLeftUntilAllAreClearedThenShowsTheWin() throws Exception {
        Phone on = Phone.startToBodyMap();
        int[] cleared = on.cleared();
        // Parts 2 and 7 stay open. The array is the game's own, so these writes change its state
        // at once.
        cleared[1] = cleared[3] = cleared[4] = cleared[5] = cleared[6] = cleared[8] = 1;
        // From part 1, UP skips the cleared part 8 and stops at 7.
        on.key(UP);
        assertEquals(7, on.get("PuzzleCanvas", "cat"));
        on.play();

        // A kind-0 run eats 3 × 6 = 18 food, more than the 1 left, so the part ends as cleared.
        on.set("PuzzleCanvas", "foodLeft", 1);
        on.layBoard(0);
        on.swapIntoRun();
        on.awaitNextPart();
        assertEquals(1, cleared[7]);
        // From 7, the next open part is found by passing the cleared 8, wrapping to the cleared 1,
        // and stopping at 2.
        assertEquals("the search wraps past 8 and 1", 2, on.get("PuzzleCanvas", "cat"));
        assertEquals(false, on.get("PuzzleCanvas", "allCleared"));
        for (int[] row : on.board()) {
            for (int cell : row) {
                assertEquals("the board is wiped", -1, cell);
            }
        }

        on.play();
        on.set("PuzzleCanvas", "foodLeft", 1);
        on.layBoard(0);
        on.swapIntoRun();
        on.awaitNextPart();
        assertEquals(true, on.get("PuzzleCanvas", "allCleared"));
        // With all parts cleared, moving and firing on the body map leave it at state 34 instead
        // of starting play.
        on.key(DOWN);
        on.key(UP);
        on.key(FIRE);
        assertEquals("no part is left to play", 34, on.stageState());
        on.key(RIGHT_SOFT);
        assertEquals(35, on.stageState());
        on.await("the win text", () -> on.get(on.stage(), "winLines") != null);
        on.await("the main menu", () -> on.screen() == 8);
        // Reaching the menu zeroes all ten entries of cleared.
        assertArrayEquals(new int[10], cleared);
        assertEquals(false, on.get("PuzzleCanvas", "allCleared"));
    }

    @Test
    public void runningOutOfTimeOrOverfeedingIsGameOverAndLeftSoftReturnsToTheBodyMap() throws Exception {
        Phone on = Phone.startToPlay();
        // With one second left, the timer runs out almost at once, and the reason is recorded as
        // 0.
        on.set("GameThread", "timeLeft", 1);
        on.awaitGameOver();
        assertEquals((byte) 0, on.get("PuzzleCanvas", "gameOverReason"));
        // Keeps a colour of the first sheet at (150, 320) to compare with the second sheet.
        int sheet = on.pixel(360, 640, 150, 320);
        on.key(RIGHT_SOFT);
        // Right soft leaves game over in place, and only left soft goes back to the body map.
        assertEquals(8, on.stageState());
        on.key(LEFT_SOFT);
        assertEquals(34, on.stageState());

        on.play();
        // Three kind-5 cells are charged −3 each by the table in RulesTest, so foodLeft rises from
        // 388 to 397, ending the game with reason 1.
        on.set("PuzzleCanvas", "foodLeft", 200 + 190 - 2);
        on.layBoard(5);
        on.swapIntoRun();
        on.awaitGameOver();
        assertEquals((byte) 1, on.get("PuzzleCanvas", "gameOverReason"));
        assertEquals(sheet, on.pixel(360, 640, 150, 320));
        // The second sheet matches the first at y 320 but not at y 240.
        assertNotEquals("only one half of the game-over sheet shows", sheet, on.pixel(360, 640, 150, 240));
        on.key(LEFT_SOFT);
        assertEquals(34, on.stageState());
    }
}
