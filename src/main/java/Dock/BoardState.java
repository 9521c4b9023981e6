package Dock;

final class BoardState {

    /**
     * The constructor writes to static fields, so each new instance replaces the single shared
     * snapshot. The board array is stored, not copied, so it keeps changing with the live board.
     */
    public BoardState(int[][] sx, int sy, int remaining) {
        cells = sx;
        limit = sy;
        value = remaining;
    }

    static int[][] cells = new int[PuzzleCanvas.rows][PuzzleCanvas.cols];
    static int limit;
    static int value;
}
