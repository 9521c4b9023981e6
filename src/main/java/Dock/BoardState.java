/*
 * Holds one saved board grid, time left and food left in shared static fields.
 */
package Dock;

final class BoardState {

    public BoardState(int[][] board, int seconds, int food) {
        cells = board;
        timeLeft = seconds;
        foodLeft = food;
    }

    static int[][] cells = new int[PuzzleCanvas.rows][PuzzleCanvas.cols];
    static int timeLeft;
    static int foodLeft;
}
