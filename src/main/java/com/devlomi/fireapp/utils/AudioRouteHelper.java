/*
 * Plays the sounds of a call: a ringback tone while an outgoing call waits, or the ringtone and
 * vibration for an incoming one. Each start method calls reset() first, so only one of the two
 * runs at a time. reset() stops whichever is active and drops its reference.
 */
package com.devlomi.fireapp.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class AudioRouteHelper {
    /**
     * Waveform timings in milliseconds: wait 0, vibrate 1000, pause 1000. With repeat index 0 the
     * pattern loops (buzz a second, rest a second) until cancel() is called in reset().
     */
    private static final long[] VIBRATION_PATTERN = {0, 1000, 1000};

    private final Context context;
    private ToneGenerator ringback;
    private Ringtone ringtone;
    private Vibrator vibrator;

    public AudioRouteHelper(Context context) {
        this.context = context;
    }

    //ringback tone while an outgoing call waits for an answer
    public void start() {
        reset();
        // 80 is the volume out of 100 on the voice-call stream.
        ringback = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
        ringback.startTone(ToneGenerator.TONE_SUP_RINGTONE);
    }

    //ringtone and vibration for an incoming call
    public void startRinging() {
        reset();
        ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        // getRingtone returns null when no ringtone can be resolved. In that case only the
        // vibration runs.
        if (ringtone != null) ringtone.play();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VibrationEffect.createWaveform(VIBRATION_PATTERN, 0));
    }

    public void reset() {
        if (ringback != null) {
            ringback.stopTone();
            // release() frees the generator's native resources, so a stopped generator is not
            // reused. start() makes a new one.
            ringback.release();
            ringback = null;
        }
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }
}
