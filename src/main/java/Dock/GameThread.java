/*
 * Runs the game's single worker loop: it shows the intro, steps a level through the numbered
 * states kept in PuzzleCanvas.state, or animates the menu while GameScreen.state is not 0. It
 * shares static state with PuzzleCanvas (state, foodLeft, cat, pendingAlert, blinkCounter,
 * allCleared) and with LevelState (cleared, targets). Other threads change activeScreen and the
 * states to move it on, and the loops that poll those values rely on that. The constructor leaves
 * renderer and stage null, so renderer must be assigned before start() because the intro path uses
 * it at once. The level path ends as soon as stage is null.
 */
package Dock;

public final class GameThread extends Thread {

    /**
     * The level being played; while it is null the level loop never runs.
     */
    PuzzleCanvas stage;
    GameScreen renderer;
    /**
     * Static, so each GameThread and LevelState.activate see the same value.
     */
    static int timeLeft = 0;
    private boolean running = true;
    /**
     * Flips between 0 and 1: during a slide with an alert pending it changes each frame, and in
     * the menu it alternates short and long waits.
     */
    int eyeFrame = 0;
    long secondStart;
    /**
     * Only 0 (menu) and 1 (level) are handled; any other value leaves the loop doing nothing but
     * the 50 ms sleep.
     */
    int activeScreen = 0;

    /**
     * Setting the static timeLeft here means building a second thread clears the shared counter
     * too.
     */
    public GameThread() {
        timeLeft = 0;
        stage = null;
        renderer = null;
    }

    /**
     * This is the main loop for the whole game. On each pass it plays the intro, runs a level's
     * state machine (activeScreen 1) or runs the menu loop (activeScreen 0), then sleeps 50 ms.
     * Nothing shown ever clears running, so the loop runs for the life of the app.
     */
    public final void run() {
        while (running) {

            if (GameMidlet.introPending) {
                renderer.showIntro();
            } else {
                switch (activeScreen) {

                    case 1:
                        // Local to one entry into case 1, so it survives across passes of the
                        // inner loop but starts at 0 each time the level is entered again. A value
                        // of 1 marks the slide under way as the undoing of a swap.
                        int swapBack = 0;
                        // When the level is already in state 7 or 19, this repaints once and
                        // pauses 300 ms; the inner loop below is then skipped.
                        if ((PuzzleCanvas.state == 7 || PuzzleCanvas.state == 19) && stage != null) {
                            PuzzleCanvas.repaint();
                            sleepFor(300);
                        }
                        // The inner loop stays inside the level until PuzzleCanvas.state becomes 7
                        // or 19, or the stage is gone.
                        while (PuzzleCanvas.state != 7 && PuzzleCanvas.state != 19
                                && stage != null) {
                            switch (PuzzleCanvas.state) {
                                case 0:
                                    if (PuzzleCanvas.state == 0) {
                                        PuzzleCanvas.repaint();
                                    }
                                    break;
                                case 1:
                                    // slide the moved cells back into place

                                    if (PuzzleCanvas.pendingAlert && !(swapBack == 1)) {
                                        eyeFrame = 0;
                                    }

                                    // The slide's length is set by the larger of the two offsets,
                                    // compared on its absolute value.
                                    int distX = 0, distY = 0;
                                    if (stage.swapOffsetX > 0) {
                                        distX = stage.swapOffsetX;
                                    } else {
                                        distX = -stage.swapOffsetX;
                                    }
                                    if (stage.swapOffsetY > 0) {
                                        distY = stage.swapOffsetY;
                                    } else {
                                        distY = -stage.swapOffsetY;
                                    }
                                    int steps = 0;
                                    // steps is four per cell moved: an offset of -60 with a
                                    // cellWidth of 30 gives distX 60 and steps = 6000 / 750 = 8.
                                    // An offset under a quarter of a cell gives 0 steps, so the
                                    // loop is skipped and the offsets keep their values.
                                    if (distX > distY) {
                                        steps = (100 * distX) / (25 * stage.cellWidth);
                                    } else {
                                        steps = (100 * distY) / (25 * stage.cellHeight);

                                    }

                                    for (int j = steps; j > 0; j--) {
                                        // Scaling by (j-1)/j shrinks the offset about evenly, for
                                        // example 60, 52, 44 and so on, and the last step (j = 1)
                                        // sets it to exactly 0.
                                        stage.swapOffsetX = stage.swapOffsetX * (j - 1) / j;
                                        stage.swapOffsetY = stage.swapOffsetY * (j - 1) / j;

                                        PuzzleCanvas.repaint();
                                        // Each frame waits 350/steps ms, so a slide takes about
                                        // 350 ms whatever its length: 8 steps wait 43 ms each.
                                        // steps is never 0 here because the loop only runs while j
                                        // > 0.
                                        sleepFor(350 / steps);

                                        if (PuzzleCanvas.pendingAlert) {
                                            if (eyeFrame == 0) {
                                                eyeFrame = eyeFrame + 1;
                                            } else {
                                                eyeFrame = eyeFrame - 1;
                                            }

                                        }

                                    }

                                    // An undo slide ends the move and returns to idle with the
                                    // alert cleared; a forward slide goes on to state 2 to look
                                    // for matches.
                                    if (swapBack == 1) {
                                        PuzzleCanvas.state = 0;
                                        swapBack = 0;
                                        PuzzleCanvas.pendingAlert = false;
                                    } else {
                                        PuzzleCanvas.state = 2;

                                    }
                                    break;
                                case 2: {
                                    // after a swap: keep it if it made a match, else swap back
                                    if (PuzzleCanvas.pendingAlert) {
                                        // While an alert is pending the swap is undone without
                                        // looking for matches.
                                        stage.swapCells(stage.cursorCol, stage.cursorRow, stage.targetCol, stage.targetRow);
                                        swapBack = 1;
                                    } else {
                                        boolean c = false;
                                        // Two separate ifs, so both ends of the swap are checked
                                        // even when the first one matches.
                                        if (stage.clearMatches(stage.cursorRow, stage.cursorCol)) {
                                            c = true;
                                        }
                                        if (stage.clearMatches(stage.targetRow, stage.targetCol)) {
                                            c = true;
                                        }
                                        if (c == false) {
                                            // The 200 ms pause lets the failed swap show before it
                                            // slides back. Setting swapBack to 1 makes state 1
                                            // finish at idle.
                                            sleepFor(200);
                                            stage.swapCells(stage.cursorCol, stage.cursorRow, stage.targetCol, stage.targetRow);
                                            swapBack = 1;
                                        } else {
                                            PuzzleCanvas.state = 5;
                                        }
                                    }
                                }
                                break;
                                case 5:
                                    // resolveMatches runs before foodLeft is tested, so the last
                                    // match of a level is counted before the level can end.
                                    stage.resolveMatches();
                                    if (PuzzleCanvas.foodLeft <= 0) {
                                        stage.resetLevel();
                                        // cleared is indexed by the part number, with one slot for
                                        // each of the 10 targets.
                                        LevelState.cleared[PuzzleCanvas.cat] = 1;
                                        PuzzleCanvas.state = 6;
                                        stage.overlayImage = GameScreen.loadImage("/upLevel.png");
                                    } else {
                                        if (PuzzleCanvas.foodLeft > LevelState.targets[PuzzleCanvas.cat] - GameConstants.tolerance) {
                                            stage.refillDisabled = true;
                                            stage.freeSwapDisabled = true;
                                        } else {
                                            stage.refillDisabled = false;
                                            stage.freeSwapDisabled = false;

                                        }
                                        PuzzleCanvas.repaint();
                                        // A state 8 set during the steps above is kept for the
                                        // next pass; any other state goes back to idle.
                                        if (PuzzleCanvas.state != 8) {
                                            PuzzleCanvas.state = 0;
                                        }
                                    }
                                    break;
                                case 8: {
                                    PuzzleCanvas.repaint();
                                    // Below target, the thread repaints and waits 1.5 s, and the
                                    // inner loop comes back here for as long as the state stays 8.
                                    // At or above target it polls every 100 ms, so only another
                                    // thread can end state 8.
                                    if (PuzzleCanvas.foodLeft < LevelState.targets[PuzzleCanvas.cat]) {
                                        sleepFor(1500);
                                    } else {
                                        while (PuzzleCanvas.state == 8) {
                                            sleepFor(100);
                                        }
                                    }
                                }
                                break;
                                case 6:
                                    // level cleared: wipe the board and pick the next uncleared part
                                    PuzzleCanvas.repaint();
                                    // The wipe runs from the bottom-right cell to the top-left,
                                    // showing value 10 in each cell for 20 ms before setting it to
                                    // -1.
                                    for (int y = PuzzleCanvas.rows - 1; y >= 0; y--) {
                                        for (int x = PuzzleCanvas.cols - 1; x >= 0; x--) {

                                            stage.markCell(y, x);
                                            stage.board[y][x] = 10;
                                            PuzzleCanvas.repaint();
                                            sleepFor(20);
                                            stage.board[y][x] = -1;
                                        }
                                    }
                                    // Set before the search, so once this case ends the loop moves
                                    // on to the blinking state.
                                    PuzzleCanvas.state = 34;
                                    // This searches parts 1 to 8 for one not yet cleared, starting
                                    // after the current part and wrapping round. Index 0 is never
                                    // picked. noneLeft stays true only when every other part is
                                    // cleared.
                                    int part = PuzzleCanvas.cat + 1;
                                    if (part > 8) {
                                        part = 1;
                                    }
                                    boolean noneLeft = true;
                                    while (part != PuzzleCanvas.cat) {
                                        if (part > 8) {
                                            part = 1;
                                        }
                                        if (LevelState.cleared[part] == 0) {
                                            PuzzleCanvas.cat = part;
                                            noneLeft = false;
                                            break;
                                        }
                                        part++;
                                    }
                                    // When no part is left, cat keeps its value and only
                                    // allCleared reports the end.
                                    PuzzleCanvas.allCleared = noneLeft;
                                    PuzzleCanvas.repaint();
                                    // The overlay loaded when the level ended is dropped once the
                                    // wipe is done.
                                    stage.overlayImage = null;
                                    break;

                                case 11:
                                    PuzzleCanvas.repaint();
                                    // The thread blocks here until activeScreen leaves 1.
                                    while (activeScreen == 1) {
                                        sleepFor(100);
                                    }
                                    break;
                                case 33:
                                    // This case leaves the state unchanged.
                                    stage.loadImages();
                                    break;
                                case 34:
                                    // The counter cycles 1, 2, 0 at 500 ms a step: going from 2 to
                                    // 3 it is reset to 0 at once.
                                    PuzzleCanvas.blinkCounter++;
                                    sleepFor(500);
                                    if (PuzzleCanvas.blinkCounter > 2) {
                                        PuzzleCanvas.blinkCounter = 0;
                                    }
                                    PuzzleCanvas.repaint();
                                    break;
                                case 35:
                                    // all parts done: reset progress and go back to the menu
                                    sleepFor(7000);
                                    PuzzleCanvas.allCleared = false;
                                    // All 10 entries are cleared, including index 0, which the
                                    // part search never picks.
                                    for (int z = 0; z < LevelState.cleared.length; z++) {
                                        LevelState.cleared[z] = 0;
                                    }
                                    stage.restartGame();
                                    GameMidlet.introPending = false;
                                    activeScreen = 0;
                                    // State 7 ends the inner loop, and activeScreen 0 sends the
                                    // next outer pass to the menu.
                                    PuzzleCanvas.state = 7;
                                    PuzzleCanvas.repaint();
                                    break;

                            }
                        }
                        break;
                    case 0:
                        // The start time is stamped every time the menu branch is entered.
                        PuzzleCanvas.startMillis = System.currentTimeMillis();
                        if (GameScreen.state == 33) {
                            renderer.loadResources();
                        }
                        // The menu loop ends when GameScreen.state reaches 0 or a level starts.
                        // While eyeFrame is not zero, the thread waits about 1.7 s in 170 ms
                        // slices, so a change of activeScreen cuts the wait short.
                        while (GameScreen.state != 0 && activeScreen == 0) {
                            // The two branches alternate, giving a 150 ms pause then a wait of up
                            // to 1.7 s, with a repaint after each.
                            if (eyeFrame != 0) {
                                eyeFrame = 0;
                                int slices = 10;
                                while (slices > 0 && activeScreen == 0) {
                                    slices -= 1;
                                    sleepFor(170);
                                }
                            } else {
                                eyeFrame++;
                                sleepFor(150);
                            }
                            GameScreen.repaint();
                        }
                        break;
                }
            }
            // Runs on every outer pass, so the loop never spins without pausing, even when no
            // branch did any work.
            sleepFor(50);
        }
    }

    /**
     * An interrupt is printed and swallowed, so the sleep may end early and the caller carries on
     * as if it had finished.
     */
    public static void sleepFor(int millisecs) {
        try {
            Thread.sleep(millisecs);
        } catch (InterruptedException e) {
            System.out.println("thread sleeping exception");
        }

    }
}
