/*
 * Wraps Android's AudioFocusRequest API. requestFocus builds a request for a legacy stream type
 * and gain and hands it back only when focus is granted, and abandonFocus gives up focus with that
 * same request.
 */
package lib.media.audio.focus.compat;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

public class AudioFocusHelper {

    public static AudioFocusRequest requestFocus(AudioManager audioManager, AudioManager.OnAudioFocusChangeListener listener,
                                                 int streamType, int focusGain) {
        AudioFocusRequest request = new AudioFocusRequest.Builder(focusGain)
                .setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamType).build())
                .setOnAudioFocusChangeListener(listener)
                .build();
        // Any result other than granted, such as a failed or delayed grant, gives null, so the
        // caller holds a request only while it owns focus.
        return audioManager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? request : null;
    }

    //request is null when focus was never requested or not granted: nothing to give up then
    public static void abandonFocus(AudioManager audioManager, AudioManager.OnAudioFocusChangeListener listener,
                                    AudioFocusRequest request) {
        if (request != null) audioManager.abandonAudioFocusRequest(request);
    }
}
