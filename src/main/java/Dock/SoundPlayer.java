package Dock;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

// Implements the PlayerListener interface. All sounds used are MIDI audio.
public final class SoundPlayer implements PlayerListener {

    // Method which loads a file
    public SoundPlayer(String resource) {
        // A missing resource is only logged. createPlayer then fails inside the try, and player
        // and volume stay null.
        InputStream is;
        if((is = this.getClass().getResourceAsStream(resource))==null)
            System.out.println("Error happens: InputStream not found "+resource);
        try {
            player = Manager.createPlayer(is, "audio/midi");
            player.addPlayerListener(this);
            player.prefetch();

            volume = (VolumeControl) player.getControl("VolumeControl");
        } catch (Exception e) {
        }
    }

    // Method which set the Volume of the MIDI White set Volume avaible 0 to 100    
    public final void setVolume(int value) {
	try{
        volume.setLevel(value);
        if (volume.getLevel() == 0) {
            player.stop();
        } else if (volume.getLevel() == 0 || player.getState() == Player.STARTED) {
            return;
        } else {
            try {
                player.setLoopCount(9999);
                player.start();

            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
	}catch(Exception e) {
	}

    }

    public final void playerUpdate(Player aplayer, String event, Object eventData) {
    }
    // private data member Area
    private Player player;
    private VolumeControl volume;
}
