package Dock;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {

    private Display display;

    static GameMidlet instance;
    GameCanvas canvas;
    static PuzzleCanvas stage;
    static GameScreen resources;
    static GameThread gameThread;
    static LevelState levelState;
    static boolean introPending = true;

    static Hashtable configHashTable;
    static MIDlet vservMidlet;
    static boolean isStartInstanceRunning = false;
    static boolean isEndInstanceRunning = false;

    protected void startMainApp() {
    }

    /**
     * Reached when the platform ends the app. The flag makes the end ad run at most once, even if
     * the app is destroyed again while that ad is showing.
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {

        vservMidlet = this;
        if (isEndInstanceRunning) {
            return;
        }
        isEndInstanceRunning = true;

        // This builds a fresh table for each run. The start ad in startApp uses the same keys, but
        // with the start template instead of the end one.
        configHashTable = new Hashtable();
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        ///resource name with extention <resourceName.extention (.png or .jpeg)>
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        /**
         * For popup etc............
         * <supported screens is mandatory in case of images in given resource>
         * <<code>
         *  Format-(WidthxHeight)
         *  For mutiple screen pack width and height with | seprator.
         *  eg 320x240|24x320
         *  </code>>
         */
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdTemplate", "staticAd_end.txt");
        configHashTable.put("showAds", "true");
        new VservManager(vservMidlet, configHashTable).showAtEnd();
    }

    /**
     * This only acts while a level is on screen (activeScreen 1). It sends -6 to the stage as a
     * key press, unless PuzzleCanvas.state is already 7.
     */
    protected void pauseMainApp() {
        if (gameThread.activeScreen == 1) {
            // forward the left soft key to the game screen
            if (PuzzleCanvas.state != 7) {
                gameThread.stage.onKeyPressed(-6);
            }
        }

    }
    /**
     * After the start ad, VservManager.startMainApp is set, and later resumes go straight to
     * startMainApp. Until then the flag keeps a second resume from opening a second start ad.
     */
    protected void startApp() {
        if (VservManager.startMainApp) {
            startMainApp();
            return;
        }
        if (isStartInstanceRunning) {
            return;
        }
        isStartInstanceRunning = true;
        configHashTable = new Hashtable();
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("staticAdTemplate", "staticAd_start.txt");
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdPosition", "0");
        ///resource name with extention <resourceName.extention (.png or .jpeg)>
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        /*
         * For popup etc............
         * <supported screens is mandatory in case of images in given resource>
         * <<code>
         *  Format-(WidthxHeight)
         *  For mutiple screen pack width and height with | seprator.
         *  eg 320x240|24x320
         *  </code>>
         */
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("showAds", "true");
        new VservManager(this, configHashTable).showAtStart();
    }


    /**
     * Before the start ad has finished, a pause does nothing.
     */
    protected void pauseApp() {
        if (VservManager.startMainApp) {
            pauseMainApp();
            return;
        }
    }

    /**
     * The display and the shared statics must exist before the thread starts. That thread reads
     * renderer, levelState and the static screen states as soon as it runs.
     */
    public void constructorMainApp() {

        canvas = new GameCanvas();

        instance = this;
        display = Display.getDisplay(this);

        levelState = new LevelState();

        resources = new GameScreen();
        display.setCurrent(canvas);

        gameThread = new GameThread();
        // run() calls methods on renderer without a null check, so it has to be set before
        // start().
        gameThread.renderer = resources;
        gameThread.start();
    }

}
