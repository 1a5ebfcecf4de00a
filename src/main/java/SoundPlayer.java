/*
 * Wraps two MMAPI players, one for menu music and one for in-game music. playTrack builds a player
 * from a bundled MIDI resource into its slot and then sets loop counts, and play starts a slot
 * only while enabled is true. Every public method catches exceptions and prints them rather than
 * throwing, so a missing player or resource shows up only as console output.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
    public Player menuPlayer;
    public Player gamePlayer;
    /**
     * Holds the stream of the most recently loaded track; each loadTrack call overwrites it.
     */
    public InputStream stream;
    /**
     * Starts false, so play does nothing until a caller sets it.
     */
    public boolean enabled;

    /**
     * Keeps no reference to the canvas; players are created later by playTrack.
     */
    public SoundPlayer(GameCanvas canvas) {
    }

    public final void playTrack(int track) {
        try {
            switch (track) {
                case 0:
                    this.loadTrack("menu.mid", (byte) 0);
                    break;
                case 1:
                    this.loadTrack("ingame.mid", (byte) 1);
            }

            // Loop counts are set on both players here, so both end up looping only after both
            // tracks have been loaded, in either order.
            this.setLooping();
        } catch (Exception e) {
            System.out.println("Exception1111111:" + e);
        }

    }

    /**
     * Slot 0 fills menuPlayer and slot 1 fills gamePlayer; each is realized right after creation,
     * and only the game player's volume is changed.
     */
    private void loadTrack(String path, byte slot) {
        try {
            this.stream = this.getClass().getResourceAsStream(path);
            String contentType = getContentType(path);
            switch (slot) {
                case 0:
                    this.menuPlayer = Manager.createPlayer(this.stream, contentType);
                    this.menuPlayer.realize();
                    break;
                case 1:
                    this.gamePlayer = Manager.createPlayer(this.stream, contentType);
                    this.gamePlayer.realize();
                    VolumeControl volume = (VolumeControl) this.gamePlayer.getControl("VolumeControl");
                    // VolumeControl clamps levels above 100 to 100, so this sets maximum volume.
                    volume.setLevel(255);
            }
        } catch (Exception e) {
            System.out.println("Exception  in sound " + e.toString());
        }

    }

    /**
     * Picks the MIME type from the path's ending, so menu.mid gives audio/midi; an unknown ending
     * returns null.
     */
    private static String getContentType(String path) {
        String contentType = null;
        if (path.endsWith("wav")) {
            contentType = "audio/x-wav";
        } else if (path.endsWith("jts")) {
            contentType = "audio/x-tone-seq";
        } else if (path.endsWith("mid")) {
            contentType = "audio/midi";
        } else if (path.endsWith("amr")) {
            contentType = "audio/amr";
        } else {
            System.out.println("Cannot guess content type from URL: " + path);
        }

        return contentType;
    }

    /**
     * A loop count of -1 repeats without end. menuPlayer is handled first, so while it is null the
     * exception also skips gamePlayer.
     */
    private void setLooping() {
        try {
            this.menuPlayer.setLoopCount(-1);
            this.gamePlayer.setLoopCount(-1);
        } catch (Exception e) {
            System.out.println("Error set loop" + e.toString());
        }

    }

    public final void play(byte slot) {
        try {
            if (this.enabled == true) {
                switch (slot) {
                    case 0:
                        this.menuPlayer.start();
                        break;
                    case 1:
                        this.gamePlayer.start();
                }
            }
        } catch (Exception e) {
            System.out.println("Error sound" + e.toString());
        }

    }

    /**
     * Stops menuPlayer before gamePlayer; if the first call throws, the second is skipped.
     */
    public final void stop() {
        try {
            this.menuPlayer.stop();
            this.gamePlayer.stop();
        } catch (Exception e) {
            System.out.println("Error stop sound" + e.toString());
        }

    }
}
