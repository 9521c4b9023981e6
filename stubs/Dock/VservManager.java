/*
 * Stand-in for the ad service's client, which cannot be had here. It shows no ad: the start ad
 * hands straight on to the game, and the end ad straight on to the platform's exit.
 */
package Dock;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {

    static boolean startMainApp = false;

    private final MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        startMainApp = true;
        ((GameMidlet) midlet).constructorMainApp();
        ((GameMidlet) midlet).startMainApp();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
