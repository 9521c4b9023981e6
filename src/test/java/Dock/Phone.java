package Dock;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the packaged MIDlet in MicroEmulator's Headless launcher, sends it keys and pointer
 * events, and reads the game's state through the MIDlet's own class loader.
 */
class Phone {

    /**
     * Key codes as the game receives them for the soft and direction keys; '*' and '#' are sent as
     * their characters.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    final MIDlet midlet;
    final ClassLoader loader;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
        // The game's classes come from the MIDlet's loader, so reflection must go through it; the
        // Dock classes the tests see are other classes.
        this.loader = midlet.getClass().getClassLoader();
    }

    /** Starts the game on a 360 x 640 screen, or with the options given before the JAR. */
    static Phone start(String... options) throws Exception {
        // Remembered so that a MIDlet left over from an earlier start in this JVM is not taken for
        // the new one.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        List<String> args = new ArrayList<>(Arrays.asList(options));
        // The default size is added only when the caller gives none.
        if (!args.contains("--resizableDevice")) {
            args.addAll(Arrays.asList("--resizableDevice", "360", "640"));
        }
        // The packaged JAR, relative to the working directory.
        args.add("target/dock.jar");
        Headless.main(args.toArray(new String[0]));
        // Up to 200 tries 50 ms apart, about 10 seconds.
        for (int i = 0; i < 200; i++) {
            MIDlet now = MIDletBridge.getCurrentMIDlet();
            if (now != null && now != before && now.getClass().getName().equals("Dock.GameMidlet")) {
                return new Phone(now);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    /** Starts the game and answers the sound prompt with the given soft key. */
    static Phone startToMenu(int soundKey, String... options) throws Exception {
        Phone phone = start(options);
        phone.awaitPrompt();
        phone.key(soundKey);
        phone.await("main menu", () -> phone.screen() == 8);
        return phone;
    }

    /** Waits for the sound prompt and for the intro to finish reading the saved records. */
    void awaitPrompt() throws Exception {
        await("the sound prompt", () -> screen() == 34 && !(Boolean) get("GameMidlet", "introPending"));
    }

    /** From the main menu's first entry, New Game, to the body map. */
    static Phone startToBodyMap() throws Exception {
        Phone phone = startToMenu(LEFT_SOFT);
        phone.key(FIRE);
        phone.awaitBodyMap();
        return phone;
    }

    /** From the body map into play on the part chosen there. */
    static Phone startToPlay() throws Exception {
        Phone phone = startToBodyMap();
        phone.play();
        return phone;
    }

    /** Waits for the body map and for the loading before it to finish. */
    void awaitBodyMap() throws Exception {
        await("the body map", () -> stageState() == 34 && (Integer) get(stage(), "loadingStep") == 0);
    }

    /** Waits for the body map that follows a cleared part, once the next part is chosen. */
    void awaitNextPart() throws Exception {
        // Choosing the next part clears overlayImage, so a null here means the choice is made.
        await("the next part", () -> stageState() == 34 && get(stage(), "overlayImage") == null);
    }

    /** Waits for game over and for its sheet, which paint loads after it sets the state. */
    void awaitGameOver() throws Exception {
        await("game over", () -> stageState() == 8 && get(stage(), "gameOverImage") != null);
    }

    void play() throws Exception {
        key(FIRE);
        await("play", () -> stageState() == 0);
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    void key(int code) throws Exception {
        // Press, release, then wait for handling, so that the next read of the game's state sees
        // the key's effect.
        display().keyPressed(code);
        display().keyReleased(code);
        handled();
    }

    /** Waits until the display's event thread has handled the events sent so far. */
    private void handled() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // MIDP runs callSerially work after the events queued before it, so the latch opening
        // means those events are handled.
        display().getDisplay().callSerially(done::countDown);
        assertTrue("the events are handled", done.await(20, TimeUnit.SECONDS));
    }

    void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        handled();
    }

    void drag(int x, int y, int toX, int toY) throws Exception {
        display().pointerPressed(x, y);
        // A single drag event at the end point, then the release there.
        display().pointerDragged(toX, toY);
        display().pointerReleased(toX, toY);
        handled();
    }

    /** Paints the game into a frame of the given size and reads the colour at (x, y). */
    int pixel(int width, int height, int x, int y) throws Exception {
        Image frame = Image.createImage(width, height);
        // Paint is called directly into an off-screen image, not the emulator's screen.
        call(get(midlet, "canvas"), "paint", frame.getGraphics());
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is dropped so colours compare as plain RGB such as 0x000000.
        return rgb[0] & 0xFFFFFF;
    }

    int screen() {
        return (Integer) get("GameScreen", "state");
    }

    int stageState() {
        return (Integer) get("PuzzleCanvas", "state");
    }

    Object stage() {
        return get("GameMidlet", "stage");
    }

    int[][] board() {
        return (int[][]) get(stage(), "board");
    }

    int food() {
        return (Integer) get("PuzzleCanvas", "foodLeft");
    }

    int seconds() {
        return (Integer) get("GameThread", "timeLeft");
    }

    int[] cleared() {
        return (int[]) get("LevelState", "cleared");
    }

    /** A static field when target is a class name of package Dock, else a field of the object. */
    Object get(Object target, String name) {
        try {
            // A null receiver reads a static field.
            return field(target, name).get(target instanceof String ? null : target);
        } catch (Exception e) {
            // Reflection errors become test failures, so callers need not declare them.
            throw new AssertionError(e);
        }
    }

    void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof String ? null : target, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof String ? loader.loadClass("Dock." + target) : target.getClass();
        for (Method m : type.getDeclaredMethods()) {
            // The first method with this name and argument count is used; argument types are not
            // checked, and invoke unboxes the wrapped numbers.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target instanceof String ? null : target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private Field field(Object target, String name) throws Exception {
        Class<?> type = target instanceof String ? loader.loadClass("Dock." + target) : target.getClass();
        // getDeclaredField finds only fields declared on that class itself, not inherited ones.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    void await(String what, Callable<Boolean> condition) throws Exception {
        // A 20-second limit; an exception from the condition ends the wait with that exception.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lays a board with no match: kinds 4 to 7 in a pattern where no two neighbours are equal. */
    void layPlainBoard() {
        int[][] board = board();
        for (int r = 0; r < board.length; r++) {
            for (int c = 0; c < board[r].length; c++) {
                // Row 0 reads 4, 5, 6, 7, 4 and row 1 reads 6, 7, 4, 5, 6: neighbours across
                // differ by 1 and neighbours down by 2, mod 4.
                board[r][c] = 4 + (c + 2 * r) % 4;
            }
        }
    }

    /**
     * Lays the plain board with row 0 holding kind, kind, 9 at columns 0 to 2 and row 1 holding
     * kind at column 2. A swap of (1, 2) with (0, 2) then makes a run of three along row 0.
     */
    void layBoard(int kind) {
        layPlainBoard();
        int[][] board = board();
        board[0][0] = board[0][1] = board[1][2] = kind;
        // The 9 at (0, 2) keeps row 0 from matching until the swap.
        board[0][2] = 9;
    }

    /** Taps (1, 2), which selects it, and swaps it up with the key. */
    void swapIntoRun() throws Exception {
        // Cell (r, c) is centred at x = 82 + 28c, y = 94 + 28r on the 360 x 640 screen, so (1, 2)
        // is at (138, 122).
        tap(138, 122);
        key(UP);
    }
}
