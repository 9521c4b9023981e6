/*
 * Calls the game's board and text methods directly through Phone.call on one MIDlet shared by the
 * whole class. Play state 11 keeps the game thread from touching the board between calls. Before
 * each test, a plain board with no run and 200 food is laid. clearMatches is checked for marking
 * runs by adding 12 to each cell and charging food per cell by kind; fillBoard is checked to leave
 * no run; and wrapText is checked to break lines by width.
 */
package Dock;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that play and the text screens rest on, run on a game whose thread is held. */
public class RulesTest {

    /**
     * Shared by all tests, so each test must leave state 11 in place for the next.
     */
    static Phone on;
    static Object stage;

    @BeforeClass
    public static void startAndHoldTheGameThread() throws Exception {
        on = Phone.startToPlay();
        stage = on.stage();
        // state 11 keeps the game thread waiting until the level ends, so it leaves the board alone
        on.set("PuzzleCanvas", "state", 11);
        // Gives the game thread time to reach its wait before the board is written.
        Thread.sleep(300);
    }

    @Before
    public void layANewBoard() {
        on.layPlainBoard();
        on.set("PuzzleCanvas", "foodLeft", 200);
    }

    boolean clearMatches(int row, int col) throws Exception {
        return (Boolean) on.call(stage, "clearMatches", row, col);
    }

    /** Sets the run on the board, then checks that a test at (row, col) marks exactly it. */
    void assertRunMarked(int kind, int[][] run, int row, int col) throws Exception {
        // Expected cells are kind + 12 on the run. Food drops by the run length times
        // values[kind], so a negative entry raises it: for example, four kind-3 cells take 200 to
        // 208.
        int[][] expected = PlayTest.copy(on.board());
        for (int[] cell : run) {
            on.board()[cell[0]][cell[1]] = kind;
            expected[cell[0]][cell[1]] = kind + 12;
        }
        int food = on.food();
        assertTrue(clearMatches(row, col));
        assertArrayEquals(expected, on.board());
        int[] values = {6, -1, 5, -2, 4, -3, 2, -1, 3, -2};
        assertEquals(food - run.length * values[kind], on.food());
    }

    @Test
    public void runsOfThreeFourAndFiveAcrossAndDownAreMarkedAndCharged() throws Exception {
        assertRunMarked(0, new int[][] {{2, 1}, {2, 2}, {2, 3}}, 2, 1);
        // Runs across and down are tested from a start, a middle and an end cell.
        layANewBoard();
        assertRunMarked(3, new int[][] {{1, 6}, {2, 6}, {3, 6}, {4, 6}}, 2, 6);
        layANewBoard();
        assertRunMarked(8, new int[][] {{5, 2}, {5, 3}, {5, 4}, {5, 5}, {5, 6}}, 5, 4);
        layANewBoard();
        assertRunMarked(1, new int[][] {{1, 0}, {2, 0}, {3, 0}}, 3, 0);
    }

    @Test
    public void aMarkedCellStillMatchesItsKind() throws Exception {
        // A marked 14 counts as kind 2, so it joins the run and stays 14.
        on.board()[3][0] = 2 + 12;
        on.board()[3][1] = on.board()[3][2] = 2;
        assertTrue(clearMatches(3, 1));
        assertEquals(14, on.board()[3][0]);
        assertEquals(14, on.board()[3][1]);
        assertEquals(14, on.board()[3][2]);
    }

    @Test
    public void testingInStateZeroMarksNothing() throws Exception {
        on.board()[4][3] = on.board()[4][4] = on.board()[4][5] = 0;
        int[][] before = PlayTest.copy(on.board());
        // In state 0 the call still returns true but marks and charges nothing, and finally
        // restores state 11 even if the assertion fails.
        on.set("PuzzleCanvas", "state", 0);
        try {
            assertTrue(clearMatches(4, 4));
        } finally {
            on.set("PuzzleCanvas", "state", 11);
        }
        assertArrayEquals(before, on.board());
        assertEquals(200, on.food());
        assertFalse("no run left or above a lone cell", clearMatches(3, 3));
    }

    @Test
    public void aNewBoardHoldsNoRun() throws Exception {
        try {
            for (int i = 0; i < 20; i++) {
                // Twenty fresh boards are checked for three equal cells in any row or column, and
                // state 11 is set back afterwards.
                on.call(stage, "fillBoard");
                int[][] b = on.board();
                for (int r = 0; r < b.length; r++) {
                    for (int c = 0; c < b[r].length; c++) {
                        assertFalse(c >= 2 && b[r][c] == b[r][c - 1] && b[r][c] == b[r][c - 2]);
                        assertFalse(r >= 2 && b[r][c] == b[r - 1][c] && b[r][c] == b[r - 2][c]);
                    }
                }
            }
        } finally {
            on.set("PuzzleCanvas", "state", 11);
        }
    }

    @Test
    public void wrapTextBreaksAtNewlinesAtTheLastSpaceThatFitsAndCutsLongWords() throws Exception {
        Font font = (Font) on.get("GameConstants", "font");
        // Checks a newline split, a break after the last space that fits, and a long word cut into
        // pieces no wider than "abcd" that join back to the original.
        assertEquals(lines("ab", "cd"), wrap("ab\ncd", font, 300));
        assertEquals(lines("one two ", "three"), wrap("one two three", font, font.stringWidth("one two th")));
        Vector<?> cut = wrap("abcdefghij", font, font.stringWidth("abcd"));
        assertEquals("abcd", cut.get(0));
        assertEquals("abcdefghij", String.join("", (Vector<String>) cut));
        for (Object line : cut) {
            assertTrue(font.stringWidth((String) line) <= font.stringWidth("abcd"));
        }
    }

    static Vector<String> lines(String... lines) {
        return new Vector<>(java.util.Arrays.asList(lines));
    }

    @SuppressWarnings("unchecked")
    Vector<String> wrap(String text, Font font, int width) throws Exception {
        // A String target makes Phone.call invoke the static method with no instance.
        return (Vector<String>) on.call("GameScreen", "wrapText", text, font, width, " ");
    }
}
