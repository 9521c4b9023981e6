/*
 * Keeps game progress in static arrays indexed by part number 0 to 9: food targets, time limits
 * and cleared flags, which GameThread reads and writes. activate stores a BoardState built from
 * the stage's board, the thread's timeLeft and the food left, then calls
 * GameScreen.saveCatRecords. deactivate drops that snapshot.
 */
package Dock;

//When saving the state of a level, LevelState is used to save the current level state
public final class LevelState {

    boolean active;
    static BoardState board;
    static int [] targets;
    static int [] timeLimits;
    static int [] cleared;

    final void activate() {
        active = true;
        board = new BoardState(GameMidlet.stage.board, GameThread.timeLeft, PuzzleCanvas.foodLeft);
        GameScreen.saveCatRecords();
    }

    final void deactivate() {
        active = false;
        board = null;
    }

    static {
        // Entry i is the target for part i; GameThread compares foodLeft with
        // targets[PuzzleCanvas.cat].
        targets = new int[] {100, 200, 500, 500, 1000, 1000, 900, 900, 800, 100};
        timeLimits = new int[] {100, 300, 360, 360, 600, 600, 420, 420, 360, 100};
        // Starts with every part not cleared (0); a level sets its entry to 1.
        cleared = new int[10];
    }
    static {
        int[] thresholdPoints = new int[9];
        thresholdPoints[1] = 1500;
        thresholdPoints[2] = 3500;
        thresholdPoints[3] = 5500;
        thresholdPoints[4] = 8000;
        thresholdPoints[5] = 11000;
        thresholdPoints[6] = 14000;
        thresholdPoints[7] = 16000;
        thresholdPoints[8] = 18000;
        int[] defaultTargets = {100, 100, 100, 100, 100, 100, 100, 100, 100, 100};
    }
}
