/*
 * Tests the body map's choice of part and play on the board by keys, taps and drags. Boards are
 * laid through Phone.layBoard, and food and time are read from the game's static fields. Cells are
 * 28 pixels apart: a tap at (138, 122) is cell (1, 2), so x 166, 194 and 222 are columns 3 to 5,
 * and y 94, 150 and 178 are rows 0, 2 and 3. The last test checks that '*' and '#' do nothing at
 * first and work at their cost after a run of five.
 */
package Dock;

import static Dock.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The body map, play on the board and the two special functions. */
public class PlayTest {

    /**
     * Clones each row so a snapshot is not changed by later writes to the game's board.
     */
    static int[][] copy(int[][] board) {
        int[][] copy = new int[board.length][];
        for (int r = 0; r < board.length; r++) {
            copy[r] = board[r].clone();
        }
        return copy;
    }

    @Test
    public void bodyMapMovesBetweenPartsSkippingClearedOnesAndStartsTheChosenPart() throws Exception {
        Phone on = Phone.startToBodyMap();
        assertEquals(1, on.get("PuzzleCanvas", "cat"));
        on.key(DOWN);
        assertEquals(2, on.get("PuzzleCanvas", "cat"));
        on.key(UP);
        on.key(UP);
        // Part 1 is the first: UP from 2 returns to 1, and the next UP wraps to 8. RIGHT then
        // keeps 8.
        assertEquals("up from the first part wraps to the last", 8, on.get("PuzzleCanvas", "cat"));
        on.key(RIGHT);
        assertEquals(8, on.get("PuzzleCanvas", "cat"));

        // Marks part 2 cleared, so the taps and the UP that follow test skipping it: UP from 3
        // lands on 1.
        on.cleared()[2] = 1;
        on.tap(300, 200);
        assertEquals("a tap on the right hand", 3, on.get("PuzzleCanvas", "cat"));
        on.tap(70, 300);
        assertEquals("the cleared left hand is not chosen", 3, on.get("PuzzleCanvas", "cat"));
        on.key(UP);
        assertEquals("the cleared part is skipped", 1, on.get("PuzzleCanvas", "cat"));
        on.tap(180, 440);
        assertEquals("a tap on the tail", 8, on.get("PuzzleCanvas", "cat"));
        // A tap on the part already chosen starts play.
        on.tap(180, 440);
        on.await("play", () -> on.stageState() == 0);
        assertEquals(800, on.food());
        // Part 8 starts with 800 food and 360 seconds, with a few seconds allowed for the timer to
        // have run.
        assertTrue(on.seconds() <= 360 && on.seconds() >= 355);
    }

    @Test
    public void swapsByKeysAndDragClearRunsAndOtherSwapsSlideBackOrDoNothing() throws Exception {
        Phone on = Phone.startToPlay();
        assertEquals(200, on.food());

        on.layBoard(0);
        // DOWN, RIGHT, RIGHT take the cursor to (1, 2), FIRE selects it, and UP swaps it with the
        // 9 above it.
        on.key(DOWN);
        on.key(RIGHT);
        on.key(RIGHT);
        on.key(FIRE);
        on.key(UP);
        // Three kind-0 cells at 6 each leave 200 − 18 = 182. The 9 ends at (1, 2), and row 0 is
        // refilled with kinds 0 to 9.
        on.await("three kind-0 foods cleared", () -> on.stageState() == 0 && on.food() == 200 - 3 * 6);
        assertEquals(9, on.board()[1][2]);
        for (int c = 0; c < 3; c++) {
            assertTrue("refilled", on.board()[0][c] >= 0 && on.board()[0][c] <= 9);
        }

        on.layBoard(1);
        int[][] before = copy(on.board());
        // Swaps (2, 3) with (2, 4), which makes no run, so the swap animates in state 1 and then
        // slides back with board and food unchanged.
        on.drag(166, 150, 194, 150);
        assertEquals("the swap starts", 1, on.stageState());
        on.await("the slide back", () -> on.stageState() == 0);
        assertArrayEquals(before, on.board());
        assertEquals(182, on.food());

        // Selects (0, 5), so UP would leave the board and is ignored.
        on.tap(222, 94);
        on.key(UP);
        assertEquals("no swap off the top edge", 0, on.stageState());
        assertArrayEquals(before, on.board());

        on.tap(222, 94);
        on.drag(138, 122, 138, 94);
        // Kind 1 is charged −1 each, so three cells raise 182 to 185.
        on.await("three kind-1 foods cleared", () -> on.stageState() == 0 && on.food() == 182 + 3);

        int seconds = on.seconds();
        Thread.sleep(2100);
        assertTrue("the timer counts down", on.seconds() < seconds);
    }

    @Test
    public void starRefillsAndHashSwapsWithAnyCellAtTheirCostOnlyWhenEnabled() throws Exception {
        Phone on = Phone.startToPlay();
        int[][] before = copy(on.board());
        on.key('*');
        on.key(FIRE);
        on.key('#');
        assertEquals("both are disabled at the start", 200, on.food());
        assertArrayEquals(before, on.board());
        assertEquals(false, on.get(on.stage(), "freeSwapMode"));
        on.key(FIRE);

        on.layBoard(0);
        // Two more kind-0 cells make the swap clear five, 200 − 30 = 170, after which '*' and '#'
        // work.
        on.board()[0][3] = on.board()[0][4] = 0;
        on.swapIntoRun();
        on.await("five kind-0 foods cleared", () -> on.stageState() == 0 && on.food() == 200 - 5 * 6);

        before = copy(on.board());
        on.key('*');
        // '*' raises food from 170 to 180 and lays a new board.
        assertEquals(180, on.food());
        on.await("the new board", () -> on.stageState() == 0);
        assertFalse(java.util.Arrays.deepEquals(before, on.board()));

        on.layBoard(0);
        // A 4 at (1, 2) breaks the ready run, and the 0 moved to (3, 5) is selected by the tap.
        on.board()[1][2] = 4;
        on.board()[3][5] = 0;
        on.tap(222, 178);
        int seconds = on.seconds();
        on.key('#');
        // '#' adds 10 food, 180 to 190, and takes 10 seconds, with one more second allowed for the
        // timer.
        assertEquals(190, on.food());
        assertTrue(on.seconds() <= seconds - 10 && on.seconds() >= seconds - 11);
        for (int key : new int[] {UP, UP, UP, LEFT, LEFT, LEFT}) {
            on.key(key);
        }
        // Three UPs and three LEFTs move the target from (3, 5) to (0, 2).
        assertEquals(0, on.get(on.stage(), "targetRow"));
        assertEquals(2, on.get(on.stage(), "targetCol"));
        on.key(FIRE);
        // The swap puts the 0 beside the row-0 pair, costing 18, and the 9 lands at (3, 5).
        on.await("three kind-0 foods cleared", () -> on.stageState() == 0 && on.food() == 190 - 3 * 6);
        assertEquals(9, on.board()[3][5]);
    }
}
