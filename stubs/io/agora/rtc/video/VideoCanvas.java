// Stand-in for the Agora RTC SDK's VideoCanvas (the SDK is not served here): the view a local or
// remote video is drawn on. No video is drawn here: it keeps the view, which the engine fills with a colour.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;
    public View view;

    /**
     * renderMode and uid are dropped here; the SDK keeps them in public fields.
     */
    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
    }
}
