import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Manages audio playback (sound/music) including track loading, playback control, and audio state tracking.
 */
public final class Haptics implements PlayerListener
{
    /**
     * Used only as an object whose class loads resources. The leading "/" makes the path absolute
     * from the resource root.
     */
    private static String resourceAnchor = "ddd";

    /** Byte buffers for each audio track (unused in current implementation). */
    private static byte[][] trackBuffers;

    /** Handles for loaded tracks (-1 = not loaded). */
    private static int[] trackHandles;

    /** The currently playing audio player instance. */
    private static Player currentPlayer;

    /** File names for each audio track. */
    private static String[] trackNames;

    /** Whether each track should loop. */
    private static boolean[] trackLooping;

    /** Maps event types to track indices (-1 = no track). */
    private static int[] trackSlots;

    static
    {
        // trackHandles, trackNames and trackLooping are parallel arrays, indexed by track number 0
        // to 11.
        trackHandles = new int[]
        {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
        };
        trackNames = new String[]
        {
            "theme", "bg_0", "bg_2", "start_game", "lets_play", "correct_answer", "incorrect_answer", "lifeline", "win", "RIGHT.WAV", "WRONG.WAV", "PHONE.WAV"
        };
        trackLooping = new boolean[]
        {
            true, true, true, false, false, false, false, false, false, false, false, false
        };
        // Maps an event slot to a track. Only slot 0 maps to a track (0, "theme"), so play returns
        // early for every other slot.
        trackSlots = new int[]
        {
            0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
        };
    }

    Haptics() { }

    /**
     * Allocates the track buffer table, leaving buffers of unloaded tracks empty.
     */
    public static void releaseBuffers()
    {
        try
        {
            trackBuffers = new byte[trackHandles.length][];
            for (int i = 0; i < trackBuffers.length; i++)
            {
                if (trackHandles[i] == -1)
                {
                    trackBuffers[i] = null;
                }
            }
        }
        catch (Exception e) { }
    }

    /**
     * PlayerListener callback (stub implementation).
     */
    public final void playerUpdate(Player player, String event, Object eventData) { }

    /**
     * Plays a music track mapped to an event slot.
     *
     * @param slot Event slot index (0 = background music)
     */
    public static void play(int slot)
    {
        // slot must be 0 to 11, or this throws ArrayIndexOutOfBoundsException.
        int track = trackSlots[slot];
        if (track == -1)
        {
            return;
        }
        // Recorded even when sound is off or muted, so ensurePlaying can start the looping track
        // later. Non-looping tracks clear it to -1.
        MillionaireCanvas.soundId = trackLooping[track] ? track : -1;
        if (!MillionaireCanvas.soundOn || MillionaireCanvas.paused)
        {
            return;
        }
        try
        {
            // The Player is created only on the first call that gets this far. Later calls restart
            // that same player, so trackNames is read only then.
            if (currentPlayer == null)
            {
                // For example, track 0 loads "/theme.mid".
                InputStream is = resourceAnchor.getClass().getResourceAsStream(new StringBuffer().append("/").append(trackNames[track]).append(".mid").toString());
                currentPlayer = Manager.createPlayer(is, "audio/midi");
            }
            // A loop count of -1 repeats indefinitely, and 1 plays once.
            currentPlayer.setLoopCount(trackLooping[track] ? -1 : 1);
            currentPlayer.start();
            VolumeControl volumeControl = (VolumeControl) currentPlayer.getControl("VolumeControl");
            if (volumeControl != null)
            {
                // MMAPI volume runs from 0 to 100.
                volumeControl.setLevel(70);
            }
        }
        catch (Exception e)
        {
            // Errors are logged with a "pex " prefix and not rethrown.
            System.out.println(new StringBuffer().append("pex ").append(e.toString()).toString());
        }
    }

    /**
     * Stops the currently playing audio.
     */
    public static void stop()
    {
        try
        {
            if (currentPlayer != null)
            {
                currentPlayer.stop();
            }
        }
        catch (Exception e) { }
    }

    /**
     * Restarts the pending looping track if it has stopped. Returns true if playback
     * is running or not needed.
     */
    public static boolean ensurePlaying()
    {
        int pending = MillionaireCanvas.soundId;
        // Returns false only when a restart was attempted and the player still is not started.
        if (MillionaireCanvas.soundOn && !MillionaireCanvas.paused && pending != -1 && !isStarted())
        {
            play(pending);
            return isStarted();
        }
        return true;
    }

    /**
     * Checks if audio is currently playing.
     */
    private static boolean isStarted()
    {
        if (currentPlayer != null && currentPlayer.getState() == Player.STARTED)
        {
            return true;
        }
        return false;
    }
}
