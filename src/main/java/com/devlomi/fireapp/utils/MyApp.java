/*
 * Application subclass that holds the process-wide call state. It keeps a static handle to itself
 * for context(), a static in-call flag, one lazily created RTC engine, and a CallConfig that names
 * the current channel. The engine reports to rtcHandler, which forwards each callback to every
 * listener registered through addCallListener. Screens therefore subscribe here, not to the
 * engine, and get the events in registration order. context() and config-dependent callbacks only
 * work once onCreate has run.
 */
package com.devlomi.fireapp.utils;

import android.app.Application;
import android.content.Context;

import com.devlomi.fireapp.activities.calling.model.CallEventListener;

import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

public class MyApp extends Application {
    private static final String AGORA_APP_ID = "fireapp-agora-app-id";

    private static MyApp instance;
    private static boolean callInProgress;

    private final CallConfig config = new CallConfig();
    /**
     * Copy-on-write: each dispatch loop iterates a snapshot. A listener can remove itself, or
     * another can be added, during a callback without breaking the loop.
     */
    private final CopyOnWriteArrayList<CallEventListener> callListeners = new CopyOnWriteArrayList<>();
    private RtcEngine rtcEngine;

    //hands each engine callback to the registered call listeners
    private final IRtcEngineEventHandler rtcHandler = new IRtcEngineEventHandler() {
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            // Listeners get the raw engine values boxed in an Object array, in the engine's
            // argument order. They must unbox them in that order.
            for (CallEventListener listener : callListeners)
                listener.onEvent(19, new Object[]{state, reason});
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            for (CallEventListener listener : callListeners)
                listener.onEvent(6, new Object[]{uid, muted});
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (CallEventListener listener : callListeners) listener.onUserJoined(uid);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (CallEventListener listener : callListeners) listener.onUserOffline(uid, reason);
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            for (CallEventListener listener : callListeners)
                listener.onFirstRemoteVideoFrame(config.getChannelName(), uid, elapsed);
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            // Only the decoding state reaches the listeners. Every other remote video state is
            // dropped here.
            if (state != Constants.REMOTE_VIDEO_STATE_DECODING) return;
            for (CallEventListener listener : callListeners) listener.onRemoteVideoHidden(uid, elapsed);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other code can call context(). Before this line runs, context() throws a
        // NullPointerException.
        instance = this;
    }

    public static Context context() {
        return instance.getApplicationContext();
    }

    public CallConfig config() {
        return config;
    }

    /**
     * Synchronized so two threads asking at once still create a single engine. Later calls return
     * that same engine.
     */
    public synchronized RtcEngine rtcEngine() {
        if (rtcEngine == null) rtcEngine = RtcEngine.create(getApplicationContext(), AGORA_APP_ID, rtcHandler);
        return rtcEngine;
    }

    public void addCallListener(CallEventListener listener) {
        // Registering the same listener twice keeps one entry, so it is called once per event.
        // removeCallListener of an unknown listener changes nothing.
        callListeners.addIfAbsent(listener);
    }

    public void removeCallListener(CallEventListener listener) {
        callListeners.remove(listener);
    }

    public static void setCallInProgress(boolean inProgress) {
        callInProgress = inProgress;
    }

    public static boolean isInCall() {
        return callInProgress;
    }

    //the calling screen is shown / hidden: nothing else here depends on it
    public static void enableVideoUi() {
    }

    public static void disableVideoUi() {
    }

    //the channel the engine is in and the uid this side joins with (0: the engine picks one)
    public static class CallConfig {
        private String channelName;

        public String getChannelName() {
            return channelName;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public int getUid() {
            return 0;
        }

        /**
         * Clears the channel so the next call does not inherit the previous call's name.
         */
        public void reset() {
            channelName = null;
        }
    }
}
