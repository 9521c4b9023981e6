/*
 * Runs a tile-matching board game in which the player first picks one of eight parts (the field
 * cat, 1..8) on a selection screen. Swapping neighbouring cells forms runs of three or more equal
 * kinds, which are marked, charged against foodLeft through foodValues, flashed, removed and
 * refilled by resolveMatches. The int field state selects what paint draws and how onKeyPressed
 * and handleGameKey treat keys, and onPointerPressed and onPointerDragged turn touches into those
 * same key codes. paint also counts timeLeft down and switches to the game-over state, so the
 * clock only moves while frames are painted. loadImages must run before any screen but loading is
 * drawn, and releaseImages drops most images again before the record dialog or the win text.
 */
package Dock;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PuzzleCanvas
{

    private GameThread gameThread;
    private Image loadingImage;
    private Image loadingLogoImage;
    private Image boxImage;
    private Image selectorImage;
    private Image itemImage;
    Image overlayImage;
    private Image backgroundImage;
    private Image softKeyRightImage;
    private Image softKeyLeftImage;
    private Image volumeImage;
    private Image menuSettingImage;
    Image gameOverImage;
    private Image menuStripImage;
    private Image timeNumImage;
    private Image triangleImage;
    private Image menuBackImage;
    private Image stageImage;
    private Image titleImage;
    private Image stepImage;
    private Image fatBarImage;
    private Image fatNumImage;
    private Image exitBackImage;
    private Image catBodyImage;
    private Image catBackImage;
    private Image headImage;
    private Image leftHandImage;
    private Image rightHandImage;
    private Image upBellyImage;
    private Image downBellyImage;
    private Image leftLegImage;
    private Image rightLegImage;
    private Image tailImage;
    private Image shadowImage;
    private Image sideArrowImage;
    private Image allWinImage;

    //big /small images
    private Image bigHeadImage;
    private Image smallHeadImage;
    private Image bigLeftHandImage;
    private Image smallLeftHandImage;
    private Image bigRightHandImage;
    private Image smallRightHandImage;
    private Image bigUpBellyImage;
    private Image smallUpBellyImage;
    private Image bigDownBellyImage;
    private Image smallDownBellyImage;
    private Image bigLeftLegImage;
    private Image smallLeftLegImage;
    private Image bigRightLegImage;
    private Image smallRightLegImage;
    private Image bigTailImage;
    private Image smallTailImage;
    private Image timeTitleImage;
    private Image deleteRecordImage;
    private Image rewriteImage;

    /**
     * Index of the chosen part. Touch and key handling keep it in 1..8 when cleared.length is 10.
     * It also indexes LevelState.targets, timeLimits and cleared, so it must stay inside those
     * arrays.
     */
    static int cat = 1;
    /**
     * A chosen part that is not yet cleared is drawn only while this is below blinkThreshold,
     * which makes it blink. Choosing a part resets it to 0 so the new choice shows at once.
     */
    static int blinkCounter;
    private int blinkThreshold = 2;
    /**
     * Screen selector read by paint and the input handlers: 33 loading, 7 options, 34 part
     * selection, 35 win text, 19 record dialog, 0 waiting for a move, 1 swap drawn with offsets.
     * In 5 keys only move the cursor and resolveMatches flashes marked cells. 6 adds the overlay
     * and marks cells without charging food, 8 is game over, and 11 only reacts to -7.
     */
    static int state;
    /**
     * Progress of the loading screen: tickLoading adds one each time, and values 2, 3, 4 and 5
     * each light one more quarter of the logo.
     */
    private int loadingStep = 0;
    /**
     * Raised by moveSelection when the scanned row or column holds the value tileKinds + 1.
     */
    static boolean pendingAlert = false;
    /**
     * Item flags: while true the item's half of itemImage is drawn from the lower row and its key
     * (STAR for refill, POUND for free swap) is refused. resetLevel sets both back to true.
     */
    boolean refillDisabled = true;
    boolean freeSwapDisabled = true;
    /**
     * True after a free swap is bought: arrow keys then move the target instead of the cursor, and
     * -5 or KEY_NUM5 swaps cursor and target with no adjacency needed.
     */
    private boolean freeSwapMode = false;
    /**
     * Set by resolveMatches during its flash frames: while true, paint draws marked cells from row
     * 1 of box.png instead of row 0.
     */
    private boolean flashOn = false;
    /**
     * Options page shown in state 7: 7 is the four-item list, 3 the volume bar and 4 the scrolling
     * text.
     */
    private static int menuPage;
    /**
     * Highlighted item on the option list, 0..3. Up and down wrap it at both ends.
     */
    private int menuIndex = 0;
    /**
     * Size of one cell. loadImages sets it to a tenth of box.png's width and a quarter of its
     * height, so the strip holds 10 kinds across and 4 drawing variants down.
     */
    int cellWidth;
    int cellHeight;
    // marked cells hold their kind plus tileKinds + 2
    private int tileKinds = 10;
    /**
     * Board size, read once from GameConstants. Every loop over board, dropRows and the cursor
     * limits uses these.
     */
    static int rows = GameConstants.gridRows;
    static int cols = GameConstants.gridCols;
    private int screenWidth = GameConstants.screenWidth;
    private int screenHeight = GameConstants.screenHeight;
    private int boardTop = GameConstants.boardTop;
    private int timerX = GameConstants.timerX;
    private int timerY = GameConstants.timerY;
    private int foodNumX = GameConstants.foodNumX;
    private int foodNumY = GameConstants.foodNumY;
    private int itemX = GameConstants.itemX;
    private int itemY = GameConstants.itemY;
    /**
     * Whether the cursor cell is picked up. In state 0 the next arrow then swaps it with that
     * neighbour instead of moving the cursor.
     */
    private boolean selected = false;
    /**
     * Cursor cell. targetRow and targetCol below are the other cell of a swap, set by
     * moveSelection or moved directly by the arrows in free-swap mode.
     */
    int cursorRow;
    int cursorCol;
    int targetRow;
    int targetCol;
    /**
     * Per column, the row from which cells are drawn raised by drawBoard during a fall, or -1 when
     * the column is drawn normally. paint's own bottom-up loop stops at this row.
     */
    private int[] dropRows;
    /**
     * Set to 1 and then 0 for each one-cell fall. drawBoard lifts falling cells by dropStep half
     * cells, so each fall shows two frames.
     */
    private int dropStep = 0;
    /**
     * Pixel distance between the two swapped cells, set by swapCells. paint adds it to the cursor
     * cell and subtracts it from the target cell while state is 1.
     */
    int swapOffsetX = 0;
    int swapOffsetY = 0;
    /**
     * Cell values, indexed [row][col]: -1 is empty, 0..9 a kind, and kind + tileKinds + 2 a cell
     * marked for removal. Row grows downward on screen and col to the right.
     */
    int[][] board;
    static Random random = new Random();
    /**
     * Paired inclusive ranges for new cells, chosen by kindIndex: indices 0-5 span five kinds,
     * 6-10 six kinds and 11-14 seven kinds. For example, index 7 gives kinds 1..6.
     */
    private int[] kindMin = {0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 0, 1, 2, 3, 3};
    private int[] kindMax = {4, 5, 6, 7, 8, 9, 5, 6, 7, 8, 9, 6, 7, 8, 9, 9};
    /**
     * Range pair used by the latest fill. A refill that drops a column reuses it without choosing
     * again.
     */
    private int kindIndex;
    /**
     * Counts flash rounds within one resolveMatches call and is set back to 0 when the call ends.
     */
    private int chainCount = 0;
    /**
     * Food counter of the current part. It is set to LevelState.targets[cat] when a part starts,
     * lowered by foodValues[kind] for each marked cell, and raised by hintFood for each item
     * bought. paint ends the game once it passes target + overfeedLimit.
     */
    static int foodLeft;
    /**
     * Amount taken off foodLeft per marked cell, indexed by kind. Negative entries raise it.
     * Example: marking three kind-0 cells lowers foodLeft by 18, while three kind-1 cells raise it
     * by 3.
     */
    private int[] foodValues = {6, -1, 5, -2, 4, -3, 2, -1, 3, -2, 0};
    /**
     * 0 when time ran out and 1 when foodLeft passed its limit. It picks which half of
     * gameOverImage paint shows.
     */
    static byte gameOverReason = 0;
    /**
     * Lines of GameConstants.winText, wrapped on the first paint of state 35 and reused after
     * that.
     */
    private Vector winLines = null;
    /**
     * Top-left corner of the body on the selection screen. It is set in loadImages and on each
     * paint of state 34, and the touch hit boxes are measured from it.
     */
    private int catX;
    private int catY;
    /**
     * When false, the one-argument constructor builds a new board. It also sends loadImages to
     * selection rather than play when GameScreen.state is 5. It is set true when leaving selection
     * with -7 and false by option item 1.
     */
    static boolean recordSaved = false;
    /**
     * When true, selection no longer skips cleared parts, the left soft key is hidden, allWinImage
     * is drawn, and -7 opens the win text instead of the record dialog.
     */
    static boolean allCleared = false;
    /**
     * Partner of flashOn: while true, marked cells are also drawn from row 2 of box.png.
     */
    private boolean flashAlt;
    /**
     * Mixed into each seed by randomInRange, and raised by 3 per call so that calls within the
     * same millisecond get different seeds.
     */
    private static int seedCounter = 0;
    static long startMillis;
    /**
     * Clock readings taken just before and after releaseImages in returnToMenu.
     */
    static long releaseStart = 0L;
    static long releaseEnd = 0L;
    /**
     * Chooses the dialog drawn in state 19: 0 draws deleteRecordImage and 1 draws rewriteImage. It
     * also decides which test paint uses to close the dialog on its own.
     */
    private byte dialogMode;
    /**
     * Point where the current touch began, or 9999 after a drag has been acted on. 9999 lies
     * outside the board, so no further swap fires until the next press.
     */
    private int touchX;
    private int touchY;

    /**
     * Builds a fresh board only when no record is being resumed. When a record is resumed, the
     * no-argument constructor replaces the board, the time and the food afterwards.
     */
    public PuzzleCanvas(byte variant)
    {
        // gameThread is read first because resetLevel writes gameThread.secondStart. board is
        // allocated before fillBoard writes into it.
        gameThread = GameMidlet.gameThread;
        board = new int[rows][cols];
        loadingImage = GameScreen.loadImage("/loading.png");
        loadingLogoImage = GameScreen.loadImage("/loading-logo.png");
        // Only these three images exist before loadImages runs, and they are all the loading
        // branch of paint needs before it returns.
        menuBackImage = GameScreen.loadImage("/MenuSetting.png");
        // fillBoard ends by setting state to 5, so the assignment below is what puts the canvas on
        // the loading screen.
        if (!recordSaved) {
            fillBoard();
            resetLevel();
        }
        state = 33;
    }

    public PuzzleCanvas()
    {
        // Runs the full constructor first, then overwrites its freshly filled board with the
        // stored cells, time and food.
        this((byte) 0);
        board = BoardState.cells;
        GameThread.timeLeft = BoardState.timeLeft;
        foodLeft = BoardState.foodLeft;
    }

    /**
     * Draws one frame for the current state and then the soft-key bar over it, except on the
     * loading screen, which returns early. In the play branch it also counts timeLeft down and may
     * switch to state 8, so drawing has side effects on game state.
     */
    protected final void paint(Graphics g)
    {
        // The record dialog can close itself. With dialogMode 1 and no cleared entry above 0 it
        // acts as -7. With dialogMode 0 and LevelState inactive it acts as -6. In both cases it
        // returns without drawing.
        if (state == 19) {
            if (dialogMode != 0) {
                boolean anyCleared = false;
                for (int idx = 0; idx < LevelState.cleared.length; idx++) {
                    if (LevelState.cleared[idx] > 0) {
                        anyCleared = true;
                        break;
                    }
                    anyCleared = false;
                }
                if (!anyCleared) {
                    onKeyPressed(-7);
                    return;
                }
                state = 19;
            } else {
                if (!GameMidlet.levelState.active) {
                    onKeyPressed(-6);
                    return;
                }
                state = 19;
            }
        }
        // The whole screen is cleared to white before each screen draws, and the clip is reset
        // because the previous frame leaves it narrowed.
        g.setColor(255, 255, 255);
        g.setFont(GameScreen.font);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        if (state == 33) {
            // loading screen
            g.setColor(-660304);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(menuBackImage, 0, 0, 0);
            g.drawImage(loadingImage, (screenWidth - loadingImage.getWidth()) / 2, screenHeight / 2 + loadingImage.getHeight(), 0);

            // The logo image holds two versions stacked vertically. The upper half is drawn first,
            // then quarters of the lower half are drawn over it by moving the image up by
            // logoHeight and clipping one quarter at a time. Example: loadingStep 3 lights the
            // first two quarters.
            int logoWidth = loadingLogoImage.getWidth();
            int logoHeight = loadingLogoImage.getHeight() / 2;
            int logoX = (screenWidth - logoWidth) / 2;
            int logoY = screenHeight / 2 - logoHeight;
            g.setClip(logoX, logoY, logoWidth, logoHeight);
            g.drawImage(loadingLogoImage, logoX, logoY, 0);

            // progress: each step reveals another quarter of the lit logo
            int quarter = loadingLogoImage.getWidth() / 4;
            if (loadingStep > 1) {
                g.setClip(logoX, logoY, quarter, logoHeight);
                g.drawImage(loadingLogoImage, logoX, logoY - logoHeight, 0);
            }
            if (loadingStep > 2) {
                g.setClip(logoX + quarter, logoY, quarter, logoHeight);
                g.drawImage(loadingLogoImage, logoX, logoY - logoHeight, 0);
            }
            if (loadingStep > 3) {
                g.setClip(logoX + (quarter << 1), logoY, quarter, logoHeight);
                g.drawImage(loadingLogoImage, logoX, logoY - logoHeight, 0);
            }
            if (loadingStep > 4) {
                g.setClip(logoX + quarter * 3, logoY, quarter, logoHeight);
                g.drawImage(loadingLogoImage, logoX, logoY - logoHeight, 0);
            }
            return;
        }
        if (state == 7) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(menuSettingImage, 0, 0, 0);
            switch (menuPage) {
                // Volume page. It uses title frame 0 of the five stacked in titleImage, and
                // sideArrowImage is split in half, with its left half clipped to the left of the
                // title and its right half to the right.
                case 3: {
                    g.drawImage(exitBackImage, (screenWidth - exitBackImage.getWidth()) / 2, (screenHeight - exitBackImage.getHeight()) / 2, 0);
                    //draw title arrows
                    g.setClip((screenWidth - titleImage.getWidth() - sideArrowImage.getWidth()) / 2, GameConstants.titleY + sideArrowImage.getHeight() / 8,
                            sideArrowImage.getWidth() / 2, sideArrowImage.getHeight());
                    g.drawImage(sideArrowImage, (screenWidth - titleImage.getWidth() - sideArrowImage.getWidth()) / 2,
                            GameConstants.titleY + sideArrowImage.getHeight() / 8, 0);
                    g.setClip((screenWidth - titleImage.getWidth() - sideArrowImage.getWidth()) / 2 + titleImage.getWidth()
                            + sideArrowImage.getWidth() / 2, GameConstants.titleY + sideArrowImage.getHeight() / 8, sideArrowImage.getWidth() / 2,
                            sideArrowImage.getHeight());
                    g.drawImage(sideArrowImage,
                            (screenWidth - titleImage.getWidth() - sideArrowImage.getWidth()) / 2 + titleImage.getWidth()
                            + sideArrowImage.getWidth() / 2, GameConstants.titleY + sideArrowImage.getHeight() / 8, 0);
                    //draw title
                    int titleHeight = titleImage.getHeight() / 5;
                    int titleX = (screenWidth - titleImage.getWidth()) / 2;
                    g.setClip(titleX, GameConstants.titleY, titleImage.getWidth(), titleHeight);
                    g.drawImage(titleImage, titleX, GameConstants.titleY, 0);

                    //draw volume bar
                    int volumeHeight = volumeImage.getHeight() / 2;
                    int volumeStep = volumeImage.getWidth() / 8;
                    g.setClip((screenWidth - volumeStep * 6) / 2, (screenHeight - volumeHeight) / 2, volumeStep * 6, volumeHeight);
                    g.drawImage(volumeImage, (screenWidth - volumeStep * 6) / 2, (screenHeight - volumeHeight) / 2, 0);
                    // volumeImage is 8 steps wide and two rows high. Six steps are shown from the
                    // upper row, then each level below GameConstants.volume is overdrawn from the
                    // lower row, with the clip picking its step. Example: volume 2 lights steps 0
                    // and 1.
                    for (int level = 0; level < GameScreen.maxVolume; level++) {
                        if (level <= GameConstants.volume - 1) {
                            g.setClip((screenWidth - volumeStep * 6) / 2 + level * volumeStep, (screenHeight - volumeHeight) / 2, volumeStep, volumeHeight);
                            g.drawImage(volumeImage, (screenWidth - volumeStep * 6) / 2 + level * volumeStep - level * volumeStep,
                                    (screenHeight - volumeHeight) / 2 - volumeHeight, 0);
                        }
                    }
                    break;
                }
                // Text page: the same arrows, title frame 1, and text drawn by GameScreen.drawText
                // at GameScreen.scrollOffset.
                case 4: {
                    g.drawImage(exitBackImage, (screenWidth - exitBackImage.getWidth()) / 2, (screenHeight - exitBackImage.getHeight()) / 2, 0);
                    //draw title arrows
                    g.setClip((screenWidth - titleImage.getWidth() - sideArrowImage.getWidth()) / 2, GameConstants.titleY + sideArrowImage.getHeight() / 8,
                            sideArrowImage.getWidth() / 2, sideArrowImage.getHeight());
                    g.drawImage(sideArrowImage, (screenWidth - titleImage.getWidth() - sideArrowImage.getWidth()) / 2,
                            GameConstants.titleY + sideArrowImage.getHeight() / 8, 0);
                    g.setClip((screenWidth - titleImage.getWidth() - sideArrowImage.getWidth()) / 2 + titleImage.getWidth()
                            + sideArrowImage.getWidth() / 2, GameConstants.titleY + sideArrowImage.getHeight() / 8, sideArrowImage.getWidth() / 2,
                            sideArrowImage.getHeight());
                    g.drawImage(sideArrowImage,
                            (screenWidth - titleImage.getWidth() - sideArrowImage.getWidth()) / 2 + titleImage.getWidth()
                            + sideArrowImage.getWidth() / 2, GameConstants.titleY + sideArrowImage.getHeight() / 8, 0);
                    //draw title
                    int titleHeight = titleImage.getHeight() / 5;
                    int titleX = (screenWidth - titleImage.getWidth()) / 2;
                    g.setClip(titleX, GameConstants.titleY, titleImage.getWidth(), titleHeight);
                    g.drawImage(titleImage, titleX, GameConstants.titleY - titleHeight * 1, 0);

                    g.setClip(0, 0, screenWidth, screenHeight);
                    GameScreen.drawText(g, GameScreen.font);
                    break;
                }
                case 7: {
                    //option menu
                    int stripWidth = menuStripImage.getWidth();
                    int stripHeight = menuStripImage.getHeight() / 5;
                    int stepWidth = stepImage.getWidth();
                    int stepHeight = stepImage.getHeight();
                    int stripX = (screenWidth - stripWidth) / 2;
                    // menuTop is the first strip's y. stepImage is drawn behind the highlighted
                    // strip, raised by stripHeight / menuCursorDivisor.
                    int menuTop = GameConstants.menuTop;

                    //draw cursor behind the selected strip
                    g.setClip((screenWidth - stepWidth) / 2, menuTop + menuIndex * (stripHeight + stripHeight / 2) - stripHeight / GameConstants.menuCursorDivisor,
                            stepWidth, stepHeight);
                    g.drawImage(stepImage, (screenWidth - stepWidth) / 2,
                            menuTop + menuIndex * (stripHeight + stripHeight / 2) - stripHeight / GameConstants.menuCursorDivisor, 0);
                    //draw strips
                    for (int item = 0; item < 2; item++) {
                        g.setClip(stripX, menuTop + item * (stripHeight + stripHeight / 2), stripWidth, stripHeight);
                        g.drawImage(menuStripImage, stripX, menuTop + item * (stripHeight + stripHeight / 2) - item * stripHeight, 0);
                    }
                    g.setClip(stripX, menuTop + 2 * (stripHeight + stripHeight / 2), stripWidth, stripHeight);
                    g.drawImage(menuStripImage, stripX, menuTop + 2 * (stripHeight + stripHeight / 2) - stripHeight * 2, 0);
                    g.setClip(stripX, menuTop + 3 * (stripHeight + stripHeight / 2), stripWidth, stripHeight);
                    g.drawImage(menuStripImage, stripX, menuTop + 3 * (stripHeight + stripHeight / 2) - stripHeight * 3, 0);
                    break;
                }
                default:
                    break;
            }
        } else if (state == 34) {
            //cat selection screen
            g.setClip(0, 0, screenWidth, screenHeight);
            // Part selection screen: background, stage, title frame 3, body, then one image per
            // part over the body.
            g.drawImage(menuBackImage, 0, 0, 0);
            g.drawImage(catBackImage, 0, 0, 0);

            int stepWidth = stepImage.getWidth();
            int stepHeight = stepImage.getHeight();
            int stepX = (screenWidth - stepWidth) / 2;
            int topY = GameConstants.catTitleY;
            g.setClip(stepX, topY, stepWidth, stepHeight);
            g.drawImage(stepImage, stepX, topY, 0);
            //draw title
            int titleWidth = titleImage.getWidth();
            int titleHeight = titleImage.getHeight() / 5;
            int titleX = (screenWidth - titleWidth) / 2;
            g.setClip(titleX, topY, titleWidth, titleHeight);
            g.drawImage(titleImage, titleX, topY - titleHeight * 3, 0);
            //draw cat
            int bodyWidth = catBodyImage.getWidth();
            int bodyHeight = catBodyImage.getHeight();
            int bodyX = (screenWidth - bodyWidth) / 2;
            int bodyY = (screenHeight - bodyHeight) / 2 + GameConstants.catOffsetY;
            // The body position is kept in catX and catY so the part images and the touch hit
            // boxes line up with what is on screen.
            catX = bodyX;
            catY = bodyY;
            g.setClip(bodyX, bodyY, bodyWidth, bodyHeight);
            // Each part follows one rule: it is drawn if cleared[i] is 1, otherwise only while it
            // is the chosen part and blinkCounter < blinkThreshold. Hands sit at the body's top
            // corners, legs at its bottom corners, the tail on its bottom edge, and the head and
            // belly parts are centred at its top.
            g.drawImage(catBodyImage, bodyX, bodyY, 0);

            //head: drawn when cleared, blinking when selected
            if (LevelState.cleared[1] == 1) {
                int partWidth = headImage.getWidth();
                int partHeight = headImage.getHeight();
                int partX = (screenWidth - partWidth) / 2;
                g.setClip(partX, bodyY, partWidth, partHeight);
                g.drawImage(headImage, partX, bodyY, 0);
            } else if (cat == 1) {
                int partWidth = headImage.getWidth();
                int partHeight = headImage.getHeight();
                int partX = (screenWidth - partWidth) / 2;
                if (blinkCounter < blinkThreshold) {
                    g.setClip(partX, bodyY, partWidth, partHeight);
                    g.drawImage(headImage, partX, bodyY, 0);
                }
            }
            //left hand
            if (LevelState.cleared[2] == 1) {
                int partWidth = leftHandImage.getWidth();
                int partHeight = leftHandImage.getHeight();
                int partX = catX;
                g.setClip(partX, bodyY, partWidth, partHeight);
                g.drawImage(leftHandImage, partX, bodyY, 0);
            } else if (cat == 2) {
                int partWidth = leftHandImage.getWidth();
                int partHeight = leftHandImage.getHeight();
                int partX = catX;
                if (blinkCounter < blinkThreshold) {
                    g.setClip(partX, bodyY, partWidth, partHeight);
                    g.drawImage(leftHandImage, partX, bodyY, 0);
                }
            }
            //right hand
            if (LevelState.cleared[3] == 1) {
                int partWidth = rightHandImage.getWidth();
                int partHeight = rightHandImage.getHeight();
                int partX = catX + catBodyImage.getWidth() - partWidth;
                g.setClip(partX, bodyY, partWidth, partHeight);
                g.drawImage(rightHandImage, partX, bodyY, 0);
            } else if (cat == 3) {
                int partWidth = rightHandImage.getWidth();
                int partHeight = rightHandImage.getHeight();
                int partX = catX + catBodyImage.getWidth() - partWidth;
                if (blinkCounter < blinkThreshold) {
                    g.setClip(partX, bodyY, partWidth, partHeight);
                    g.drawImage(rightHandImage, partX, bodyY, 0);
                }
            }
            //up belly
            if (LevelState.cleared[4] == 1) {
                int partWidth = upBellyImage.getWidth();
                int partHeight = upBellyImage.getHeight();
                int partX = (screenWidth - partWidth) / 2;
                g.setClip(partX, bodyY, partWidth, partHeight);
                g.drawImage(upBellyImage, partX, bodyY, 0);
            } else if (cat == 4) {
                int partWidth = upBellyImage.getWidth();
                int partHeight = upBellyImage.getHeight();
                int partX = (screenWidth - partWidth) / 2;
                if (blinkCounter < blinkThreshold) {
                    g.setClip(partX, bodyY, partWidth, partHeight);
                    g.drawImage(upBellyImage, partX, bodyY, 0);
                }
            }
            //down belly
            if (LevelState.cleared[5] == 1) {
                int partWidth = downBellyImage.getWidth();
                int partHeight = downBellyImage.getHeight();
                int partX = (screenWidth - partWidth) / 2;
                g.setClip(partX, bodyY, partWidth, partHeight);
                g.drawImage(downBellyImage, partX, bodyY, 0);
            } else if (cat == 5) {
                int partWidth = downBellyImage.getWidth();
                int partHeight = downBellyImage.getHeight();
                int partX = (screenWidth - partWidth) / 2;
                if (blinkCounter < blinkThreshold) {
                    g.setClip(partX, bodyY, partWidth, partHeight);
                    g.drawImage(downBellyImage, partX, bodyY, 0);
                }
            }
            //left leg
            if (LevelState.cleared[6] == 1) {
                int partWidth = leftLegImage.getWidth();
                int partHeight = leftLegImage.getHeight();
                int partX = catX;
                int partY = catY + catBodyImage.getHeight() - partHeight;
                g.setClip(partX, partY, partWidth, partHeight);
                g.drawImage(leftLegImage, partX, partY, 0);
            } else if (cat == 6) {
                int partWidth = leftLegImage.getWidth();
                int partHeight = leftLegImage.getHeight();
                int partX = catX;
                int partY = catY + catBodyImage.getHeight() - partHeight;
                if (blinkCounter < blinkThreshold) {
                    g.setClip(partX, partY, partWidth, partHeight);
                    g.drawImage(leftLegImage, partX, partY, 0);
                }
            }
            //right leg
            if (LevelState.cleared[7] == 1) {
                int partWidth = rightLegImage.getWidth();
                int partHeight = rightLegImage.getHeight();
                int partX = catX + catBodyImage.getWidth() - partWidth;
                int partY = catY + catBodyImage.getHeight() - partHeight;
                g.setClip(partX, partY, partWidth, partHeight);
                g.drawImage(rightLegImage, partX, partY, 0);
            } else if (cat == 7) {
                int partWidth = rightLegImage.getWidth();
                int partHeight = rightLegImage.getHeight();
                int partX = catX + catBodyImage.getWidth() - partWidth;
                int partY = catY + catBodyImage.getHeight() - partHeight;
                if (blinkCounter < blinkThreshold) {
                    g.setClip(partX, partY, partWidth, partHeight);
                    g.drawImage(rightLegImage, partX, partY, 0);
                }
            }
            //tail
            if (LevelState.cleared[8] == 1) {
                int partWidth = tailImage.getWidth();
                int partHeight = tailImage.getHeight();
                int partX = (screenWidth - partWidth) / 2;
                int partY = catY + catBodyImage.getHeight() - partHeight;
                g.setClip(partX, partY, partWidth, partHeight);
                g.drawImage(tailImage, partX, partY, 0);
            } else if (cat == 8) {
                int partWidth = tailImage.getWidth();
                int partHeight = tailImage.getHeight();
                int partX = (screenWidth - partWidth) / 2;
                int partY = catY + catBodyImage.getHeight() - partHeight;
                if (blinkCounter < blinkThreshold) {
                    g.setClip(partX, partY, partWidth, partHeight);
                    g.drawImage(tailImage, partX, partY, 0);
                }
            }

            //draw stage
            int stageWidth = stageImage.getWidth();
            // The stage image is centred and moved by stageOffsetY. It is drawn after the parts,
            // so it covers them where they overlap.
            int stageHeight = stageImage.getHeight();
            int stageX = (screenWidth - stageWidth) / 2;
            int stageY = (screenHeight - stageHeight) / 2 + GameConstants.stageOffsetY;
            g.setClip(stageX, stageY, stageWidth, stageHeight);
            g.drawImage(stageImage, stageX, stageY, 0);

            //all parts done: draw all clear
            if (allCleared) {
                // Drawn last so the all-clear image lies over the cat and the stage.
                int winWidth = allWinImage.getWidth();
                int winHeight = allWinImage.getHeight();
                int winX = (screenWidth - winWidth) / 2;
                int winY = (screenHeight - winHeight) / 2;
                g.setClip(winX, winY, winWidth, winHeight);
                g.drawImage(allWinImage, winX, winY, 0);
            }
        } else if (state != 19) {
            // Win text on a pink fill and menuSettingImage, which is only drawn if present because
            // releaseImages has emptied most other images by now.
            if (state == 35) {
                g.setColor(0xFFC0CB);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (menuSettingImage != null) {
                    g.drawImage(menuSettingImage, 0, 0, 0);
                }
                g.setColor(0xE6E6FA);//lavender color
                // Wrapping is done once and kept in winLines. Lines are spaced by the font height
                // plus 2 pixels.
                if (winLines == null) {
                    winLines = GameScreen.wrapText(GameConstants.winText, GameConstants.font, GameConstants.winTextWidth, " ");
                }
                for (int line = 0; line < winLines.size(); line++) {
                    g.drawString((String) winLines.elementAt(line), (screenWidth - GameConstants.winTextWidth) / 2 + GameConstants.winTextIndent,
                            screenHeight / 3 + line * (GameConstants.font.getHeight() + 2), 0);
                }
            } else {
                // States 1, 0, 5, 6 and 11 reach the play screen. In state 8 the clock and the end
                // checks are skipped.
                if (state != 8) {
                    //count down the time once per elapsed second
                    if (System.currentTimeMillis() - 1000L > gameThread.secondStart) {
                        // Example: secondStart 10000 and now 12500 give seconds 2. timeLeft still
                        // drops by only one, and secondStart becomes 12000, so the extra half
                        // second carries over to the next check.
                        int seconds = (int) (System.currentTimeMillis() - gameThread.secondStart) / 1000;
                        // Time keeps being tracked during states 6 and 7, but timeLeft is not
                        // charged then.
                        if (state != 6 && state != 7) {
                            GameThread.timeLeft--;
                        }
                        gameThread.secondStart += seconds * 1000;
                    }
                    // The end checks are skipped in state 5. Time runs out at timeLeft <= 0, and
                    // food ends the game past target + overfeedLimit. Example: target 40 and
                    // overfeedLimit 5 end it at foodLeft 46.
                    if (state != 5) {
                        if (GameThread.timeLeft <= 0) {
                            gameOverReason = 0;
                            state = 8;
                            gameThread.stage.gameOverImage = GameScreen.loadImage("/GAME-OVER.png");
                        }
                        if (foodLeft > LevelState.targets[cat] + GameConstants.overfeedLimit) {
                            gameOverReason = 1;
                            state = 8;
                            gameThread.stage.gameOverImage = GameScreen.loadImage("/GAME-OVER.png");
                        }
                    }
                }
                g.setColor(0xFF0000);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(backgroundImage, 0, 0, 0);
                // The part's picture switches to its big version once foodLeft falls below half of
                // the target. Example: target 40 gives the big image at 19 and below and the small
                // one from 20.
                switch (cat) {
                    case 1:
                        if (foodLeft < LevelState.targets[cat] / 2) {
                            g.drawImage(bigHeadImage, GameConstants.textPadding, GameConstants.imageY, 0);
                        } else {
                            g.drawImage(smallHeadImage, GameConstants.textPadding, GameConstants.imageY, 0);
                        }
                        break;
                    case 2:
                        if (foodLeft < LevelState.targets[cat] / 2) {
                            g.drawImage(bigLeftHandImage, GameConstants.textPadding, GameConstants.imageY, 0);
                        } else {
                            g.drawImage(smallLeftHandImage, GameConstants.textPadding, GameConstants.imageY, 0);
                        }
                        break;
                    case 3:
                        if (foodLeft < LevelState.targets[cat] / 2) {
                            g.drawImage(bigRightHandImage, GameConstants.textPadding, GameConstants.imageY, 0);
                        } else {
                            g.drawImage(smallRightHandImage, GameConstants.textPadding, GameConstants.imageY, 0);
                        }
                        break;
                    case 4:
                        if (foodLeft < LevelState.targets[cat] / 2) {
                            g.drawImage(bigUpBellyImage, GameConstants.textPadding, GameConstants.imageY, 0);
                        } else {
                            g.drawImage(smallUpBellyImage, GameConstants.textPadding, GameConstants.imageY, 0);
                        }
                        break;
                    case 5:
                        if (foodLeft < LevelState.targets[cat] / 2) {
                            g.drawImage(bigDownBellyImage, GameConstants.textPadding, GameConstants.imageY, 0);
                        } else {
                            g.drawImage(smallDownBellyImage, GameConstants.textPadding, GameConstants.imageY, 0);
                        }
                        break;
                    case 6:
                        if (foodLeft < LevelState.targets[cat] / 2) {
                            g.drawImage(bigLeftLegImage, GameConstants.textPadding, GameConstants.imageY, 0);
                        } else {
                            g.drawImage(smallLeftLegImage, GameConstants.textPadding, GameConstants.imageY, 0);
                        }
                        break;
                    case 7:
                        if (foodLeft < LevelState.targets[cat] / 2) {
                            g.drawImage(bigRightLegImage, GameConstants.textPadding, GameConstants.imageY, 0);
                        } else {
                            g.drawImage(smallRightLegImage, GameConstants.textPadding, GameConstants.imageY, 0);
                        }
                        break;
                    case 8:
                        if (foodLeft < LevelState.targets[cat] / 2) {
                            g.drawImage(bigTailImage, GameConstants.textPadding, GameConstants.imageY, 0);
                        } else {
                            g.drawImage(smallTailImage, GameConstants.textPadding, GameConstants.imageY, 0);
                        }
                        break;
                    default:
                        break;
                }

                //draw fat bar
                Image barImage = fatBarImage;
                // The bar image holds two halves side by side. Its right half is drawn whole
                // first, then its left half is drawn only from unit * foodLeft down to the bottom.
                // Example: height 100, target 50 and foodLeft 20 give unit 2, so the lower 60
                // pixels of the left half show.
                int target = LevelState.targets[cat];
                int food = foodLeft;
                if (barImage == null) {
                    System.out.println("Image is null at drawFatBar()");
                }
                int halfWidth = barImage.getWidth() / 2;
                int barHeight = barImage.getHeight();
                int barX = GameConstants.fatBarX;
                int barY = GameConstants.fatBarY;
                g.setClip(barX, barY, halfWidth, barHeight);
                g.drawImage(barImage, barX - halfWidth, barY, 0);
                float unit = (float) barImage.getHeight() / target;
                g.setClip(barX, (int) (barY + unit * food), halfWidth, (int) (unit * (target - food)));
                g.drawImage(barImage, barX, barY, 0);

                //draw fat label
                int numWidth = fatNumImage.getWidth();
                // fatNumImage stacks six labels. Frame 0 is drawn at the lower right, then one
                // label is clipped at labelY and chosen by part: 1 uses frame 1, 2 and 3 frame 2,
                // 4 and 5 frame 5, 6 and 7 frame 4, and 8 frame 3.
                int numHeight = fatNumImage.getHeight() / 6;
                int numX = screenWidth - numWidth - GameConstants.fatNumMarginX;
                int numY = screenHeight - numHeight - GameConstants.fatNumMarginY;
                g.setClip(numX, numY, numWidth, numHeight);
                g.drawImage(fatNumImage, numX, numY, 0);
                int labelY = numHeight + GameConstants.fatNumLabelY;
                g.setClip(numX, labelY, numWidth, numHeight);
                switch (cat) {
                    case 1:
                        g.drawImage(fatNumImage, numX, labelY - numHeight, 0);
                        break;
                    case 2:
                        g.drawImage(fatNumImage, numX, labelY - (numHeight << 1), 0);
                        break;
                    case 3:
                        g.drawImage(fatNumImage, numX, labelY - (numHeight << 1), 0);
                        break;
                    case 4:
                        g.drawImage(fatNumImage, numX, labelY - numHeight * 5, 0);
                        break;
                    case 5:
                        g.drawImage(fatNumImage, numX, labelY - numHeight * 5, 0);
                        break;
                    case 6:
                        g.drawImage(fatNumImage, numX, labelY - (numHeight << 2), 0);
                        break;
                    case 7:
                        g.drawImage(fatNumImage, numX, labelY - (numHeight << 2), 0);
                        break;
                    case 8:
                        g.drawImage(fatNumImage, numX, labelY - numHeight * 3, 0);
                        break;
                    default:
                        break;
                }

                //draw base shadow
                g.setClip(GameConstants.shadowX, GameConstants.shadowY, shadowImage.getWidth(), shadowImage.getHeight());
                g.drawImage(shadowImage, GameConstants.shadowX, GameConstants.shadowY, 0);
                //draw food still needed
                int remaining;
                // Food still needed is target minus foodLeft, floored at 0. It is drawn as five
                // digits from the right: timeNumImage holds 11 glyphs, each width/11 wide, and
                // shifting the image left by the digit value puts that glyph under the clip.
                // Example: 37 shows 00037.
                if ((remaining = LevelState.targets[cat] - foodLeft) < 0) {
                    remaining = 0;
                }
                for (int digit = 4; digit >= 0; digit--) {
                    g.setClip(foodNumX + digit * timeNumImage.getWidth() / 11, foodNumY, timeNumImage.getWidth() / 11, timeNumImage.getHeight());
                    g.drawImage(timeNumImage, foodNumX + (digit - remaining % 10) * timeNumImage.getWidth() / 11, foodNumY, 0);
                    remaining /= 10;
                }

                //draw timer title
                g.setClip(GameConstants.timeTitleX, GameConstants.timeTitleY, shadowImage.getWidth(), shadowImage.getHeight());
                g.drawImage(timeTitleImage, GameConstants.timeTitleX, GameConstants.timeTitleY, 0);

                //draw timer as mm:ss
                int time;
                if ((time = GameThread.timeLeft) < 0) {
                    time = 0;
                }
                // The timer is drawn right to left as m m : s s. Units use % 10 and tens use % 6,
                // and glyph 10 is the colon. Example: 125 seconds gives 5, then 12 % 6 = 0, the
                // colon, 2, then 0, so it reads 02:05.
                int digitX = timerX + 4 * timeNumImage.getWidth() / 11;
                int digitY = timerY;
                for (int digit = 4; digit >= 0; digit--) {
                    int value = 0;
                    g.setClip(digitX, digitY, timeNumImage.getWidth() / 11, timeNumImage.getHeight());
                    if (digit == 4 || digit == 1) {
                        value = time % 10;
                    }
                    if (digit == 3 || digit == 0) {
                        value = time % 6;
                    }
                    if (digit != 2) {
                        g.drawImage(timeNumImage, digitX - value * timeNumImage.getWidth() / 11, digitY, 0);
                    } else {
                        // colon
                        g.drawImage(timeNumImage, digitX - 10 * timeNumImage.getWidth() / 11, digitY, 0);
                    }
                    if (digit == 4 || digit == 1) {
                        time /= 10;
                    }
                    if (digit == 3 || digit == 0) {
                        time /= 6;
                    }
                    digitX -= timeNumImage.getWidth() / 11;
                }

                //draw items
                g.setClip(itemX, itemY, itemImage.getWidth() / 2, itemImage.getHeight() / 2);
                // itemImage is a 2x2 grid: the left column is the refill item (STAR) and the right
                // column the free-swap item (POUND). The upper row is drawn when the item is
                // available and the lower row when its flag disables it.
                if (refillDisabled) {
                    g.drawImage(itemImage, itemX, itemY - itemImage.getHeight() / 2, 0);
                } else {
                    g.drawImage(itemImage, itemX, itemY, 0);
                }
                g.setClip(itemX + itemImage.getWidth() / 2, itemY, itemImage.getWidth() / 2, itemImage.getHeight() / 2);
                if (freeSwapDisabled) {
                    g.drawImage(itemImage, itemX, itemY - itemImage.getHeight() / 2, 0);
                } else {
                    g.drawImage(itemImage, itemX, itemY, 0);
                }

                //draw board
                int cellX = (screenWidth - cellWidth * cols) / 2 - GameConstants.boardOffsetX;
                // Columns are drawn left to right and rows bottom up, stopping at dropRows[col] so
                // that drawBoard can draw the falling rows raised. The box.png row is the variant
                // and the column is the kind.
                for (int col = 0; col < cols; col++) {
                    int cellY = boardTop + cellHeight * (rows - 1);
                    for (int row = rows - 1; row >= 0 && dropRows[col] != row; row--) {
                        // Game over draws every cell from box row 3.
                        if (state == 8) {
                            g.setClip(cellX, cellY, cellWidth, cellHeight);
                            g.drawImage(boxImage, cellX - board[row][col] * cellWidth, cellY - cellHeight * 3, 0);
                        } else if (state != 0 && state != 5 && state != 6) {
                            // In state 1 the cursor and target cells are skipped here and drawn
                            // with their offsets below. States other than 0, 1, 5, 6 and 8 draw no
                            // cells.
                            if (state == 1 && (cursorRow != row || cursorCol != col) && (targetRow != row || targetCol != col)) {
                                g.setClip(cellX, cellY, cellWidth, cellHeight);
                                g.drawImage(boxImage, cellX - board[row][col] * cellWidth, cellY, 0);
                            }
                        } else if (cursorRow == row && cursorCol == col && selected) {
                            // A picked-up cursor cell is drawn 2 pixels up and to the left.
                            g.setClip(cellX - 2, cellY - 2, cellWidth, cellHeight);
                            g.drawImage(boxImage, cellX - 2 - board[row][col] * cellWidth, cellY - 2, 0);
                        } else {
                            g.setClip(cellX, cellY, cellWidth, cellHeight);
                            // A marked cell's kind is its value minus tileKinds + 2, drawn from
                            // box row 1 while flashOn is set and from row 2 while flashAlt is set.
                            if (flashOn && board[row][col] > tileKinds + 1) {
                                GameThread.sleepFor(5);
                                g.drawImage(boxImage, cellX - (board[row][col] - tileKinds - 2) * cellWidth, cellY - cellHeight, 0);
                                GameThread.sleepFor(5);
                            } else {
                                g.drawImage(boxImage, cellX - board[row][col] * cellWidth, cellY, 0);
                            }
                            if (flashAlt && board[row][col] > tileKinds + 1) {
                                GameThread.sleepFor(5);
                                g.drawImage(boxImage, cellX - (board[row][col] - tileKinds - 2) * cellWidth, cellY - (cellHeight << 1), 0);
                                GameThread.sleepFor(5);
                            } else {
                                g.drawImage(boxImage, cellX - board[row][col] * cellWidth, cellY, 0);
                            }
                        }
                        cellY -= cellHeight;
                    }
                    cellX += cellWidth;
                }

                //draw the two cells being swapped
                if (state == 1) {
                    // swapCells has already exchanged the two values, so adding the offset to the
                    // cursor cell and subtracting it from the target cell draws each value where
                    // it stood before the swap. As the offsets approach 0, the values reach their
                    // new cells.
                    int originX = (screenWidth - cellWidth * cols) / 2 - GameConstants.boardOffsetX;
                    int top = boardTop;
                    g.setClip(originX + cursorCol * cellWidth + swapOffsetX, top + cursorRow * cellHeight + swapOffsetY, cellWidth, cellHeight);
                    g.drawImage(boxImage, originX + cursorCol * cellWidth + swapOffsetX - board[cursorRow][cursorCol] * cellWidth,
                            top + cursorRow * cellHeight + swapOffsetY, 0);
                    g.setClip(originX + targetCol * cellWidth - swapOffsetX, top + targetRow * cellHeight - swapOffsetY, cellWidth, cellHeight);
                    g.drawImage(boxImage, originX + targetCol * cellWidth - swapOffsetX - board[targetRow][targetCol] * cellWidth,
                            top + targetRow * cellHeight - swapOffsetY, 0);
                }
                // During state 5 the falling columns are drawn on top of the board, raised by
                // dropStep.
                if (state == 5) {
                    drawBoard(g);
                }
                //draw selector
                if (state != 6 && state != 8) {
                    // The selector is hidden in states 6 and 8 and uses its own offsets from the
                    // board corner.
                    int selectorX = (screenWidth - cellWidth * cols) / 2 - GameConstants.selectorOffsetX;
                    int selectorY = boardTop - GameConstants.selectorOffsetY;
                    g.setClip(0, 0, screenWidth, screenHeight);
                    if (selected) {
                        // In free-swap mode the selector follows the target, and a red one-pixel
                        // rectangle marks the cursor cell it will swap with.
                        if (freeSwapMode) {
                            g.drawImage(selectorImage, selectorX + targetCol * cellWidth, selectorY + targetRow * cellHeight, 0);
                            g.setColor(255, 0, 0);
                            g.drawRect(selectorX + cursorCol * cellWidth, selectorY + cursorRow * cellHeight, cellWidth - 1, cellHeight - 1);
                        } else {
                            g.drawImage(selectorImage, selectorX + cursorCol * cellWidth, selectorY + cursorRow * cellHeight, 0);
                        }
                    } else {
                        g.drawImage(selectorImage, selectorX + cursorCol * cellWidth, selectorY + cursorRow * cellHeight, 0);
                    }
                }
                // State 6 draws the falling columns too, then the overlay just above the middle of
                // the screen.
                if (state == 6) {
                    drawBoard(g);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawImage(overlayImage, (screenWidth - overlayImage.getWidth()) / 2, screenHeight / 2 - overlayImage.getHeight(), 0);
                }
                if (state == 8) {
                    // gameOverImage holds two messages stacked vertically: reason 0 (time) shows
                    // its lower half and reason 1 (food) its upper half, both clipped to the same
                    // centred band.
                    if (gameOverReason == 0) {
                        g.setClip((screenWidth - gameOverImage.getWidth()) / 2 - GameConstants.gameOverOffsetX, (screenHeight - gameOverImage.getHeight() / 2) / 2,
                                gameOverImage.getWidth(), gameOverImage.getHeight() / 2);
                        g.drawImage(gameOverImage, (screenWidth - gameOverImage.getWidth()) / 2 - GameConstants.gameOverOffsetX,
                                (screenHeight - gameOverImage.getHeight() / 2) / 2 - gameOverImage.getHeight() / 2, 0);
                    } else {
                        g.setClip((screenWidth - gameOverImage.getWidth()) / 2 - GameConstants.gameOverOffsetX, (screenHeight - gameOverImage.getHeight() / 2) / 2,
                                gameOverImage.getWidth(), gameOverImage.getHeight() / 2);
                        g.drawImage(gameOverImage, (screenWidth - gameOverImage.getWidth()) / 2 - GameConstants.gameOverOffsetX,
                                (screenHeight - gameOverImage.getHeight() / 2) / 2, 0);
                    }
                }

                //flash screen
                if (GameThread.timeLeft <= 20 && GameThread.timeLeft % 2 == 1) {
                    // Four nested one-pixel rectangles form a 4-pixel red border. It appears only
                    // on odd seconds of the last 20, so it blinks once a second.
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(255, 0, 0);
                    for (int inset = 3; inset >= 0; inset--) {
                        g.drawRect(inset, inset, screenWidth - inset * 2, screenHeight - inset * 2);
                    }
                }
            }
        } else {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(menuBackImage, 0, 0, 0);
            if (dialogMode == 0) {
                int dialogWidth = deleteRecordImage.getWidth();
                int dialogHeight = deleteRecordImage.getHeight();
                int dialogX = (screenWidth - dialogWidth) / 2;
                int dialogY = (screenHeight - dialogHeight) / 2;
                g.setClip(dialogX, dialogY, dialogWidth, dialogHeight);
                g.drawImage(deleteRecordImage, dialogX, dialogY, 0);
            } else {
                int dialogWidth = rewriteImage.getWidth();
                int dialogHeight = rewriteImage.getHeight();
                int dialogX = (screenWidth - dialogWidth) / 2;
                int dialogY = (screenHeight - dialogHeight) / 2;
                g.setClip(dialogX, dialogY, dialogWidth, dialogHeight);
                g.drawImage(rewriteImage, dialogX, dialogY, 0);
            }
        }

        //draw soft key bar
        int softHeight = softKeyRightImage.getHeight();
        // Soft-key bar, drawn over every screen that reaches this point.
        int softWidth = softKeyRightImage.getWidth();
        g.setClip(screenWidth - softWidth, screenHeight - softHeight, softWidth, softHeight);
        // The right soft key shows in states 7, 11 and 34. In game over the left half of
        // triangleImage is shown instead.
        if (state == 7 || state == 11 || state == 34) {
            g.drawImage(softKeyRightImage, screenWidth - softWidth, screenHeight - softHeight, 0);
        } else if (state == 8) {
            g.setClip(GameConstants.triangleX, screenHeight - triangleImage.getHeight() - GameConstants.triangleMargin, triangleImage.getWidth() / 2, triangleImage.getHeight());
            g.drawImage(triangleImage, GameConstants.triangleX, screenHeight - triangleImage.getHeight() - GameConstants.triangleMargin, 0);
        }
        g.setClip(0, screenHeight - softHeight, softWidth, softHeight);
        // The left soft key shows on the option list and on the selection screen unless all parts
        // are cleared. Other play states show the right half of triangleImage, the area
        // onPointerPressed treats as the options button.
        if (state == 7 && menuPage == 7 || state == 34) {
            if (!allCleared) {
                g.drawImage(softKeyLeftImage, 0, screenHeight - softHeight, 0);
            }
        } else if (state != 8 && state != 7 && state != 11 && state != 19 && state != 35) {
            g.setClip(GameConstants.triangleX, screenHeight - triangleImage.getHeight() - GameConstants.triangleMargin, triangleImage.getWidth() / 2, triangleImage.getHeight());
            g.drawImage(triangleImage, GameConstants.triangleX - triangleImage.getWidth() / 2, screenHeight - triangleImage.getHeight() - GameConstants.triangleMargin, 0);
        }
    }

    /**
     * For each column with dropRows[col] >= 0, draws rows dropRows[col] up to 0 raised by dropStep
     * half cells. Row 0's clip is shortened by the same amount so nothing spills above boardTop.
     * Example: cellHeight 20 and dropStep 1 raise rows by 10 pixels, and row 0 shows only the
     * lower half of its graphic.
     */
    private void drawBoard(Graphics g)
    {
        // draws the falling columns shifted by half a cell per drop step
        int originX = (screenWidth - cellWidth * cols) / 2 - GameConstants.boardOffsetX;
        int top = boardTop;
        int halfHeight = cellHeight / 2;
        for (int col = cols - 1; col >= 0; col--) {
            if (dropRows[col] >= 0) {
                for (int row = dropRows[col]; row >= 0; row--) {
                    if (row == 0) {
                        g.setClip(originX + col * cellWidth, top + row * cellHeight, cellWidth, cellHeight - halfHeight * dropStep);
                    } else {
                        g.setClip(originX + col * cellWidth, top + row * cellHeight - halfHeight * dropStep, cellWidth, cellHeight);
                    }
                    g.drawImage(boxImage, originX + col * cellWidth - board[row][col] * cellWidth, top + row * cellHeight - halfHeight * dropStep, 0);
                }
            }
        }
    }

    /**
     * Held up or down keys on text page 4 scroll by 6 pixels per repeat, with a 50 ms pause. They
     * stay inside the same bounds that onKeyPressed uses for one-line steps.
     */
    protected final void onKeyRepeat(int keyCode)
    {
        if (state == 7 && menuPage == 4) {
            switch (keyCode) {
                case -2:
                case Canvas.KEY_NUM8:
                    repaint();
                    if (GameScreen.scrollOffset < (GameScreen.maxScroll - 5) * (GameScreen.font.getHeight() + 2)) {
                        GameScreen.scrollOffset += 6;
                    }
                    GameThread.sleepFor(50);
                    break;
                case -1:
                case Canvas.KEY_NUM2:
                    repaint();
                    if (GameScreen.scrollOffset > 0) {
                        GameScreen.scrollOffset -= 6;
                    }
                    GameThread.sleepFor(50);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Static so the matching and loading code can ask for a frame. It goes through
     * GameMidlet.instance.canvas, which must already be set.
     */
    public static void repaint()
    {
        GameMidlet.instance.canvas.repaint();
    }

    /**
     * Dispatches keys by state. -6 and -7 are the codes sent by taps on the lower-left and
     * lower-right soft-key areas, and -1, -2, -3 and -4 are handled like KEY_NUM2, KEY_NUM8,
     * KEY_NUM4 and KEY_NUM6.
     */
    protected final void onKeyPressed(int keyCode)
    {
        switch (state) {
            case 0:
            case 5:
                handleGameKey(keyCode);
                break;
            case 7:
                switch (keyCode) {
                    // -7 from a sub-page goes back to the list, and leaving the text page also
                    // resets its scroll. From the list it returns to play in state 5.
                    case -7:
                        if (menuPage != 7) {
                            if (menuPage == 4) {
                                GameScreen.scrollOffset = 0;
                                GameScreen.maxScroll = 0;
                            }
                            menuPage = 7;
                            break;
                        }
                        state = 5;
                        break;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // List items: 0 restarts the current part with a new board and a full food
                        // target, 1 opens the dialog drawn with deleteRecordImage, 2 opens the
                        // volume page and 3 the text page.
                        if (menuPage == 7) {
                            if (menuIndex == 0) {
                                // resetLevel resets the clock and timeLeft first. fillBoard then
                                // ends in state 5, which the next line repeats.
                                resetLevel();
                                fillBoard();
                                state = 5;
                                foodLeft = LevelState.targets[cat];
                                break;
                            }
                            if (menuIndex == 1) {
                                recordSaved = false;
                                state = 19;
                                // The dialog draws only menuBackImage and deleteRecordImage, which
                                // releaseImages leaves in place.
                                releaseImages();
                                dialogMode = 0;
                                break;
                            }
                            if (menuIndex == 2) {
                                menuPage = 3;
                                break;
                            }
                            if (menuIndex == 3) {
                                menuPage = 4;
                            }
                        }
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        // Volume stays within 0..GameScreen.maxVolume, and only the volume page
                        // changes it.
                        if (menuPage == 3 && GameConstants.volume != GameScreen.maxVolume) {
                            GameConstants.volume++;
                        }
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        if (menuPage == 3 && GameConstants.volume != 0) {
                            GameConstants.volume--;
                        }
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        // Down wraps from item 3 to 0 and up wraps from 0 to 3. On the text page
                        // the same keys scroll by one line instead.
                        if (menuPage == 7) {
                            if (menuIndex == 3) {
                                menuIndex = 0;
                                break;
                            }
                            menuIndex++;
                            break;
                        }
                        // One line is the font height + 2 pixels. Scrolling stops once the offset
                        // reaches (maxScroll - 5) lines. Example: a line of 14 and maxScroll 12
                        // stop it at 98.
                        if (menuPage == 4 && GameScreen.scrollOffset < (GameScreen.maxScroll - 5) * (GameScreen.font.getHeight() + 2)) {
                            GameScreen.scrollOffset += GameScreen.font.getHeight() + 2;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (menuPage == 7) {
                            if (menuIndex == 0) {
                                menuIndex = 3;
                                break;
                            }
                            menuIndex--;
                            break;
                        }
                        if (menuPage == 4 && GameScreen.scrollOffset > 0) {
                            GameScreen.scrollOffset -= GameScreen.font.getHeight() + 2;
                        }
                        break;
                    default:
                        break;
                }
                // Volume is passed on as a percentage. Example: volume 3 with maxVolume 6 gives
                // 50.
                if (GameConstants.sound != null) {
                    GameConstants.sound.setVolume(GameConstants.volume * 100 / GameScreen.maxVolume);
                }
                if (gameThread.activeScreen == 1) {
                    repaint();
                }
                break;
            case 8:
                // From game over, -6 goes back to part selection and drops the stage's game-over
                // image.
                if (keyCode == -6) {
                    state = 34;
                    //repaint immediately
                    GameMidlet.gameThread.activeScreen = 1;
                    repaint();
                    if (gameThread.stage.gameOverImage != null) {
                        gameThread.stage.gameOverImage = null;
                    }
                }
                break;
            case 11:
                if (keyCode == -7) {
                    returnToMenu();
                }
                break;
            case 19:
                switch (keyCode) {
                    // -7 leaves through returnToMenu. -6 restarts through restartGame.
                    case -7:
                        state = 7;
                        GameScreen.phase = 0;
                        returnToMenu();
                        break;
                    case -6:
                        restartGame();
                        break;
                    default:
                        break;
                }
                break;
            case 34:
                //cat selection
                switch (keyCode) {
                    case -7:
                        // Leaving selection releases images in both cases. With everything cleared
                        // it goes to the win text, otherwise to the dialog drawn with rewriteImage
                        // and marks a record as saved.
                        if (allCleared) {
                            if (menuSettingImage == null) {
                                menuSettingImage = GameScreen.loadImage("/MenuSetting.png");
                            }
                            state = 35;
                        } else {
                            recordSaved = true;
                            state = 19;
                            dialogMode = 1;
                        }
                        releaseImages();
                        break;
                    case -6:
                    case -5:
                        // A part starts only while something is left. fillBoard leaves state at 5,
                        // so that is the state this branch ends in, and resetLevel then loads the
                        // part's time and restarts the second clock.
                        if (!allCleared) {
                            state = 0;
                            //set food number
                            foodLeft = LevelState.targets[cat];
                            fillBoard();
                            resetLevel();
                        }
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        blinkCounter = 0;
                        // The index wraps through 1..cleared.length - 2 and skips parts already
                        // cleared, while any part is left.
                        if (++cat > LevelState.cleared.length - 2) {
                            cat = 1;
                        }
                        while (!allCleared && LevelState.cleared[cat] == 1) {
                            if (++cat > LevelState.cleared.length - 2) {
                                cat = 1;
                            }
                        }
                        repaint();
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        blinkCounter = 0;
                        // Same walk downward: below 1 it wraps to cleared.length - 2, skipping
                        // cleared parts. Example: with cleared.length 10, cat 1 goes to 8, then to
                        // 7 if 8 is cleared.
                        if (--cat < 1) {
                            cat = LevelState.cleared.length - 2;
                        }
                        while (!allCleared && LevelState.cleared[cat] == 1) {
                            if (--cat < 1) {
                                cat = LevelState.cleared.length - 2;
                            }
                        }
                        repaint();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts over from the loading screen with a new GameScreen as renderer. Unlike returnToMenu,
     * it does not call releaseImages or clear gameThread.stage.
     */
    final void restartGame()
    {
        GameMidlet.resources = new GameScreen();
        gameThread.renderer = GameMidlet.resources;
        loadingStep = 0;
        GameScreen.state = 33;
        gameThread.activeScreen = 0;
        GameScreen.phase = 1;
    }

    /**
     * Play keys. In state 0 arrows move the cursor or, with a cell picked up, swap, and corner
     * keys 1, 3, 7 and 9 act as two arrows only when nothing is picked up. In state 5 only cursor
     * moves are taken. Free-swap mode bypasses both for its own branch.
     */
    private void handleGameKey(int keyCode)
    {
        if (!freeSwapMode) {
            if (state == 0) {
                switch (keyCode) {
                    case -6:
                        if (state != 7) {
                            state = 7;
                            menuPage = 7;
                            repaint();
                        }
                        break;
                    case -5:
                    case Canvas.KEY_NUM5:
                        // -5 and KEY_NUM5 toggle the pick-up of the cursor cell.
                        if (selected) {
                            selected = false;
                        } else {
                            selected = true;
                        }
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        moveSelection(6);
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        moveSelection(4);
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        moveSelection(8);
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        moveSelection(2);
                        break;
                    case Canvas.KEY_POUND:
                        // buy a free swap with any cell
                        if (!freeSwapDisabled && selected && foodLeft <= LevelState.targets[cat] - GameConstants.hintFood
                                && GameThread.timeLeft >= GameConstants.hintFood) {
                            // Needs the item enabled, a picked-up cell, at least hintFood of room
                            // below the target and at least hintFood seconds. Example: target 60
                            // and hintFood 5 accept foodLeft 55 but not 56. The target starts on
                            // the cursor cell.
                            foodLeft += GameConstants.hintFood;
                            GameThread.timeLeft -= GameConstants.hintFood;
                            freeSwapMode = true;
                            targetRow = cursorRow;
                            targetCol = cursorCol;
                        }
                        break;
                    case Canvas.KEY_STAR:
                        // buy a new board
                        if (!refillDisabled && foodLeft <= LevelState.targets[cat] - GameConstants.hintFood) {
                            // A new board costs hintFood of food, with the same room rule below
                            // the target. fillBoard leaves state at 5.
                            foodLeft += GameConstants.hintFood;
                            fillBoard();
                        }
                        break;
                    case Canvas.KEY_NUM0:
                        break;
                    case Canvas.KEY_NUM1:
                        // Each corner key is two arrows: 1 is up then left, 3 up then right, 7
                        // left then down, 9 right then down.
                        if (!selected) {
                            handleGameKey(Canvas.KEY_NUM2);
                            handleGameKey(Canvas.KEY_NUM4);
                        }
                        break;
                    case Canvas.KEY_NUM3:
                        if (!selected) {
                            handleGameKey(Canvas.KEY_NUM2);
                            handleGameKey(Canvas.KEY_NUM6);
                        }
                        break;
                    case Canvas.KEY_NUM7:
                        if (!selected) {
                            handleGameKey(Canvas.KEY_NUM4);
                            handleGameKey(Canvas.KEY_NUM8);
                        }
                        break;
                    case Canvas.KEY_NUM9:
                        if (!selected) {
                            handleGameKey(Canvas.KEY_NUM6);
                            handleGameKey(Canvas.KEY_NUM8);
                        }
                        break;
                    default:
                        break;
                }
            } else if (state == 5) {
                switch (keyCode) {
                    case -4:
                    case Canvas.KEY_NUM6:
                        moveCursor(6);
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        moveCursor(4);
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        moveCursor(8);
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        moveCursor(2);
                        break;
                    case Canvas.KEY_NUM1:
                        handleGameKey(Canvas.KEY_NUM2);
                        handleGameKey(Canvas.KEY_NUM4);
                        break;
                    case Canvas.KEY_NUM3:
                        handleGameKey(Canvas.KEY_NUM2);
                        handleGameKey(Canvas.KEY_NUM6);
                        break;
                    case Canvas.KEY_NUM7:
                        handleGameKey(Canvas.KEY_NUM4);
                        handleGameKey(Canvas.KEY_NUM8);
                        break;
                    case Canvas.KEY_NUM9:
                        handleGameKey(Canvas.KEY_NUM6);
                        handleGameKey(Canvas.KEY_NUM8);
                        break;
                    default:
                        break;
                }
            }
        } else {
            // free swap: move the target, skipping the cursor cell
            switch (keyCode) {
                case -6:
                    state = 7;
                    menuPage = 7;
                    break;
                case -5:
                case Canvas.KEY_NUM5:
                    // swapCells exchanges cursor and target wherever they are and enters state 1,
                    // and free-swap mode and the pick-up end.
                    swapCells(cursorCol, cursorRow, targetCol, targetRow);
                    selected = false;
                    freeSwapMode = false;
                    break;
                case -4:
                case Canvas.KEY_NUM6:
                    // Moving right wraps past the last column and jumps over the cursor cell.
                    // Example: with cols 6, cursor at column 5 and target at column 4 in the same
                    // row, the target steps onto 5, which is the last column, so it resets to -1
                    // and lands on 0.
                    if (targetCol == cols - 1) {
                        targetCol = -1;
                    }
                    if (targetCol + 1 == cursorCol && targetRow == cursorRow) {
                        targetCol++;
                    }
                    if (targetCol == cols - 1) {
                        targetCol = -1;
                    }
                    targetCol++;
                    break;
                case -3:
                case Canvas.KEY_NUM4:
                    // Same skip and wrap to the left, and the two cases below do the same for
                    // rows.
                    if (targetCol == 0) {
                        targetCol = cols;
                    }
                    if (targetCol - 1 == cursorCol && targetRow == cursorRow) {
                        targetCol--;
                    }
                    if (targetCol == 0) {
                        targetCol = cols;
                    }
                    targetCol--;
                    break;
                case -2:
                case Canvas.KEY_NUM8:
                    if (targetRow == rows - 1) {
                        targetRow = -1;
                    }
                    if (targetRow + 1 == cursorRow && targetCol == cursorCol) {
                        targetRow++;
                    }
                    if (targetRow == rows - 1) {
                        targetRow = -1;
                    }
                    targetRow++;
                    break;
                case -1:
                case Canvas.KEY_NUM2:
                    if (targetRow == 0) {
                        targetRow = rows;
                    }
                    if (targetRow - 1 == cursorRow && targetCol == cursorCol) {
                        targetRow--;
                    }
                    if (targetRow == 0) {
                        targetRow = rows;
                    }
                    targetRow--;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resets the timer and item flags and sets the time from the part's time limit. dropRows
     * must be all -1, or paint would hide cells.
     */
    protected final void resetLevel()
    {
        gameThread.secondStart = System.currentTimeMillis();
        refillDisabled = true;
        freeSwapDisabled = true;
        // timeLeft comes from the current part, so cat must be set before this call.
        GameThread.timeLeft = LevelState.timeLimits[cat];
        dropRows = new int[cols];
        for (int col = cols - 1; col >= 0; col--) {
            dropRows[col] = -1;
        }
    }

    /**
     * Runs a whole chain. While the last scan found a run and the game is not over, it flashes and
     * removes marked cells (only in state 5), lets columns fall one cell per pass with new cells
     * at row 0, then rescans every cell with clearMatches, which marks new runs and charges food.
     * It blocks its caller with sleeps and repaints.
     */
    protected final void resolveMatches()
    {
        chainCount = 0;
        boolean matched = true;
        //while there are matches on the board, run the matches loop
        while (matched && state != 8) {
            // Flashing and removal happen only in state 5. In any other state the loop goes
            // straight to filling gaps.
            if (state == 5) {
                chainCount++;
                //flash the marked cells
                flashOn = false;
                // Five frames of 100 ms each: plain, flashOn, plain, flashAlt, then plain again.
                repaint();
                GameThread.sleepFor(100);
                flashOn = true;
                repaint();
                GameThread.sleepFor(100);
                flashOn = false;
                repaint();
                GameThread.sleepFor(100);
                flashAlt = true;
                repaint();
                GameThread.sleepFor(100);
                flashOn = false;
                flashAlt = false;
                repaint();
                GameThread.sleepFor(100);
                // Every marked cell is collapsed to the single value tileKinds + 2 and shown for
                // one more frame before it is emptied.
                for (int col = cols - 1; col >= 0; col--) {
                    for (int row = rows - 1; row >= 0; row--) {
                        if (board[row][col] >= tileKinds + 2) {
                            board[row][col] = tileKinds + 2;
                        }
                    }
                }
                repaint();
                GameThread.sleepFor(100);
                //remove the marked cells
                for (int row = 0; row < rows; row++) {
                    // Anything above tileKinds + 1 becomes -1, the empty value the fall loop looks
                    // for.
                    for (int col = 0; col < cols; col++) {
                        if (board[row][col] > tileKinds + 1) {
                            board[row][col] = -1;
                        }
                    }
                }
            }
            repaint();
            // Repeats passes until no -1 is left anywhere on the board.
            boolean hasEmpty = true;
            //let cells fall and refill from the top until no gap is left
            fill:
            while (hasEmpty) {
                // Each pass is two frames of at least 70 ms. At dropStep 1 the board moves one
                // cell and the falling rows are drawn half a cell high, and at 0 they are drawn in
                // place.
                dropStep = 1;
                while (dropStep >= 0) {
                    long frameStart = System.currentTimeMillis();
                    if (dropStep == 1) {
                        // Columns are scanned right to left and rows bottom up. Each column takes
                        // at most one change per pass.
                        for (int col = cols - 1; col >= 0; col--) {
                            for (int row = rows - 1; row >= 0; row--) {
                                if (row == 0) {
                                    if (board[row][col] == -1) {
                                        // state is set to 0 so clearMatches only tests for a run,
                                        // without marking cells or touching food, and the new
                                        // value is drawn again until it forms no run. The old
                                        // state is restored afterwards.
                                        int savedState = state;
                                        state = 0;
                                        // The kind range follows foodLeft against the target.
                                        // Example with target 90: foodLeft 61..89 picks indices
                                        // 0-5, 31..59 picks 6-10, and everything else, including
                                        // exactly 60, 90 or more, and 30 or less, picks 11-14.
                                        if (foodLeft > LevelState.targets[cat] / 3 << 1 && foodLeft < LevelState.targets[cat]) {
                                            kindIndex = randomInRange(0, 5);
                                            do {
                                                board[row][col] = randomInRange(kindMin[kindIndex], kindMax[kindIndex]);
                                            } while (clearMatches(row, col));
                                        } else if (foodLeft < LevelState.targets[cat] / 3 << 1 && foodLeft > LevelState.targets[cat] / 3) {
                                            kindIndex = randomInRange(6, 10);
                                            do {
                                                board[row][col] = randomInRange(kindMin[kindIndex], kindMax[kindIndex]);
                                            } while (clearMatches(row, col));
                                        } else {
                                            kindIndex = randomInRange(11, 14);
                                            do {
                                                board[row][col] = randomInRange(kindMin[kindIndex], kindMax[kindIndex]);
                                            } while (clearMatches(row, col));
                                        }
                                        state = savedState;
                                        // Only row 0 falls in this column this pass. An occupied
                                        // row 0 sets the column back to normal drawing.
                                        dropRows[col] = row;
                                        break;
                                    }
                                    dropRows[col] = -1;
                                } else if (board[row][col] == -1 && board[row - 1][col] >= 0) {
                                    //pull the column above the gap down by one
                                    dropRows[col] = row;
                                    // A gap with a filled cell above it: everything above moves
                                    // down one and row 0 gets a new cell from the current
                                    // kindIndex. The loop variable ends at 0, so the column is
                                    // done for this pass, and deeper gaps wait for later passes.
                                    for (; row > 0; row--) {
                                        board[row][col] = board[row - 1][col];
                                    }
                                    int savedState = state;
                                    state = 0;
                                    do {
                                        board[row][col] = randomInRange(kindMin[kindIndex], kindMax[kindIndex]);
                                    } while (clearMatches(row, col));
                                    state = savedState;
                                }
                            }
                        }
                    }
                    repaint();
                    // Waits in 5 ms sleeps until 70 ms have passed since the frame began, so slow
                    // frames are not slowed further.
                    for (long elapsed = 0L; elapsed < 70L; elapsed = System.currentTimeMillis() - frameStart) {
                        GameThread.sleepFor(5);
                    }
                    dropStep--;
                }
                hasEmpty = false;
                for (int row = 0; row < rows; row++) {
                    for (int col = 0; col < cols; col++) {
                        if (board[row][col] == -1) {
                            hasEmpty = true;
                            continue fill;
                        }
                    }
                }
            }
            // Falls are over, so every column is drawn normally again before the rescan.
            for (int col = cols - 1; col >= 0; col--) {
                dropRows[col] = -1;
            }
            //check for new matches
            matched = false;
            // This rescan runs in the caller's state, so new runs are marked and charged. Cells
            // are visited top-left first.
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    if (clearMatches(row, col)) {
                        matched = true;
                    }
                }
            }
        }
        chainCount = 0;
    }

    /**
     * Fills every cell, bottom row first and right to left, with kinds from one randomly chosen
     * five-kind range (kindIndex 0..5). With state 0, clearMatches only detects runs. Cells not
     * yet rewritten still hold their previous values and take part in that test. Ends in state 5.
     */
    private void fillBoard()
    {
        state = 0;
        kindIndex = randomInRange(0, 5);
        for (int row = rows - 1; row >= 0; row--) {
            for (int col = cols - 1; col >= 0; col--) {
                board[row][col] = randomInRange(kindMin[kindIndex], kindMax[kindIndex]);
                //redo a cell that forms a match
                if (clearMatches(row, col)) {
                    // On a run, col++ cancels the loop's decrement, so the same cell is drawn
                    // again.
                    col++;
                }
            }
        }
        state = 5;
    }

    /**
     * Returns a value from min to max inclusive, or 0 when min > max. Example: min 2 and max 6
     * give a span of 5; nextInt() % 5 lies in -4..4, its magnitude in 0..4, and adding 2 gives
     * 2..6.
     */
    private static int randomInRange(int min, int max)
    {
        seedCounter += 2;
        // A new generator is seeded from the current millisecond mod 100 plus twice seedCounter,
        // so the result depends on the clock and on how many calls came before.
        Random generator = new Random(System.currentTimeMillis() % 100L + (seedCounter << 1));
        int result = 0;
        if (min <= max) {
            int value;
            if ((value = generator.nextInt() % (max + 1 - min)) < 0) {
                value = -value;
            }
            result = value + min;
        }
        seedCounter++;
        return result;
    }

    /**
     * Flips a negative next int to positive and returns its remainder by 15.
     */
    protected static int nextRandomIndex(Random generator, int unused)
    {
        int value;
        if ((value = generator.nextInt()) < 0) {
            value = -value;
        }
        return value % 15;
    }

    /**
     * Looks for runs through one cell, first along the row index (matchesLeft and matchesRight)
     * and then along the column index (matchesUp and matchesDown). Up to two equal neighbours each
     * way are marked, and the cell itself last. Returns whether any run was found. Example: kind 2
     * in rows 3, 4 and 5 makes clearMatches(4, c) mark rows 5, 3 and 4.
     */
    protected final boolean clearMatches(int row, int col)
    {
        boolean matched = false;

        //If there is at least one pair of adjacent equal cells mark the whole 3 (or more)
        if (matchesLeft(row, col)) {
            // The cell equals its row - 1 neighbour, so a run exists if row - 2 or row + 1 also
            // equals. A lone equal neighbour on each side is not enough unless one of them has its
            // own match.
            if (matchesLeft(row - 1, col) || matchesRight(row, col)) {
                //if there are 4 in a row mark all 4
                if (matchesLeft(row - 1, col)) {
                    markCell(row - 2, col);
                }
                if (matchesRight(row, col)) {
                    if (matchesRight(row + 1, col)) {
                        markCell(row + 2, col);
                    }
                    markCell(row + 1, col);
                }
                markCell(row - 1, col);
                matched = true;
            }
        } else if (matchesRight(row, col) && matchesRight(row + 1, col)) {
            markCell(row + 1, col);
            markCell(row + 2, col);
            matched = true;
        }

        // The same tests along the column index, so a cell can complete a run in both directions
        // at once and have both marked.
        if (matchesUp(row, col)) {
            if (matchesUp(row, col - 1) || matchesDown(row, col)) {
                //if there are 4 in a row mark all 4
                if (matchesUp(row, col - 1)) {
                    markCell(row, col - 2);
                }
                if (matchesDown(row, col)) {
                    if (matchesDown(row, col + 1)) {
                        markCell(row, col + 2);
                    }
                    markCell(row, col + 1);
                }
                markCell(row, col - 1);
                matched = true;
            }
        } else if (matchesDown(row, col) && matchesDown(row, col + 1)) {
            markCell(row, col + 1);
            markCell(row, col + 2);
            matched = true;
        }

        if (matched) {
            markCell(row, col);
        }
        return matched;
    }

    /**
     * Compares the cell with the one at row - 1, and is false at row 0. Equal kinds match even
     * when one is marked, since a mark adds exactly tileKinds + 2. Example: 3 matches 3 and 15 but
     * not 4.
     */
    private boolean matchesLeft(int row, int col)
    {
        boolean matched = false;
        if (row > 0 && (board[row][col] == board[row - 1][col] || board[row][col] == board[row - 1][col] - tileKinds - 2
                || board[row][col] == board[row - 1][col] + tileKinds + 2)) {
            matched = true;
        }
        return matched;
    }

    /**
     * Same test against row + 1, and false on the last row.
     */
    private boolean matchesRight(int row, int col)
    {
        boolean matched = false;
        if (row < rows - 1 && (board[row][col] == board[row + 1][col] || board[row][col] == board[row + 1][col] - tileKinds - 2
                || board[row][col] == board[row + 1][col] + tileKinds + 2)) {
            matched = true;
        }
        return matched;
    }

    /**
     * Same test against col - 1, and false in column 0.
     */
    private boolean matchesUp(int row, int col)
    {
        boolean matched = false;
        if (col > 0 && (board[row][col] == board[row][col - 1] || board[row][col] == board[row][col - 1] - tileKinds - 2
                || board[row][col] == board[row][col - 1] + tileKinds + 2)) {
            matched = true;
        }
        return matched;
    }

    /**
     * Same test against col + 1, and false in the last column.
     */
    private boolean matchesDown(int row, int col)
    {
        boolean matched = false;
        if (col < cols - 1 && (board[row][col] == board[row][col + 1] || board[row][col] == board[row][col + 1] - tileKinds - 2
                || board[row][col] == board[row][col + 1] + tileKinds + 2)) {
            matched = true;
        }
        return matched;
    }

    protected final void markCell(int row, int col)
    {
        //mark as to-be-removed if the cell is not empty or already marked
        if (board[row][col] <= tileKinds + 1 && board[row][col] >= 0 && state != 0) {
            // The range check makes a second mark on the same cell do nothing, so a cell shared by
            // two runs charges food once. Example: kind 4 becomes 16 and foodLeft drops by
            // foodValues[4], which is 4, but in state 6 food is left alone.
            int kind = board[row][col];
            board[row][col] += tileKinds + 2;
            if (state != 6) {
                foodLeft -= foodValues[kind];
            }
        }
    }

    /**
     * Sets swapOffsetX and swapOffsetY to the move from the first cell to the second in pixels,
     * exchanges the values at cursor and target and enters state 1. Example: from column 2 to
     * column 3 in the same row gives swapOffsetX = cellWidth and swapOffsetY = 0.
     */
    protected final void swapCells(int fromCol, int fromRow, int toCol, int toRow)
    {
        //Set up the animation offsets
        swapOffsetX = toCol - fromCol;
        swapOffsetY = toRow - fromRow;
        swapOffsetX *= cellWidth;
        swapOffsetY *= cellHeight;
        // The exchange reads cursorRow, cursorCol, targetRow and targetCol, not the parameters, so
        // callers must set those fields first.
        int temp = board[cursorRow][cursorCol];
        board[cursorRow][cursorCol] = board[targetRow][targetCol];
        board[targetRow][targetCol] = temp;
        state = 1;
    }

    //Movement code; direction is a keypad digit (2 up, 4 left, 6 right, 8 down)
    private void moveSelection(int direction)
    {
        //Swap with adjacent cell, if a cell is selected
        if (selected) {
            // The target starts on the cursor and moves one cell in the key's direction, but only
            // if that stays on the board.
            targetRow = cursorRow;
            targetCol = cursorCol;
            boolean moved = true;
            if (direction == 2 && cursorRow > 0) {
                targetRow--;
            } else if (direction == 8 && cursorRow < rows - 1) {
                targetRow++;
            } else if (direction == 4 && cursorCol > 0) {
                targetCol--;
            } else if (direction == 6 && cursorCol < cols - 1) {
                targetCol++;
            } else {
                moved = false;
            }
            // An arrow pointing off the board leaves the cell picked up and no swap happens.
            if (moved) {
                swapCells(cursorCol, cursorRow, targetCol, targetRow);
                selected = false;
            }
            // Whether or not a swap happened, the cursor's column (vertical keys) or row
            // (horizontal keys) is scanned for the value tileKinds + 1.
            if (direction == 2 || direction == 8) {
                for (int row = rows - 1; row >= 0; row--) {
                    if (board[row][cursorCol] == tileKinds + 1) {
                        pendingAlert = true;
                    }
                }
            }
            if (direction == 6 || direction == 4) {
                for (int col = cols - 1; col >= 0; col--) {
                    if (board[cursorRow][col] == tileKinds + 1) {
                        pendingAlert = true;
                    }
                }
            }
        } else {
            // Without a pick-up the cursor moves, and state is set to 0.
            moveCursor(direction);
            state = 0;
        }
    }

    //Move the cursor, wrapping at the board edges
    private void moveCursor(int direction)
    {
        // Example: at row 0, direction 2 goes to rows - 1, and at the last column direction 6 goes
        // to column 0.
        switch (direction) {
            case 2:
                if (cursorRow > 0) {
                    cursorRow--;
                } else {
                    cursorRow = rows - 1;
                }
                break;
            case 4:
                if (cursorCol > 0) {
                    cursorCol--;
                } else {
                    cursorCol = cols - 1;
                }
                break;
            case 6:
                if (cursorCol < cols - 1) {
                    cursorCol++;
                } else {
                    cursorCol = 0;
                }
                break;
            case 8:
                if (cursorRow < rows - 1) {
                    cursorRow++;
                } else {
                    cursorRow = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Leaves play for a new GameScreen at its state 33 with activeScreen 0. It releases this
     * canvas's images first, records how long that took, resets eyeFrame and clears
     * gameThread.stage.
     */
    private void returnToMenu()
    {
        releaseStart = System.currentTimeMillis();
        releaseImages();
        releaseEnd = System.currentTimeMillis();
        GameMidlet.resources = new GameScreen();
        gameThread.renderer = GameMidlet.resources;
        gameThread.eyeFrame = 0;
        GameScreen.state = 33;
        gameThread.activeScreen = 0;
        gameThread.stage = null;
    }

    /**
     * Loads every image the screens use and ticks the loading bar five times, so loadingStep runs
     * 1 to 5 and the last tick lights the fourth quarter. Board drawing and touch mapping depend
     * on cellWidth and cellHeight, which are set here.
     */
    protected final void loadImages()
    {
        state = 33;
        loadingStep = 0;
        tickLoading();
        selectorImage = GameScreen.loadImage("/bhl-1.png");
        // menuSettingImage, the soft keys and deleteRecordImage are loaded only when absent,
        // because releaseImages keeps them.
        if (menuSettingImage == null) {
            menuSettingImage = GameScreen.loadImage("/MenuSetting.png");
        }
        sideArrowImage = GameScreen.loadImage("/aS.png");
        triangleImage = GameScreen.loadImage("/Triangle.png");
        stageImage = GameScreen.loadImage("/Stage.png");
        catBackImage = GameScreen.loadImage("/catBack.png");
        titleImage = GameScreen.loadImage("/aTitle.png");
        stepImage = GameScreen.loadImage("/Ste.png");
        fatBarImage = GameScreen.loadImage("/fatV.png");
        fatNumImage = GameScreen.loadImage("/fatNum.png");
        exitBackImage = GameScreen.loadImage("/exitBack.png");
        catBodyImage = GameScreen.loadImage("/catBody.png");
        headImage = GameScreen.loadImage("/head.png");
        leftHandImage = GameScreen.loadImage("/leftHand.png");
        rightHandImage = GameScreen.loadImage("/rightHand.png");
        upBellyImage = GameScreen.loadImage("/upBelly.png");
        downBellyImage = GameScreen.loadImage("/downBelly.png");
        leftLegImage = GameScreen.loadImage("/leftLeg.png");
        rightLegImage = GameScreen.loadImage("/rightLeg.png");
        tailImage = GameScreen.loadImage("/Tail.png");
        bigHeadImage = GameScreen.loadImage("/BigHead.png");
        smallHeadImage = GameScreen.loadImage("/SmallHead.png");
        bigLeftHandImage = GameScreen.loadImage("/BigLeftHand.png");
        smallLeftHandImage = GameScreen.loadImage("/SmallLeftHand.png");
        bigRightHandImage = GameScreen.loadImage("/BigRightHand.png");
        smallRightHandImage = GameScreen.loadImage("/SmallRightHand.png");
        bigUpBellyImage = GameScreen.loadImage("/BigUpBelly.png");
        smallUpBellyImage = GameScreen.loadImage("/SmallUpBelly.png");
        bigDownBellyImage = GameScreen.loadImage("/BigDownBelly.png");
        smallDownBellyImage = GameScreen.loadImage("/SmallDownBelly.png");
        bigLeftLegImage = GameScreen.loadImage("/BigLeftLeg.png");
        smallLeftLegImage = GameScreen.loadImage("/SmallLeftLeg.png");
        bigRightLegImage = GameScreen.loadImage("/BigRightLeg.png");
        smallRightLegImage = GameScreen.loadImage("/SmallRightLeg.png");
        bigTailImage = GameScreen.loadImage("/BigTail.png");
        smallTailImage = GameScreen.loadImage("/SmallTail.png");
        // catX and catY are set here so selection taps work before the first paint of state 34.
        catX = (screenWidth - catBodyImage.getWidth()) / 2;
        catY = (screenHeight - catBodyImage.getHeight()) / 2 + GameConstants.catOffsetY;
        shadowImage = GameScreen.loadImage("/ts.png");
        allWinImage = GameScreen.loadImage("/allWin.png");
        timeTitleImage = GameScreen.loadImage("/timeT.png");
        tickLoading();
        backgroundImage = GameScreen.loadImage("/GameSetting.png");
        volumeImage = GameScreen.loadImage("/VolumeIm.png");
        tickLoading();
        boxImage = GameScreen.loadImage("/box.png");
        itemImage = GameScreen.loadImage("/item2.png");
        tickLoading();
        if (softKeyRightImage == null) {
            softKeyRightImage = GameScreen.loadImage("/RightSoftIm.png");
        }
        if (softKeyLeftImage == null) {
            softKeyLeftImage = GameScreen.loadImage("/LeftSoftIm.png");
        }
        timeNumImage = GameScreen.loadImage("/timenum.png");
        menuStripImage = GameScreen.loadImage("/ImageStr.png");
        GameScreen.loadImage("/Arrowhead_Small.png");
        // box.png holds 10 kinds across and 4 variants down: normal, two flash frames and game
        // over.
        cellWidth = boxImage.getWidth() / 10;
        cellHeight = boxImage.getHeight() / 4;
        if (deleteRecordImage == null) {
            deleteRecordImage = GameScreen.loadImage("/Delrecord.png");
        }
        rewriteImage = GameScreen.loadImage("/reWrite.png");
        tickLoading();
        repaint();
        // The next state follows GameScreen.state. 5 resumes, at selection when a record is saved
        // and in play otherwise. 0 starts fresh at selection with part 1 and every cleared flag
        // reset.
        if (GameScreen.state == 5) {
            if (recordSaved) {
                state = 34;
            } else {
                state = 5;
            }
        } else if (GameScreen.state == 0) {
            state = 34;
            cat = 1;
            for (int idx = 0; idx < LevelState.cleared.length; idx++) {
                LevelState.cleared[idx] = 0;
            }
        }
        // Reset so the next loading screen starts with no quarter lit.
        loadingStep = 0;
    }

    /**
     * Advances the bar by one step and gives the painter 50 ms to show it.
     */
    private void tickLoading()
    {
        loadingStep++;
        repaint();
        GameThread.sleepFor(50);
    }

    /**
     * Drops the game and selection images so they can be collected. It keeps menuBackImage,
     * menuSettingImage, sideArrowImage, the soft keys, deleteRecordImage and rewriteImage, which
     * include everything states 19 and 35 draw. Any other screen needs loadImages again.
     */
    private void releaseImages()
    {
        loadingImage = null;
        loadingLogoImage = null;
        boxImage = null;
        selectorImage = null;
        itemImage = null;
        overlayImage = null;
        backgroundImage = null;
        volumeImage = null;
        gameOverImage = null;
        menuStripImage = null;
        timeNumImage = null;
        stageImage = null;
        catBackImage = null;
        titleImage = null;
        stepImage = null;
        fatBarImage = null;
        fatNumImage = null;
        exitBackImage = null;
        //catbody
        catBodyImage = null;
        headImage = null;
        leftHandImage = null;
        rightHandImage = null;
        upBellyImage = null;
        downBellyImage = null;
        leftLegImage = null;
        rightLegImage = null;
        tailImage = null;

        //big images
        bigHeadImage = null;
        smallHeadImage = null;
        bigLeftHandImage = null;
        smallLeftHandImage = null;
        bigRightHandImage = null;
        smallRightHandImage = null;
        bigUpBellyImage = null;
        smallUpBellyImage = null;
        bigDownBellyImage = null;
        smallDownBellyImage = null;
        bigLeftLegImage = null;
        smallLeftLegImage = null;
        bigRightLegImage = null;
        smallRightLegImage = null;
        bigTailImage = null;
        smallTailImage = null;
        shadowImage = null;
        allWinImage = null;
        triangleImage = null;
        timeTitleImage = null;

        System.gc();
    }

    /**
     * Maps taps to key codes so touch follows the same paths as keys, and acts only while
     * gameThread.activeScreen is 1. The press point is kept in touchX and touchY for
     * onPointerDragged.
     */
    public final void onPointerPressed(int x, int y)
    {
        touchX = x;
        touchY = y;

        if (GameMidlet.gameThread.activeScreen == 1) {
            //options triangle
            if (state != 5 && state != 19 && state != 8 && state != 34 && state != 35 && x > 0
                    && x < GameConstants.triangleX + triangleImage.getWidth() / 2
                    && y > screenHeight - (triangleImage.getHeight() << 1) && y < screenHeight) {
                // A tap in the lower-left corner, up to the triangle's right edge and twice its
                // height, sends -6 in states other than 5, 19, 8, 34 and 35.
                onKeyPressed(-6);
            }

            if (state == 0) {
                if (touchX > (screenWidth - cellWidth * cols) / 2 && touchY > boardTop
                        && touchX < (screenWidth + cellWidth * cols) / 2 && touchY < boardTop + cellHeight * rows) {
                    // The cell is the offset from the board's left edge divided by the cell size.
                    // Example: cellWidth 20, board left at 10 and x 55 give column 2.
                    cursorCol = (touchX - (screenWidth - cellWidth * cols) / 2) / cellWidth;
                    cursorRow = (touchY - boardTop) / cellHeight;
                    // -5 toggles the pick-up, and the next line then leaves the tapped cell picked
                    // up in every case.
                    onKeyPressed(-5);
                    selected = true;
                }
                // The left half of the item area is the refill key (STAR) and the right half is
                // free swap (POUND).
                if (touchX > GameConstants.itemX && touchX < GameConstants.itemX + itemImage.getWidth() / 2
                        && touchY > GameConstants.itemY && touchY < GameConstants.itemY + itemImage.getHeight()) {
                    onKeyPressed(Canvas.KEY_STAR);
                }
                if (touchX > GameConstants.itemX + itemImage.getWidth() / 2 && touchX < GameConstants.itemX + itemImage.getWidth()
                        && touchY > GameConstants.itemY && touchY < GameConstants.itemY + itemImage.getHeight()) {
                    onKeyPressed(Canvas.KEY_POUND);
                    return;
                }
            } else if (state == 7) {
                if (menuPage == 7) {
                    int stripHeight = menuStripImage.getHeight() / 5;
                    // A tap on the highlighted item activates it with -6, and a tap on another
                    // item only highlights it. The bands match the drawing: item i spans one
                    // stripHeight from menuTop + 1.5 * i * stripHeight.
                    if (x > (screenWidth - menuStripImage.getWidth()) / 2
                            && x < (screenWidth - menuStripImage.getWidth()) / 2 + menuStripImage.getWidth()) {
                        if (y > GameConstants.menuTop && y < GameConstants.menuTop + stripHeight) {
                            if (menuIndex == 0) {
                                onKeyPressed(-6);
                            } else {
                                menuIndex = 0;
                            }
                        }
                        if (y > GameConstants.menuTop + stripHeight + stripHeight / 2
                                && y < GameConstants.menuTop + (stripHeight << 1) + stripHeight / 2) {
                            if (menuIndex == 1) {
                                onKeyPressed(-6);
                            } else {
                                menuIndex = 1;
                            }
                        }
                        if (y > GameConstants.menuTop + stripHeight * 3 && y < GameConstants.menuTop + (stripHeight << 2)) {
                            if (menuIndex == 2) {
                                onKeyPressed(-6);
                            } else {
                                menuIndex = 2;
                            }
                        }
                        if (y > GameConstants.menuTop + (stripHeight << 2) + stripHeight / 2
                                && y < GameConstants.menuTop + stripHeight * 5 + stripHeight / 2) {
                            if (menuIndex == 3) {
                                onKeyPressed(-6);
                            } else {
                                menuIndex = 3;
                            }
                        }
                    }
                    // The right soft-key area is the key's width by twice its height at the
                    // lower-right corner.
                    if (x > screenWidth - softKeyRightImage.getWidth() && x < screenWidth
                            && y > screenHeight - (softKeyRightImage.getHeight() << 1) && y < screenHeight) {
                        onKeyPressed(-7);
                        return;
                    }
                } else if (menuPage == 3) {
                    if (x > screenWidth - softKeyRightImage.getWidth() && x < screenWidth
                            && y > screenHeight - (softKeyRightImage.getHeight() << 1) && y < screenHeight) {
                        onKeyPressed(-7);
                    }
                    if (y > (screenHeight - volumeImage.getHeight()) / 2
                            && y < (screenHeight - volumeImage.getHeight()) / 2 + volumeImage.getHeight()) {
                        // Each sixth of the bar sets that level, taps left of it set 0 and taps
                        // right of it set 6. A point exactly on a boundary matches no band.
                        // Example: volumeStep 10 on a 240-pixel screen puts the bar at 90..150, so
                        // x 115 sets 3.
                        int volumeStep = volumeImage.getWidth() / 8;
                        int volumeLeft = (screenWidth - volumeStep * 6) / 2;
                        if (x > 0 && x < volumeLeft) {
                            GameConstants.volume = 0;
                        }
                        if (x > volumeLeft && x < volumeLeft + volumeStep) {
                            GameConstants.volume = 1;
                        }
                        if (x > volumeLeft + volumeStep && x < volumeLeft + (volumeStep << 1)) {
                            GameConstants.volume = 2;
                        }
                        if (x > volumeLeft + (volumeStep << 1) && x < volumeLeft + volumeStep * 3) {
                            GameConstants.volume = 3;
                        }
                        if (x > volumeLeft + volumeStep * 3 && x < volumeLeft + (volumeStep << 2)) {
                            GameConstants.volume = 4;
                        }
                        if (x > volumeLeft + (volumeStep << 2) && x < volumeLeft + volumeStep * 5) {
                            GameConstants.volume = 5;
                        }
                        if (x > volumeLeft + volumeStep * 5 && x < volumeLeft + volumeStep * 6) {
                            GameConstants.volume = 6;
                        }
                        if (x > volumeLeft + volumeStep * 6 && x < screenWidth) {
                            GameConstants.volume = 6;
                        }
                        if (GameConstants.sound != null) {
                            GameConstants.sound.setVolume(GameConstants.volume * 100 / GameScreen.maxVolume);
                            return;
                        }
                    }
                } else if (menuPage == 4 && x > screenWidth - softKeyRightImage.getWidth() && x < screenWidth
                        && y > screenHeight - (softKeyRightImage.getHeight() << 1) && y < screenHeight) {
                    onKeyPressed(-7);
                    return;
                }
            } else if (state == 34) {
                //touching a part selects it, touching the selected part starts it
                if (x > screenWidth / 2 - headImage.getWidth() / 4 && x < screenWidth / 2 + headImage.getWidth() / 4
                        && y > catY && y < catY + headImage.getHeight() && LevelState.cleared[1] != 1) {
                    // Each uncleared part has a hit box built from the body and part sizes.
                    // Tapping the chosen part starts it through -6, and tapping another part
                    // chooses it.
                    blinkCounter = 0;
                    if (cat == 1) {
                        onKeyPressed(-6);
                    } else {
                        cat = 1;
                    }
                }
                if (x > 0 && x < catX + leftHandImage.getWidth() && y > catY + leftHandImage.getHeight() / 2
                        && y < catY + leftHandImage.getHeight() && LevelState.cleared[2] != 1) {
                    blinkCounter = 0;
                    if (cat == 2) {
                        onKeyPressed(-6);
                    } else {
                        cat = 2;
                    }
                }
                if (x > catX + catBodyImage.getWidth() - rightHandImage.getWidth() && x < screenWidth && y > catY
                        && y + rightHandImage.getHeight() / 2 < catY + rightHandImage.getHeight() && LevelState.cleared[3] != 1) {
                    blinkCounter = 0;
                    if (cat == 3) {
                        onKeyPressed(-6);
                    } else {
                        cat = 3;
                    }
                }
                if (x > screenWidth / 2 - upBellyImage.getWidth() / 2 && x < screenWidth / 2 + upBellyImage.getWidth() / 2
                        && y > catY + headImage.getHeight() && y < catY + catBodyImage.getHeight() / 2 && LevelState.cleared[4] != 1) {
                    if (cat == 4) {
                        onKeyPressed(-6);
                    } else {
                        cat = 4;
                    }
                }
                if (x > screenWidth / 2 - downBellyImage.getWidth() / 2 && x < screenWidth / 2 + downBellyImage.getWidth() / 2
                        && y > catY + catBodyImage.getHeight() / 2 && y < catY + catBodyImage.getHeight() - tailImage.getHeight()
                        && LevelState.cleared[5] != 1) {
                    blinkCounter = 0;
                    if (cat == 5) {
                        onKeyPressed(-6);
                    } else {
                        cat = 5;
                    }
                }
                if (x > 0 && x < catX + leftLegImage.getWidth() && y > catY + catBodyImage.getHeight() - leftLegImage.getHeight()
                        && y < catY + catBodyImage.getHeight() && LevelState.cleared[6] != 1) {
                    blinkCounter = 0;
                    if (cat == 6) {
                        onKeyPressed(-6);
                    } else {
                        cat = 6;
                    }
                }
                if (x > catX + catBodyImage.getWidth() - rightLegImage.getWidth() && x < screenWidth
                        && y > catY + catBodyImage.getHeight() - rightLegImage.getHeight()
                        && y < catY + catBodyImage.getHeight() && LevelState.cleared[7] != 1) {
                    blinkCounter = 0;
                    if (cat == 7) {
                        onKeyPressed(-6);
                    } else {
                        cat = 7;
                    }
                }
                if (x > screenWidth / 2 - tailImage.getWidth() / 4 && x < screenWidth / 2 + tailImage.getWidth() / 4
                        && y > catY + catBodyImage.getHeight() - tailImage.getHeight() && y < catY + catBodyImage.getHeight()
                        && LevelState.cleared[8] != 1) {
                    blinkCounter = 0;
                    if (cat == 8) {
                        onKeyPressed(-6);
                    } else {
                        cat = 8;
                    }
                }
                // The lower corners act as soft keys: left sends -6 (start the chosen part) and
                // right sends -7.
                if (x > 0 && x < softKeyRightImage.getWidth() && y > screenHeight - (softKeyRightImage.getHeight() << 1) && y < screenHeight) {
                    onKeyPressed(-6);
                }
                if (x > screenWidth - softKeyRightImage.getWidth() && x < screenWidth
                        && y > screenHeight - (softKeyRightImage.getHeight() << 1) && y < screenHeight) {
                    onKeyPressed(-7);
                    return;
                }
            } else if (state == 8) {
                if (x > 0 && x < softKeyRightImage.getWidth() && y > screenHeight - (softKeyRightImage.getHeight() << 1) && y < screenHeight) {
                    onKeyPressed(-6);
                    return;
                }
            } else if (state == 19) {
                // In the middle third of the screen, the left half answers -6 and the right half
                // -7.
                if (x > 0 && x < screenWidth / 2 && y > screenHeight / 3 && y < screenHeight / 3 << 1) {
                    onKeyPressed(-6);
                }
                if (x > screenWidth / 2 && x < screenWidth && y > screenHeight / 3 && y < screenHeight / 3 << 1) {
                    onKeyPressed(-7);
                    return;
                }
            } else if (state == 35 && x > screenWidth - softKeyRightImage.getWidth() && x < screenWidth
                    && y > screenHeight - (softKeyRightImage.getHeight() << 1) && y < screenHeight) {
                onKeyPressed(-7);
            }
        }
    }

    public final void onPointerDragged(int x, int y)
    {
        if (GameMidlet.gameThread.activeScreen == 1) {
            if (state == 0) {
                //dragging onto a neighbour swaps with it
                if (touchX > (screenWidth - cellWidth * cols) / 2 && touchY > boardTop
                        && touchX < (screenWidth + cellWidth * cols) / 2 && touchY < boardTop + cellHeight * rows) {
                    // Only drags that began on the board count. If the cell under the finger is a
                    // direct neighbour of the cursor, the matching arrow code is sent, so
                    // moveSelection swaps when the cell is picked up.
                    int col = (x - (screenWidth - cellWidth * cols) / 2) / cellWidth;
                    int row = (y - boardTop) / cellHeight;
                    if (col - cursorCol == 1 && row == cursorRow) {
                        onKeyPressed(-4);
                        // Moving the anchor to 9999 ends this drag's effect, so one gesture makes
                        // at most one swap.
                        touchX = 9999;
                        touchY = 9999;
                        return;
                    }
                    if (cursorCol - col == 1 && row == cursorRow) {
                        onKeyPressed(-3);
                        touchX = 9999;
                        touchY = 9999;
                        return;
                    }
                    if (row - cursorRow == 1 && col == cursorCol) {
                        onKeyPressed(-2);
                        touchX = 9999;
                        touchY = 9999;
                        return;
                    }
                    if (cursorRow - row == 1 && col == cursorCol) {
                        onKeyPressed(-1);
                        touchX = 9999;
                        touchY = 9999;
                        return;
                    }
                }
            } else if (state == 7 && menuPage == 4) {
                System.out.println(x + "," + y);
                // A vertical move larger than one line scrolls by one line, and a downward drag
                // sends -1, which lowers the offset. The anchor then moves to the current point so
                // a long drag keeps scrolling.
                if (y - touchY > GameScreen.font.getHeight() + 2 && touchX < screenWidth) {
                    onKeyPressed(-1);
                    touchX = x;
                    touchY = y;
                    return;
                }
                if (y - touchY < -(GameScreen.font.getHeight() + 2) && touchX < screenWidth) {
                    onKeyPressed(-2);
                    touchX = x;
                    touchY = y;
                    return;
                }
                // A horizontal move over 30 pixels that stays within one line height vertically
                // sends -4 or -3 and parks the anchor at 9999.
                if (x - touchX > 30 && y - touchY < GameScreen.font.getHeight() + 2
                        && y - touchY > -(GameScreen.font.getHeight() + 2)) {
                    onKeyPressed(-4);
                    touchX = 9999;
                    touchY = 9999;
                    return;
                }
                if (x - touchX < -30 && y - touchY < GameScreen.font.getHeight() + 2
                        && y - touchY > -(GameScreen.font.getHeight() + 2)) {
                    onKeyPressed(-3);
                    touchX = 9999;
                    touchY = 9999;
                }
            }
        }
    }
}
