/*
 * Holds the game's shared settings as static, non-final fields that any class in the package can
 * read or change: a large plain system font, the volume and sound switch, pixel positions and
 * sizes for drawing the screens, grid and fade dimensions, a swipe distance, and the about, help
 * and win texts. Nothing here computes a value; every field is fixed at class load until other
 * code assigns it.
 */
package Dock;

import javax.microedition.lcdui.Font;

public final class GameConstants {

    /**
     * Starts at 0, the bottom of the 0 to 100 range that SoundPlayer.setVolume passes to its
     * VolumeControl.
     */
    static int volume = 0;
    
    /**
     * Obtained once when the class loads and shared by everyone who draws text.
     */
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    /**
     * Null until some code assigns a player, so callers must check it before use.
     */
    static SoundPlayer sound;

    //Screen width and height [mobile 360x640]
    static int screenWidth = 360;
    static int screenHeight = 640;

    //Building the screen
    static int eyeX = 110;
    static int titleY = 27;
    
    static int foodNumX = 248;
    static int fatNumLabelY = 570;
    static int boardTop = 80;
    static int winTextWidth = 258;
    static int gameOverOffsetX = 28;
    static int foodNumY = 19;
    static int exitOffsetY = 22;
    static int eyeY = 185;
    static int imageY = 297;
    static int selectorOffsetX = 3;
    static int selectorOffsetY = 1;
    /**
     * Sound starts switched off.
     */
    static boolean soundOn = false;
    /**
     * An 8 by 6 grid gives 48 cells.
     */
    static int gridCols = 8;
    static int gridRows = 6;
    static int fatBarY = 68;
    static int fatBarX = 22;
    static int fatNumMarginX = 22;
    static int catOffsetY = 2;
    static int stageOffsetY = 200;
    static int menuLeft = 592;
    static int overfeedLimit = 190;
    static int menuY = 541;
    static int menuTop = 120;
    static int noSelection = -1;
    static int itemX = 65;
    static int itemY = 525;
    static int menuCursorDivisor = 6;
    static int timeTitleX = 520;
    static int timeTitleY = 60;
    static int shadowY = 585;
    static int timerY = 45;
    static int hintFood = 10;
    static int catTitleY = 25;
    static int textHeight = 332;
    static int textY = 65;
    static int textPadding = 8;
    static int timerX = 69;
    static int textWidth = 160;
    static int fadeRows = 7;
    static int visibleLines = 15;
    static int fadeCols = 10;
    static int boardOffsetX = -2;
    static int fatNumMarginY = 15;
    static int shadowX = 22;
    static int triangleX = 8; 
    static int triangleMargin = 12;
    static int winTextIndent = 10;
    /**
     * GameThread turns off refill and free swap once foodLeft is above the part's target minus
     * this value: for target 200, a foodLeft of 191 or more disables them and 190 leaves them on.
     */
    static int tolerance = 10;

    //Swipe Threshold
    static int swipeThreshold = 30;
    
    // Texts
    static String aboutText = "Don\u2019t Feed The Cat v1.0.0\nMobile Application\nCopyright, 2011\nSample Games Studio\nwww.studio.example\nAll rights reserved.\nFor feedback:\nfeedback@studio.example\n\n";
    /**
     * Lines are split with \n and the text ends with two newlines, as the about and win texts do.
     */
    static String helpText = "Careful with what you feed Ferris the cat.  Giving her the wrong food, and she just bloats in size!  We know its really hard to resist, do try!  Another Sample Games Studio classic with great graphics and simple play.  Enjoy!\nInstructions:\nSelect New Game or Continue to return to a game you have saved. At the Body Map, select the part of Ferris you want to upsize with the indicated amount of calories. In the game proper, getting 3 of the same food in a row shall either increase or decrease the calorie meter, depending on the food.\nSelect the desired square with the Fire button, and potentially swop it with the neighbouring square with the Up(2), Down(8), Left(4), Right(6) keys. For touch phones, just swipe the desired square up, down, left, right.\n# and * gives special functions. # shall churn the squares. * allows to swop the selected square beyond a neighbouring square. Special functions can be used as often as you like, but each use shall decrease the calorie bar. Press the corresponding # and * keys on the keypad, or for touch screen, tap the icons on screen.Enjoy!\n\n";
    static String winText = "Well, you got Ferris to the size you want... feel good ?! :P \n\n";
}
