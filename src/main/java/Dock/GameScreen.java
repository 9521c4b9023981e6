/*
 * Runs the menu side of the game: the intro logo dissolves, the loading logo, the main menu, the
 * volume bar, the scrolling about and help text, the exit prompt and the sound prompt, all chosen
 * by the static state code that paint, keyPressed and the touch handlers switch on. showIntro
 * drives startup: it fades two logos, restores a saved board from the "GameData" record store,
 * calls loadResources, then leaves the sound prompt waiting for a key. Taps and drags are mostly
 * turned into the same key codes and passed to keyPressed, which changes state or menuIndex and
 * repaints while gameThread.activeScreen is 0. Images come from loadImage and are dropped by
 * releaseImages when a game starts, so loadResources has to run again before menu states paint.
 */
package Dock;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Most fields are static, so every instance shares them and other classes in the package can read
 * state, phase and scrollOffset directly.
 */
final public class GameScreen {


    /**
     * Several of these are sprite sheets sliced by clipping: menuStrings into six rows, eyeImage
     * into two stacked frames, arrowImage into left and right halves, volumeImage into 8 columns
     * by 2 rows, titleImage into five rows.
     */
    private Image loadingImage, loadingLogo, arrowImage, mainMenuImage, menuBackground, menuStrings, eyeImage,
            rightSoftImage, leftSoftImage, exitImage, exitBackImage, volumeImage, soundPromptImage, titleImage,
            titleSideImage;
    /**
     * Number of loading steps done; in state 33 each value above 1 reveals one more quarter of the
     * lit logo, so 5 or more shows all of it.
     */
    private int loadStep = 0;
    /**
     * logo1 is painted in state 21 and logo2 in state 22; showIntro nulls both when it finishes.
     */
    private Image logo1, logo2;
    static final Font font = GameConstants.font;
    private static int screenWidth = GameConstants.screenWidth;
    private static int screenHeight = GameConstants.screenHeight;
    private static int titleY = GameConstants.titleY;
    private static int eyeX = GameConstants.eyeX;
    private static int eyeY = GameConstants.eyeY;
    private static int menuY = GameConstants.menuY;
    private static int menuTextWidth = GameConstants.textWidth;
    /**
     * fadeCols by fadeRows is the grid of cells the intro logos dissolve in.
     */
    private int fadeCols = GameConstants.fadeCols;
    private int fadeRows = GameConstants.fadeRows;
    private static int textY = GameConstants.textY;
    /**
     * Static fields initialise in textual order, so menuTextWidth must stay declared above this
     * line or textWidth would read 0.
     */
    private static int textWidth = GameScreen.menuTextWidth;
    private static int textHeight = GameConstants.textHeight;

    private static String aboutText = GameConstants.aboutText, helpText = GameConstants.helpText;
    /**
     * Number of text lines the text box shows, used to cap scrolling in drawText.
     */
    private static int visibleLines = GameConstants.visibleLines;
    /**
     * Screen code: 8 main menu, 1 volume, 2 about text, 3 help text, 4 exit prompt, 21 and 22 the
     * intro logos, 33 the loading logo, 34 the sound prompt, 35 a yes/no prompt that starts a new
     * game or returns to the menu; 0 and 5 are entered when a game starts from the menu.
     */
    static int state;
    /**
     * Row of menuStrings shown, from 0 to 5; selecting copies it into state.
     */
    private int menuIndex;
    /**
     * Top volume level and also the number of cells in the volume track; the player gets volume *
     * 100 / maxVolume percent.
     */
    static int maxVolume = 6;

    /**
     * loadResources writes the board to GameData only when this is 1; showIntro sets it to 0
     * before loading.
     */
    static byte phase = 0;

    /**
     * Index of the last wrapped line, set by drawText while drawing; 0 means not yet measured and
     * turns off the upper scroll clamp.
     */
    static int maxScroll = 0;

    /**
     * Wrapped lines are built on the first draw and reused afterwards.
     */
    private static Vector aboutLines = null, helpLines = null;
    /**
     * Pixels the text is shifted upward; keys move it by one line, scroll() by 6, and drawText
     * clamps it.
     */
    static int scrollOffset = 0;
    private static RecordStoreManager catStore;
    /**
     * Each store object is created on first use and its store is reopened on every call that uses
     * it.
     */
    private static RecordStoreManager gameDataStore;

    /**
     * Per-cell threshold for the dissolve: a cell is covered in white while its value is no more
     * than fadeLevel.
     */
    private int[][] fadeGrid = new int[fadeRows][fadeCols];

    private int fadeLevel = 0;

    /**
     * lastTouchX and lastTouchY are the reference point for drag scrolling; offsetX and offsetY
     * are added to every touch coordinate.
     */
    private int lastTouchY = -1, lastTouchX = -1, offsetX = -1, offsetY = -1;

    /**
     * Only the intro logos, the loading images and the menu background are loaded here; the rest
     * wait for loadResources.
     */
    public GameScreen() {
        logo1 = loadImage("/logo1.png");
        logo2 = loadImage("/logo2.png");

        menuIndex = 0;

        loadingImage = loadImage("/loading.png");
        loadingLogo = loadImage("/loading-logo.png");
        menuBackground = loadImage("/MenuSetting.png");
    }

    /**
     * Paints in layers: white clear, per-state background, title brackets and title row, loading
     * logo, sound prompt, per-state foreground, then soft-key labels. The clip is set before most
     * draws because it picks one cell out of a sprite sheet.
     */
    final protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        g.setColor(0x000000);
        // States 21, 22 and 33 draw their own full screens, so the shared background and title are
        // skipped for them.
        if (state != 21 && state != 22 && state != 33) {
            g.setClip(0, 0, screenWidth, screenHeight);
            switch (state) {
                case 8:
                    // mainMenuImage is null before loadResources loads it and after releaseImages
                    // drops it.
                    if (mainMenuImage == null) {
                        System.out.println(mainMenuImage);
                    } else {
                        g.drawImage(mainMenuImage, 0, 0, 0);
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    g.drawImage(menuBackground, 0, 0, 0);
                    g.drawImage(exitBackImage, 0, 0, 0);
                    break;
                case 4:
                    g.drawImage(menuBackground, 0, 0, 0);
                    g.drawImage(exitBackImage, (screenWidth - exitBackImage.getWidth()) / 2, (screenHeight - exitBackImage.getHeight()) / 2, 0);
                    break;
                case 34:
                case 35:
                    g.drawImage(menuBackground, 0, 0, 0);
                    break;
            }
            // Brackets the title with the two halves of titleSideImage. Example: screen 240, title
            // 120, side 40 gives leftX 40, title 60 to 180, left half at 40 to 60 and right half
            // at 180 to 200; the right half appears by drawing the image 20 px to the left so its
            // right half falls inside the clip.
            if (state == 3 || state == 2 || state == 1 || state == 4) {
                // half of the side image on each side of the title
                int leftX = (screenWidth - titleImage.getWidth() - titleSideImage.getWidth()) / 2;
                int sideY = titleY + titleSideImage.getHeight() / 8;
                g.setClip(leftX, sideY, titleSideImage.getWidth() / 2, titleSideImage.getHeight());
                g.drawImage(titleSideImage, leftX, sideY, 0);
                int rightX = leftX + titleImage.getWidth() + titleSideImage.getWidth() / 2;
                g.setClip(rightX, sideY, titleSideImage.getWidth() / 2, titleSideImage.getHeight());
                g.drawImage(titleSideImage, rightX - titleSideImage.getWidth() / 2, sideY, 0);
            }
            // The clip is one title row high, and drawing the sheet rowH * n higher brings row n
            // into it: state 1 shows row 0, 3 row 1, 2 row 2, 4 row 4. In any other state nothing
            // is drawn here.
            if (titleImage != null) {
                int rowH = titleImage.getHeight() / 5;
                int titleX = (screenWidth - titleImage.getWidth()) / 2;
                g.setClip(titleX, titleY, titleImage.getWidth(), rowH);
                switch (state) {
                    case 1:
                        g.drawImage(titleImage, titleX, titleY, 0);
                        break;
                    case 2:
                        g.drawImage(titleImage, titleX, titleY - rowH * 2, 0);
                        break;
                    case 3:
                        g.drawImage(titleImage, titleX, titleY - rowH * 1, 0);
                        break;
                    case 4:
                        g.drawImage(titleImage, titleX, titleY - rowH * 4, 0);
                        break;
                }
            }
        }
        if (state == 33) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(menuBackground, 0, 0, 0);
            // The loading label sits below the centre line and the logo just above it.
            g.drawImage(loadingImage, (screenWidth - loadingImage.getWidth()) / 2, screenHeight / 2 + loadingImage.getHeight(), 0);
            // loadingLogo holds two halves stacked vertically, plain on top and lit below; the
            // clip is one half high, so this draw shows the plain half.
            int loadingLogoW = loadingLogo.getWidth(), loadingLogoH = loadingLogo.getHeight() / 2;
            int loadingLogoX = (screenWidth - loadingLogoW) / 2, loadingLogoY = screenHeight / 2 - loadingLogoH;
            g.setClip(loadingLogoX, loadingLogoY, loadingLogoW, loadingLogoH);
            g.drawImage(loadingLogo, loadingLogoX, loadingLogoY, 0);

            // each loading step reveals one more quarter of the highlighted logo
            int quarterW = loadingLogo.getWidth() / 4;
            if (loadStep > 1) {
                g.setClip(loadingLogoX, loadingLogoY, quarterW, loadingLogoH);
                // Drawing one half-height higher moves the lit lower half into the clipped
                // quarter.
                g.drawImage(loadingLogo, loadingLogoX, loadingLogoY - loadingLogoH, 0);
            }
            if (loadStep > 2) {
                g.setClip(loadingLogoX + quarterW, loadingLogoY, quarterW, loadingLogoH);
                g.drawImage(loadingLogo, loadingLogoX, loadingLogoY - loadingLogoH, 0);
            }
            if (loadStep > 3) {
                g.setClip(loadingLogoX + (quarterW << 1), loadingLogoY, quarterW, loadingLogoH);
                g.drawImage(loadingLogo, loadingLogoX, loadingLogoY - loadingLogoH, 0);
            }
            if (loadStep > 4) {
                g.setClip(loadingLogoX + (quarterW * 3), loadingLogoY, quarterW, loadingLogoH);
                g.drawImage(loadingLogo, loadingLogoX, loadingLogoY - loadingLogoH, 0);
            }
        }

        if (state == 34) {
            // Drawn centred over the menu background painted earlier for state 34.
            int promptW = soundPromptImage.getWidth();
            int promptH = soundPromptImage.getHeight();
            int promptX = (screenWidth - promptW) / 2;
            int promptY = (screenHeight - promptH) / 2;
            g.setClip(promptX, promptY, promptW, promptH);
            g.drawImage(soundPromptImage, promptX, promptY, 0);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        switch (state) {
            case 2:
                g.setClip(0, 0, screenWidth, screenHeight);
                drawText(g, font);
                break;
            case 3:
                g.setClip(0, 0, screenWidth, screenHeight);
                drawText(g, font);
                break;
            case 4:
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(exitImage, (screenWidth - exitImage.getWidth()) / 2, (screenHeight - exitImage.getHeight()) / 2 + GameConstants.exitOffsetY, 0);
                break;
            case 1: {
                // The empty track is the top row of volumeImage, six cells of spriteW wide,
                // centred on the screen.
                int volTrackH = volumeImage.getHeight() / 2, spriteW = volumeImage.getWidth() / 8;
                g.setClip((screenWidth - spriteW * 6) / 2, (screenHeight - volTrackH) / 2, spriteW * 6, volTrackH);
                g.drawImage(volumeImage, (screenWidth - spriteW * 6) / 2, (screenHeight - volTrackH) / 2, 0);
                // Cell k is filled when k is less than the volume; volume 3 fills cells 0, 1 and
                // 2. The x terms cancel, so the sheet stays at the track origin and the one-cell
                // clip picks column k of its lower row.
                for (int k = 0; k < maxVolume; k++) {
                    if (k <= GameConstants.volume - 1) {
                        g.setClip((screenWidth - spriteW * 6) / 2 + k * spriteW, (screenHeight - volTrackH) / 2, spriteW, volTrackH);
                        g.drawImage(volumeImage, (screenWidth - spriteW * 6) / 2 + k * spriteW - k * spriteW, (screenHeight - volTrackH) / 2 - volTrackH, 0);
                    }
                }
                break;
            }
            case 8: {
                // menuStrings has one row per menu index, six in all.
                int mainMenuW = menuStrings.getWidth(), mainMenuH = menuStrings.getHeight() / 6, eyeH = eyeImage.getHeight() / 2;

                g.setClip(eyeX, eyeY, eyeImage.getWidth(), eyeH);
                // gameThread.eyeFrame picks which of the two stacked eye frames lies inside the
                // clip.
                g.drawImage(eyeImage, eyeX, eyeY - GameMidlet.gameThread.eyeFrame * eyeH, 0);

                g.setClip((screenWidth - mainMenuW) / 2, menuY, mainMenuW, mainMenuH);
                g.drawImage(menuStrings, (screenWidth - mainMenuW) / 2, menuY - menuIndex * mainMenuH, 0);

                // Left half of the arrow sheet, placed just left of the menu row and centred on it
                // vertically.
                g.setClip((screenWidth - mainMenuW) / 2 - arrowImage.getWidth() / 2, menuY + (mainMenuH - arrowImage.getHeight()) / 2, arrowImage.getWidth() / 2, arrowImage.getHeight());
                g.drawImage(arrowImage, (screenWidth - mainMenuW) / 2 - arrowImage.getWidth() / 2, menuY + (mainMenuH - arrowImage.getHeight()) / 2, 0);

                // Right half of the arrow: the image is drawn half a width left so its right half
                // lands in the clip just right of the row.
                g.setClip((screenWidth + mainMenuW) / 2, menuY + (mainMenuH - arrowImage.getHeight()) / 2, arrowImage.getWidth() / 2, arrowImage.getHeight());
                g.drawImage(arrowImage, (screenWidth + mainMenuW) / 2 - arrowImage.getWidth() / 2, menuY + (mainMenuH - arrowImage.getHeight()) / 2, 0);
                break;
            }
            case 21: {
                g.setColor(0xFFFFFF);
                int introBgX = 0, introBgY = 0, introBgW = screenWidth, introBgH = screenHeight;

                g.fillRect(introBgX, introBgY, introBgW, introBgH);

                int introLogoX = (screenWidth - logo1.getWidth()) / 2,
                        introLogoY = (screenHeight - logo1.getHeight()) / 2;

                g.drawImage(logo1, introLogoX, introLogoY, 0);
                // White covers each cell whose threshold is within fadeLevel. Cell starts round
                // down, so each rectangle is one pixel larger to close gaps: with a 100 px logo
                // and 6 columns, cell 1 starts at 16, cell 2 at 33, and the 17 px width reaches
                // 33.
                for (int c = fadeCols - 1; c >= 0; c--)
                    for (int r = fadeRows - 1; r >= 0; r--)
                        if (fadeGrid[r][c] <= fadeLevel)
                            g.fillRect(introLogoX + c * logo1.getWidth() / fadeCols, introLogoY + r * logo1.getHeight() / fadeRows, logo1.getWidth() / fadeCols + 1, logo1.getHeight() / fadeRows + 1);
                break;
            }
            case 22: {
                g.setColor(0xFFFFFF);
                int outroBgX = 0, outroBgY = 0, outroBgW = screenWidth, outroBgH = screenHeight;

                g.fillRect(outroBgX, outroBgY, outroBgW, outroBgH);

                int outroLogoX = (screenWidth - logo2.getWidth()) / 2,
                        outroLogoY = (screenHeight - logo2.getHeight()) / 2;

                g.drawImage(logo2, outroLogoX, outroLogoY, 0);
                // Same dissolve as state 21, applied to logo2.
                for (int c = fadeCols - 1; c >= 0; c--)
                    for (int r = fadeRows - 1; r >= 0; r--)
                        if (fadeGrid[r][c] <= fadeLevel)
                            g.fillRect(outroLogoX + c * logo2.getWidth() / fadeCols, outroLogoY + r * logo2.getHeight() / fadeRows, logo2.getWidth() / fadeCols + 1, logo2.getHeight() / fadeRows + 1);
                break;
            }
        }
        // Soft-key labels appear only on menu states, and nothing is drawn before loadResources
        // has loaded rightSoftImage.
        if (state != 21 && state != 22 && state != 33 && state != 34) {
            if (rightSoftImage == null) return;
            int softH = rightSoftImage.getHeight(), softW = rightSoftImage.getWidth();
            g.setClip(screenWidth - softW, screenHeight - softH, softW, softH);
            // The right label shows in states 1 to 4.
            switch (state) {
                case 1:
                case 2:
                case 3:
                case 4:
                    g.drawImage(rightSoftImage, screenWidth - softW, screenHeight - softH, 0);
                    break;
            }
            g.setClip(0, screenHeight - softH, softW, softH);
            // The left label shows only in state 4; states 8, 1 and 0 return here, and nothing
            // follows anyway.
            switch (state) {
                case 8:
                case 1:
                case 0:
                    return;
                case 4:
                    g.drawImage(leftSoftImage, 0, screenHeight - softH, 0);
                    break;
            }
        }
    }

    /**
     * Moves the text 6 px per call for the scroll keys (-2 or 8 down, -1 or 2 up), then pauses 50
     * ms, so holding a key scrolls at a steady rate. drawText clamps the offset on the next paint.
     */
    final protected void scroll(int i) {
        if (state == 3 || state == 2) {
            switch (i) {
                case -2:
                case Canvas.KEY_NUM8:
                    repaint();
                    if (state == 3 || state == 2) {
                        scrollOffset += 6;
                    }

                    break;
                case -1:
                case Canvas.KEY_NUM2:
                    repaint();
                    scrollOffset -= 6;
                    break;
                default:
                    return;
            }

            GameThread.sleepFor(50);
        }
    }

    /**
     * Static so loading code and key handling can request a redraw of the MIDlet canvas without an
     * instance.
     */
    public static void repaint() {

        GameMidlet.instance.canvas.repaint();
    }

    /**
     * State machine for key codes. Negative codes are the device keys (soft keys, arrows, fire),
     * and the KEY_NUM codes are the 2/4/5/6/8 keypad keys. Touch handlers reuse this method by
     * passing these same codes.
     */
    final protected void keyPressed(int i) {
        // Left and right cycle the menu. With a saved level active, index 5 sits between 0 and 1:
        // right goes 0, 5, 1, 2, 3, 4, 0; otherwise 0, 1, 2, 3, 4, 0. Left runs the same cycles
        // backwards.
        if (state == 8) {
            switch (i) {
                case -3:
                case Canvas.KEY_NUM4:
                    switch (menuIndex) {
                        case 0:
                            menuIndex = 4;
                            break;
                        case 1:
                            if (GameMidlet.levelState.active) {
                                menuIndex = 5;
                            } else {
                                menuIndex = 0;
                            }
                            break;
                        case 5:
                            menuIndex = 0;
                            break;
                        default:
                            menuIndex -= 1;
                            break;
                    }
                    break;
                case -4:
                case Canvas.KEY_NUM6:
                    switch (menuIndex) {
                        case 0:
                            if (GameMidlet.levelState.active) {
                                menuIndex = 5;
                            } else {
                                menuIndex = 1;
                            }
                            break;
                        case 4:
                            menuIndex = 0;
                            break;
                        case 5:
                            menuIndex = 1;
                            break;
                        default:
                            menuIndex += 1;
                            break;
                    }
                    break;
                case -6:
                case -5:
                case Canvas.KEY_NUM5:
                    // state takes menuIndex, so 1 to 4 open their screens directly while 0 and 5
                    // start a game.
                    state = menuIndex;
                    switch (menuIndex) {
                        case 0:
                            // Starts a fresh board, makes it the thread's stage, switches the
                            // thread to screen 1, and frees the menu images before the game
                            // allocates its own.
                            GameMidlet.stage = new PuzzleCanvas((byte) 0);
                            GameMidlet.gameThread.stage = GameMidlet.stage;
                            GameMidlet.gameThread.activeScreen = 1;
                            releaseImages();
                            System.gc();
                            break;
                        case 5:
                            // Loads saved progress into the static fields before the no-argument
                            // PuzzleCanvas is built.
                            loadCatRecords();
                            GameMidlet.stage = new PuzzleCanvas();
                            GameMidlet.gameThread.stage = GameMidlet.stage;
                            GameMidlet.gameThread.activeScreen = 1;
                            releaseImages();
                            System.gc();
                            break;
                    }
                    break;
            }
        } else {
            // Volume steps stay within 0 to maxVolume; the level is reapplied after every key in
            // this state. Example: volume 3 sets 50 percent.
            if (state == 1) {
                switch (i) {
                    case -7:
                        state = 8;
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        if (GameConstants.volume != 0) {
                            GameConstants.volume--;
                        }
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        if (GameConstants.volume != maxVolume) {
                            GameConstants.volume++;
                        }
                        break;
                }
                if (GameConstants.sound != null) {
                    GameConstants.sound.setVolume(GameConstants.volume * 100 / maxVolume);
                }
            } else {
                if (state == 34) {
                    switch (i) {
                        case -6:
                            // Accepting sound sets volume 3, which is 50 percent; -7 leaves the
                            // volume unchanged. The prompt image is dropped only together with
                            // leaving state 34, because paint and handleTap use it there.
                            GameConstants.volume = 3;
                            state = 8;
                            soundPromptImage = null;
                            if (GameConstants.sound != null) {
                                GameConstants.sound.setVolume(GameConstants.volume * 100 / maxVolume);
                            }
                            break;
                        case -7:
                            state = 8;
                            soundPromptImage = null;
                            break;
                    }
                } else {
                    // -6 clears the saved level and starts a fresh board; -7 returns to the menu
                    // and sets activeScreen to 0 so the repaint below runs.
                    if (state == 35) {
                        switch (i) {
                            case -6:
                                state = 0;

                                GameMidlet.levelState.deactivate();
                                GameMidlet.stage = new PuzzleCanvas((byte) 0);
                                GameMidlet.gameThread.stage = GameMidlet.stage;
                                GameMidlet.gameThread.activeScreen = 1;
                                break;
                            case -7:
                                state = 8;
                                GameMidlet.gameThread.activeScreen = 0;
                                break;
                        }
                    } else {
                        // Keys move the text by one line, font height plus 2, the spacing drawText
                        // uses; -7 also zeroes maxScroll so the next text is measured again from
                        // the top.
                        if (state == 3 || state == 2) {
                            switch (i) {
                                case -2:
                                case Canvas.KEY_NUM8:
                                    scrollOffset += font.getHeight() + 2;

                                    break;

                                case -1:
                                case Canvas.KEY_NUM2:
                                    scrollOffset -= font.getHeight() + 2;
                                    break;

                                case -7:
                                    state = 8;
                                    scrollOffset = maxScroll = 0;
                                    break;
                            }
                        } else if (state == 4) {
                            switch (i) {
                                case -5:
                                case -6:
                                case Canvas.KEY_NUM5:
                                    // The exception from destroyApp is ignored.
                                    try {
                                        GameMidlet.instance.destroyApp(true);
                                    } catch (MIDletStateChangeException e) {
                                    }
                                    break;
                                case -7:
                                    state = 8;
                                    break;
                            }
                        }
                    }
                }
            }
        }
        // After a game starts above, activeScreen is 1 and the menu is not repainted.
        if (GameMidlet.gameThread.activeScreen == 0) {
            repaint();
        }
    }

    /**
     * Draws the help or about text inside the text box, shifted up by scrollOffset. Help is chosen
     * when state is 3 or gameThread.activeScreen is 1, so the game screen can reuse it.
     */
    public static void drawText(Graphics graphics, Font font) {
        if (scrollOffset < 0) scrollOffset = 0;
        if (state == 3 || state == 2) {
            // Caps scrolling at (maxScroll - visibleLines) lines. Example: 20 lines gives
            // maxScroll 19; with 8 visible lines and a 12 px font the cap is 11 * 14 = 154 px. The
            // cap is skipped while maxScroll is 0, before the first full draw.
            if (scrollOffset > (maxScroll - visibleLines) * (font.getHeight() + 2) && maxScroll != 0)
                scrollOffset = (maxScroll - visibleLines) * (font.getHeight() + 2);
        }
        graphics.setClip((screenWidth - textWidth) / 2, textY, textWidth, textHeight);

        int textX = (screenWidth - textWidth) / 2;
        if (state == 3 || GameMidlet.gameThread.activeScreen == 1) {
            if (helpLines == null) helpLines = wrapText(helpText, font, textWidth, " ");
            // Draws every wrapped line. maxScroll ends as the index of the last line.
            for (int j = 0; j < helpLines.size(); j++) {
                graphics.drawString((String) helpLines.elementAt(j), textX, textY + j * (font.getHeight() + 2) - scrollOffset, 0);
                if (j == helpLines.size() - 1) {
                    maxScroll = j;
                }
            }
        } else if (state == 2) {
            if (aboutLines == null) aboutLines = wrapText(aboutText, font, textWidth, " ");
            for (int j = 0; j < aboutLines.size(); j++) {
                graphics.drawString((String) aboutLines.elementAt(j), textX, textY + j * (font.getHeight() + 2) - scrollOffset, 0);
                if (j == aboutLines.size() - 1) {
                    maxScroll = j;
                }
            }
        }
    }

    /**
     * Splits text into lines no wider than maxWidth, breaking at newlines and just after delimiter
     * characters. Any exception is printed and the lines gathered so far are returned.
     */
    public static Vector wrapText(String requires, Font font, int maxWidth, String delims) {
        Vector lines = new Vector();
        // length of the previous line, used as the starting guess for the next one
        int rc = 1;
        try {
            // Each pass cuts one line off the front of requires.
            while (!requires.equals("")) {
                // A newline at index 0 fails the test below yet is not -1, so it yields an empty
                // line and is then stripped, which gives blank lines.
                int returnIndex = requires.indexOf("\n");
                // A newline is used only if the text before it fits; otherwise the line is cut by
                // width.
                if (returnIndex > 0 && font.stringWidth(requires.substring(0, returnIndex)) > maxWidth) {
                    returnIndex = -1;
                }
                if (returnIndex == -1) {
                    // rc is the previous line's length; if it exceeds what remains, the rest is
                    // taken whole without measuring.
                    if (rc > requires.length()) {
                        returnIndex = requires.length();
                    } else {
                        returnIndex = rc;
                        int sign = 1;
                        // Steps down from rc if the guess is too wide, up otherwise, until the
                        // prefix fits and one more character would not, or the end is reached.
                        if (font.stringWidth(requires.substring(0, returnIndex)) > maxWidth) {
                            sign = -1;
                        }
                        if (returnIndex < requires.length()) {
                            while ((font.stringWidth(requires.substring(0, returnIndex)) > maxWidth) ||
                                    (font.stringWidth(requires.substring(0, returnIndex + 1)) <= maxWidth)) {
                                returnIndex = returnIndex + sign;
                                if (returnIndex == requires.length()) {
                                    break;
                                }
                            }
                        }
                    }
                    // Backs off to just after the last delimiter so words are not split, leaving
                    // the delimiter at the line's end; with none found, it keeps the width break.
                    // Example: "the cat sat" with room for 9 characters first gives "the cat s",
                    // then backs off to "the cat " and leaves "sat".
                    if (!delims.equals("")) {
                        if (returnIndex < requires.length()) {
                            int test = returnIndex;
                            boolean bool = false;
                            while (!bool) {
                                rc = delims.indexOf(requires.substring(returnIndex - 1, returnIndex));
                                if (rc != -1) {
                                    bool = true;
                                    break;
                                } else {
                                    returnIndex--;
                                    if (returnIndex == 0) {
                                        returnIndex = test;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // rc becomes this line's length, the starting guess for the next, so lines of
                // similar width need few measuring steps.
                rc = returnIndex;
                lines.addElement(requires.substring(0, returnIndex));
                if (returnIndex == requires.length()) {
                    requires = "";
                } else {
                    requires = requires.substring(returnIndex);
                    // Drops the newline that ended this line.
                    if (requires.substring(0, 1).equals("\n")) {
                        requires = requires.substring(1);
                    }
                }
            }
            return lines;
        } catch (Exception e) {
            System.out.println("wrapText:" + e);
        }
        return lines;
    }

    /**
     * Writes progress to existing records: record 1 holds recordSaved, record i + 1 holds
     * cleared[i] for i from 1 (cleared[0] is not stored), record 11 holds cat. Errors are printed.
     */
    public static void saveCatRecords() {
        if (catStore == null) catStore = new RecordStoreManager("CatPieceRMS");
        catStore.store = (catStore.openStore());
        try {
            catStore.updateBoolean(PuzzleCanvas.recordSaved, 1);
            for (int i = 1; i < LevelState.cleared.length; i++) {
                catStore.updateInt((LevelState.cleared[i]), i + 1);
            }
            catStore.updateInt(PuzzleCanvas.cat, 11);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same layout that saveCatRecords writes. On an empty store it appends the records
     * instead, in order: a true flag, a 0 for each cleared entry after the first, then a 0 for
     * cat.
     */
    private static void loadCatRecords() {
        if (catStore == null) catStore = new RecordStoreManager("CatPieceRMS");
        catStore.store = (catStore.openStore());
        if (catStore.hasRecords()) {
            if (catStore.readBoolean(1)) {
                PuzzleCanvas.recordSaved = true;
            } else {
                PuzzleCanvas.recordSaved = false;
            }
            for (int i = 1; i < LevelState.cleared.length; i++) {
                LevelState.cleared[i] = catStore.readInt(i + 1);
            }

            PuzzleCanvas.cat = catStore.readInt(11);
        } else {
            catStore.saveBoolean(true);

            for (int i = 1; i < LevelState.cleared.length; ++i) {
                catStore.saveInt(0);
            }

            catStore.saveInt(0);
        }

    }

    /**
     * Cuts the last four characters off the path, so "/logo1.png" becomes "/logo1". The buffer is
     * sized by available() and filled by one read, then decoded from a reversed copy. Returns null
     * on IOException.
     */
    public static Image loadImage(String filename) {
        Image img = null;
        // resources are stored without the ".png" suffix
        char[] nb = new char[filename.length() - 4];
        filename.getChars(0, filename.length() - 4, nb, 0);
        filename = (new String(nb));

        try {
            InputStream dis = new DataInputStream(new Object().getClass().getResourceAsStream(filename));
            byte[] b = new byte[dis.available()];
            dis.read(b);
            // file bytes are stored in reverse order
            byte[] b2 = new byte[b.length];
            for (int i = 0; i < b.length; i++)
                b2[i] = b[b.length - 1 - i];
            // The reversed copy is wrapped in a stream for Image.createImage.
            InputStream is = new ByteArrayInputStream(b2);

            img = Image.createImage(is);
            dis.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return img;
    }

    /**
     * Loads the menu images in stages, calling advanceLoading between them so the loading logo
     * fills while state 33 paints. When phase is 1 it also marks whether a game is in progress and
     * writes the board to GameData.
     */
    public final void loadResources() {
        rightSoftImage = loadImage("/RightSoftIm.png");
        volumeImage = loadImage("/VolumeIm.png");

        eyeImage = loadImage("/eye.png");
        titleImage = loadImage("/aTitle.png");
        titleSideImage = loadImage("/aS.png");

        loadImage("/Ste.png");

        // Steps guarded by loadStep are skipped once the logo has reached that point; this class
        // only ever increases loadStep.
        if (loadStep < 3) advanceLoading();
        menuBackground = loadImage("/MenuSetting.png");
        arrowImage = loadImage("/Arrowhead_Small.png");
        soundPromptImage = loadImage("/isSound.png");
        exitBackImage = loadImage("/exitBack.png");
        if (loadStep < 5) advanceLoading();

        // A game counts as in progress when PuzzleCanvas.state is neither 8 nor 7.
        if (phase == 1) {
            if (PuzzleCanvas.state != 8 && PuzzleCanvas.state != 7) {
                GameMidlet.levelState.activate();
            } else {
                GameMidlet.levelState.deactivate();
            }
        }

        menuStrings = loadImage("/MenuStr.png");
        advanceLoading();
        leftSoftImage = loadImage("/LeftSoftIm.png");
        mainMenuImage = loadImage("/MainMenu.png");
        // GameData layout: record 1 flag, 2 timeLeft, 3 foodLeft, then one packed int per row, row
        // rows-1 at record 4 down to row 0 at record 3 + rows.
        if (phase == 1 && PuzzleCanvas.state != 8 && PuzzleCanvas.state != 7) {
            if (gameDataStore == null) gameDataStore = new RecordStoreManager("GameData");
            gameDataStore.store = (gameDataStore.openStore());
            if (GameMidlet.levelState.active) {
                // Existing records are updated in place; the first time, they are appended in the
                // same order.
                if (gameDataStore.hasRecords()) {
                    repaint();
                    gameDataStore.updateBoolean(true, 1);
                    gameDataStore.updateInt(BoardState.timeLeft, 2);
                    gameDataStore.updateInt(BoardState.foodLeft, 3);
                    repaint();
                    int indexer = 3;
                    // each board row is packed as decimal digits into one record
                    for (int r = PuzzleCanvas.rows - 1; r >= 0; r--) {
                        int num = BoardState.cells[r][PuzzleCanvas.cols - 1];
                        for (int c = PuzzleCanvas.cols - 2; c >= 0; c--) {
                            num *= 10;
                            num += BoardState.cells[r][c];
                            indexer++;
                            // indexer counts cells from 3, and the logo advances at 20, 35 and 52
                            // so it keeps moving during a long save.
                            if (indexer == 20 || indexer == 35 || indexer == 52) {
                                repaint();
                                advanceLoading();
                            }
                        }
                        gameDataStore.updateInt((num), 3 + PuzzleCanvas.rows - r);
                    }

                } else {
                    repaint();
                    gameDataStore.saveBoolean(true);
                    gameDataStore.saveInt(BoardState.timeLeft);
                    gameDataStore.saveInt(BoardState.foodLeft);
                    repaint();
                    int indexer = 3;
                    for (int r = PuzzleCanvas.rows - 1; r >= 0; r--) {
                        int num = BoardState.cells[r][PuzzleCanvas.cols - 1];
                        for (int c = PuzzleCanvas.cols - 2; c >= 0; --c) {
                            num *= 10;
                            num += BoardState.cells[r][c];
                            indexer++;
                            if (indexer == 20 || indexer == 35 || indexer == 52) {
                                repaint();
                                advanceLoading();
                            }
                        }
                        gameDataStore.saveInt(num);


                    }
                }
            } else {
                // No game in progress: the flag is cleared so the next start does not restore a
                // board.
                gameDataStore.updateBoolean(false, 1);
            }
        }
        if (loadStep < 5) advanceLoading();
        exitImage = loadImage("/exit.png");

        loadImage("/ImageStr.png");

        // The sound player is created once and kept across later calls.
        if (GameConstants.sound == null) GameConstants.sound = new SoundPlayer("/FatCat.mid");

        advanceLoading();
        // When introPending is set, showIntro moves on to the sound prompt itself; otherwise this
        // goes straight to the menu.
        if (!GameMidlet.introPending) {
            state = 8;
            if (phase == 1) {
                repaint();
            }
        }
    }

    /**
     * Shows the next loading step. The pause is skipped while the intro runs, so it only slows
     * the loading that follows a game.
     */
    private void advanceLoading() {
        loadStep++;
        repaint();
        if (!GameMidlet.introPending) {
            GameThread.sleepFor(50);
        }
    }

    /**
     * Frees the menu images before a game. paint dereferences most of them without null checks, so
     * loadResources must run before a menu state paints again. The loading images are not
     * released.
     */
    private void releaseImages() {
        eyeImage = arrowImage = menuStrings = volumeImage = rightSoftImage = leftSoftImage = mainMenuImage = menuBackground = exitImage = exitBackImage = titleImage = titleSideImage = null;
    }

    /**
     * Runs startup in order: dissolve in and out logo1, read or create GameData, dissolve in
     * logo2, load resources, show the sound prompt, read cat progress.
     */
    public final void showIntro() {
        state = 21;
        for (int i = fadeCols - 1; i >= 0; i--) {
            for (int i2 = fadeRows - 1; i2 >= 0; i2--) {
                // Each cell gets its own random threshold, so cells change in a random order.
                fadeGrid[i2][i] = PuzzleCanvas.nextRandomIndex(PuzzleCanvas.random, 15);
            }
        }

        // Lowering fadeLevel from 15 to -1 uncovers more cells each frame, revealing the logo.
        for (int i7 = 15; i7 >= -1; i7--) {
            fadeLevel = i7;
            repaint();
            repaint();
            GameThread.sleepFor(60);
        }

        // On first run, creates the 3 + rows records that loadResources later updates: flag false,
        // timeLeft 0, foodLeft 0, one zero per row.
        if (gameDataStore == null) gameDataStore = new RecordStoreManager("GameData");
        gameDataStore.store = (gameDataStore.openStore());
        if (!gameDataStore.hasRecords()) {
            gameDataStore.saveBoolean(false);
            gameDataStore.saveInt(0);
            gameDataStore.saveInt(0);
            for (int i = PuzzleCanvas.rows - 1; i >= 0; --i) {
                gameDataStore.saveInt(0);
            }
        } else {
            // A set flag restores the timer, food and board and marks the level active, which puts
            // index 5 into the menu cycle. Unpacking 502 gives column 0 = 2, column 1 = 0, column
            // 2 = 5.
            if (gameDataStore.readBoolean(1)) {
                repaint();
                GameMidlet.levelState.active = true;
                BoardState.timeLeft = gameDataStore.readInt(2);
                BoardState.foodLeft = gameDataStore.readInt(3);
                int number2;
                for (int r = PuzzleCanvas.rows - 1; r >= 0; r--) {
                    number2 = gameDataStore.readInt(3 + PuzzleCanvas.rows - r);
                    for (int c = 0; c < PuzzleCanvas.cols; c++) {
                        repaint();
                        BoardState.cells[r][c] = number2 % 10;
                        number2 /= 10;
                    }
                }
            }
        }

        // Raising fadeLevel from 1 to 15 covers the logo again.
        for (int j7 = 1; j7 <= 15; j7++) {
            fadeLevel = j7;
            repaint();
            GameThread.sleepFor(60);
        }

        // The second logo gets a fresh random grid and is only revealed, not covered.
        state = 22;
        for (int i = fadeCols - 1; i >= 0; i--) {
            for (int i2 = fadeRows - 1; i2 >= 0; i2--) {
                fadeGrid[i2][i] = PuzzleCanvas.nextRandomIndex(PuzzleCanvas.random, 15);
            }
        }

        for (int i7 = 15; i7 >= -1; i7--) {

            fadeLevel = i7;
            repaint();
            GameThread.sleepFor(60);
        }

        // With phase 0, loadResources skips saving the board.
        phase = 0;

        loadResources();

        // The prompt appears only after loading; while introPending is set, loadResources leaves
        // state at 22.
        state = 34;
        repaint();

        loadCatRecords();

        // Logos and grid are freed, so states 21 and 22 cannot be painted again.
        logo1 = logo2 = null;
        fadeGrid = null;

        // Clearing introPending brings back the loading pauses and lets later loadResources calls
        // switch to the menu.
        GameMidlet.introPending = false;
        repaint();
    }

    /**
     * Maps a tap to key codes for keyPressed, or to a volume level. Blocks test the current state
     * in sequence, so a tap that changes state can also match a later block in the same call.
     */
    public final void handleTap(int x, int y) {
        int tx = x + offsetX;
        int ty = y + offsetY;
        if (state == 8) {
            // Main menu, from menuY down: left of the strip goes back (-3), right of it goes
            // forward (-4), on it selects (-5).
            if (tx > (0) && tx < (screenWidth - menuStrings.getWidth()) / 2 && ty > (menuY) && ty < (screenHeight)) {
                keyPressed(-3);
            }
            if (tx > (screenWidth - menuStrings.getWidth()) / 2 + menuStrings.getWidth() && tx < screenWidth && ty > (menuY) && ty < screenHeight) {
                keyPressed(-4);
            }
            if (tx > (screenWidth - menuStrings.getWidth()) / 2 && tx < (screenWidth - menuStrings.getWidth()) / 2 + menuStrings.getWidth() && ty > (menuY) && ty < (screenHeight)) {
                keyPressed(-5);
            }
        }

        if (state == 34) {
            // Sound prompt: the lower half of the prompt's height, with the left half of the
            // screen as -6 and the right half as -7.
            if (tx > (0) && tx < screenWidth / 2 && ty > (screenHeight - soundPromptImage.getHeight()) / 2 + soundPromptImage.getHeight() / 2 && ty < (screenHeight - soundPromptImage.getHeight()) / 2 + soundPromptImage.getHeight()) {
                keyPressed(-6);
            }
            if (tx > screenWidth / 2 && tx < screenWidth && ty > (screenHeight - soundPromptImage.getHeight()) / 2 + soundPromptImage.getHeight() / 2 && ty < (screenHeight - soundPromptImage.getHeight()) / 2 + soundPromptImage.getHeight()) {
                keyPressed(-7);
            }
        }
        if (state == 4) {
            // Exit prompt: the bottom corners, twice the soft label's height, act as the two soft
            // keys.
            if (tx > (0) && tx < rightSoftImage.getWidth() && ty > screenHeight - (rightSoftImage.getHeight() << 1) && ty < screenHeight) {
                keyPressed(-6);
            }
            if (tx > screenWidth - rightSoftImage.getWidth() && tx < screenWidth && ty > screenHeight - (rightSoftImage.getHeight() << 1) && ty < screenHeight) {
                keyPressed(-7);
            }
        }

        if (state == 3 || state == 2) {
            if (tx > screenWidth - rightSoftImage.getWidth() && tx < screenWidth && ty > screenHeight - (rightSoftImage.getHeight() << 1) && ty < screenHeight) {
                keyPressed(-7);
            }
        }

        if (state == 1) {
            if (tx > screenWidth - rightSoftImage.getWidth() && tx < screenWidth && ty > screenHeight - (rightSoftImage.getHeight() << 1) && ty < screenHeight) {
                keyPressed(-7);
            }
            // Maps a tap to a volume: left of the track gives 0, cell k gives k + 1, right of it
            // gives 6. Example: screen 240 and sheet 160 give cells of 20 px from 60; a tap at 130
            // falls in 120 to 140, volume 4. Taps exactly on a boundary match no band.
            if (ty > (screenHeight - volumeImage.getHeight()) / 2 && ty < (screenHeight - volumeImage.getHeight()) / 2 + volumeImage.getHeight()) {
                if (tx > 0 && tx < (screenWidth - volumeImage.getWidth() / 8 * 6) / 2) {
                    GameConstants.volume = 0;
                }

                if (tx > (screenWidth - volumeImage.getWidth() / 8 * 6) / 2 && tx < (screenWidth - volumeImage.getWidth() / 8 * 6) / 2 + volumeImage.getWidth() / 8) {
                    GameConstants.volume = 1;
                }

                if (tx > (screenWidth - volumeImage.getWidth() / 8 * 6) / 2 + volumeImage.getWidth() / 8 && tx < (screenWidth - volumeImage.getWidth() / 8 * 6) / 2 + (volumeImage.getWidth() / 8 << 1)) {
                    GameConstants.volume = 2;
                }

                if (tx > (screenWidth - volumeImage.getWidth() / 8 * 6) / 2 + (volumeImage.getWidth() / 8 << 1) && tx < (screenWidth - volumeImage.getWidth() / 8 * 6) / 2 + volumeImage.getWidth() / 8 * 3) {
                    GameConstants.volume = 3;
                }

                if (tx > (screenWidth - volumeImage.getWidth() / 8 * 6) / 2 + volumeImage.getWidth() / 8 * 3 && tx < (screenWidth - volumeImage.getWidth() / 8 * 6) / 2 + (volumeImage.getWidth() / 8 << 2)) {
                    GameConstants.volume = 4;
                }

                if (tx > (screenWidth - volumeImage.getWidth() / 8 * 6) / 2 + (volumeImage.getWidth() / 8 << 2) && tx < (screenWidth - volumeImage.getWidth() / 8 * 6) / 2 + volumeImage.getWidth() / 8 * 5) {
                    GameConstants.volume = 5;
                }

                if (tx > (screenWidth - volumeImage.getWidth() / 8 * 6) / 2 + volumeImage.getWidth() / 8 * 5 && tx < (screenWidth - volumeImage.getWidth() / 8 * 6) / 2 + volumeImage.getWidth() / 8 * 6) {
                    GameConstants.volume = 6;
                }

                if (tx > (screenWidth - volumeImage.getWidth() / 8 * 6) / 2 + volumeImage.getWidth() / 8 * 6 && tx < screenWidth) {
                    GameConstants.volume = 6;
                }

                if (GameConstants.sound != null) {
                    GameConstants.sound.setVolume(GameConstants.volume * 100 / maxVolume);
                }
            }
        }

        if (state == 2 || state == 3) {
            // Stores the tap height as the starting point of a drag.
            lastTouchY = ty;
        }
    }

    public final void handleTouchStart(int x, int y) {
        // Start of a drag; handleTouchMove measures from here.
        lastTouchX = x + offsetX;
        lastTouchY = y + offsetY;
    }

    /**
     * Dragging down more than one line height sends -1 and dragging up sends -2, so the text
     * follows the finger. The reference point resets after each step, so each further line height
     * of movement scrolls one more line.
     */
    public final void handleTouchMove(int x, int y) {
        int tx = x + offsetX;
        int ty = y + offsetY;
        if (state == 2 || state == 3) {
            if (ty - lastTouchY > (font.getHeight() + 2) && lastTouchX < screenWidth) {
                keyPressed(-1);
                lastTouchX = tx;
                lastTouchY = ty;
            } else if (ty - lastTouchY < (-(font.getHeight() + 2)) && lastTouchX < screenWidth) {
                keyPressed(-2);
                lastTouchX = tx;
                lastTouchY = ty;
            }

        }
    }
}
