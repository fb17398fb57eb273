package net.dravafen.papertrell.components.mediagallery;

import android.app.Activity;

/**
 * The media gallery's player screen, which the media notification opens; minimal here.
 */
public class MG03 extends Activity {
}
