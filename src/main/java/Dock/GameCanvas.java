/*
 * Full-screen canvas that sends painting and key and pointer input to one of two screen objects,
 * picked by GameMidlet.gameThread.activeScreen: 0 goes to GameMidlet.resources and 1 to
 * GameMidlet.stage. Other values, or a null thread or target, drop the event. After the active
 * screen paints, paint may cover the frame with an orientation notice. The show and hide callbacks
 * mute and restore GameConstants.sound, and hiding can also pass a key to the stage. All shared
 * state sits in static fields of GameMidlet, GameConstants, GameScreen and PuzzleCanvas.
 */
package Dock;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

    /**
     * Full-screen mode lets getHeight report the whole display height, which paint compares with
     * the game width.
     */
    GameCanvas() {

        setFullScreenMode(true);
    }

    protected final void paint(Graphics graphics) {

        // The null checks drop events that come in before the game thread or the target screen
        // exists.
        if (GameMidlet.gameThread != null) {
            if (GameMidlet.gameThread.activeScreen == 0) {
                if (GameMidlet.resources != null) {
                    GameMidlet.resources.paint(graphics);
                }
            } else if (GameMidlet.gameThread.activeScreen == 1) {
                if (GameMidlet.stage != null) {
                    GameMidlet.stage.paint(graphics);
                }
            }
        }
        // A canvas as tall as the game is wide signals landscape orientation: the game frame
        // painted above is covered by a black notice until the screen turns back to portrait.
        if (this.getHeight() == GameConstants.screenWidth) {
            // Resets any clip left by the screen's own paint so the black fill covers the whole
            // game area.
            graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
            graphics.setFont(GameConstants.font);
            graphics.setColor(0xFFFFFF);
            String part1 = "This game doesn\u2019t support",
                    part2 = "horizontal " + "screen mode,please",
                    part3 = "change to vertical screen mode.";
            // The block is five font heights tall, because the lines are two heights apart: 2 + 2
            // + 1. For example, a screenHeight of 320 and a font height of 16 give y = (320 - 80)
            // / 2 = 120, so the lines are drawn at 120, 152 and 184.
            int x = (GameConstants.screenWidth - GameConstants.font.stringWidth(part1)) / 2,
                    y = (GameConstants.screenHeight - (GameConstants.font.getHeight() * 5)) / 2;
            graphics.drawString(part1, x, y, 0);
            x = (GameConstants.screenWidth - GameConstants.font.stringWidth(part2)) / 2;
            y += GameConstants.font.getHeight() << 1;
            graphics.drawString(part2, x, y, 0);
            // The third line reuses part2's x, so it lines up with the second line instead of
            // being centred by its own width.
            graphics.drawString(part3, x, y + (GameConstants.font.getHeight() << 1), 0);
            // Asks for another frame each time, so the notice stays drawn and a later paint can
            // see the switch back to portrait.
            repaint();
        }
    }

    protected final void keyPressed(int keyCode) {
        if (GameMidlet.gameThread != null) {
            if (GameMidlet.gameThread.activeScreen == 0) {
                if (GameMidlet.resources != null) {
                    GameMidlet.resources.keyPressed(keyCode);
                }
            } else if (GameMidlet.gameThread.activeScreen == 1) {
                if (GameMidlet.stage != null) {
                    GameMidlet.stage.onKeyPressed(keyCode);
                }
            }
        }
    }

    /**
     * Held keys become scrolling on screen 0, while the stage gets them through its own repeat
     * handler.
     */
    protected final void keyRepeated(int key) {
        if (GameMidlet.gameThread != null) {
            if (GameMidlet.gameThread.activeScreen == 0) {
                if (GameMidlet.resources != null) {
                    GameMidlet.resources.scroll(key);
                }
            } else if (GameMidlet.gameThread.activeScreen == 1) {
                if (GameMidlet.stage != null) {
                    GameMidlet.stage.onKeyRepeat(key);
                }
            }
        }
    }

    protected final void keyReleased(int keyCode) {
        // key releases are not handled on any screen
        if (GameMidlet.gameThread != null) {
            if (GameMidlet.gameThread.activeScreen == 0) {
            } else if (GameMidlet.gameThread.activeScreen == 1) {
            }
        }
    }

    protected final void showNotify() {
        if (GameConstants.sound != null) {
            // Scales the stored level to a percentage of maxVolume; for example a level of 3 with
            // maxVolume 6 gives 50. A maxVolume of zero would throw an ArithmeticException here.
            GameConstants.sound.setVolume(GameConstants.volume * 100 / GameScreen.maxVolume);
        }
    }

    protected final void hideNotify() {
        if (GameConstants.sound != null) {
            // Muted while hidden; showNotify restores the level from GameConstants.volume.
            GameConstants.sound.setVolume(0);
        }
        if (PuzzleCanvas.state == 0 && GameMidlet.stage != null) {
            // forward the left soft key code (-6) to the puzzle screen, once a game has made one
            GameMidlet.stage.onKeyPressed(-6);
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (GameMidlet.gameThread != null) {
            if (GameMidlet.gameThread.activeScreen == 0) {
                if (GameMidlet.resources != null) {
                    GameMidlet.resources.handleTap(x, y);
                }
            } else if (GameMidlet.gameThread.activeScreen == 1) {
                if (GameMidlet.stage != null) {
                    GameMidlet.stage.onPointerPressed(x, y);
                }
            }
        }
    }

    protected final void pointerDragged(int x, int y) {
        if (GameMidlet.gameThread != null) {
            if (GameMidlet.gameThread.activeScreen == 0) {
                if (GameMidlet.resources != null) {
                    GameMidlet.resources.handleTouchMove(x, y);
                }
            } else if (GameMidlet.gameThread.activeScreen == 1) {
                if (GameMidlet.stage != null) {
                    GameMidlet.stage.onPointerDragged(x, y);
                }
            }
        }
    }

    /**
     * Only screen 0 reacts to a release, through handleTouchStart. The stage gets presses and
     * drags but no release.
     */
    protected final void pointerReleased(final int x, final int y) {
        if (GameMidlet.gameThread != null) {
            if (GameMidlet.gameThread.activeScreen == 0) {
                if (GameMidlet.resources != null) {
                    GameMidlet.resources.handleTouchStart(x, y);
                }
            }
        }
    }
}
