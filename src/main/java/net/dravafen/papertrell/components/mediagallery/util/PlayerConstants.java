package net.dravafen.papertrell.components.mediagallery.util;

/**
 * Playback state shared by the player's parts.
 */
public class PlayerConstants {

    /** Set when the user pauses from the notification; playing again clears it. */
    public static boolean MANUALLY_PAUSED = false;
}
