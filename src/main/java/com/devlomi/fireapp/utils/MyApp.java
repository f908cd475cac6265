package com.devlomi.fireapp.utils;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.devlomi.fireapp.activities.calling.model.CallEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

public class MyApp extends Application {
    private static final String AGORA_APP_ID = "fireapp-agora-app-id";
    //the setting: whether opening a chat marks its messages seen
    private static final String PREF_MARK_MESSAGES_SEEN = "mark_messages_seen";

    private static MyApp instance;
    private static boolean callInProgress;
    private static boolean videoUiEnabled;

    private final CallConfig config = new CallConfig();
    private final List<CallEventListener> callListeners = new CopyOnWriteArrayList<>();
    private RtcEngine rtcEngine;

    //hands each engine callback to the registered call listeners
    private final IRtcEngineEventHandler rtcHandler = new IRtcEngineEventHandler() {
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            for (CallEventListener listener : callListeners)
                listener.onEvent(19, new Object[]{state, reason});
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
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
            if (state != Constants.REMOTE_VIDEO_STATE_STOPPED) return;
            for (CallEventListener listener : callListeners) listener.onRemoteVideoHidden(uid, elapsed);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context context() {
        return instance.getApplicationContext();
    }

    public CallConfig config() {
        return config;
    }

    public synchronized RtcEngine rtcEngine() {
        if (rtcEngine == null) rtcEngine = RtcEngine.create(getApplicationContext(), AGORA_APP_ID, rtcHandler);
        return rtcEngine;
    }

    public void addCallListener(CallEventListener listener) {
        if (!callListeners.contains(listener)) callListeners.add(listener);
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

    //whether the calling screen is shown, so remote video is drawn
    public static void enableVideoUi() {
        videoUiEnabled = true;
    }

    public static void disableVideoUi() {
        videoUiEnabled = false;
    }

    @SuppressWarnings("deprecation")
    public static boolean shouldMarkMessagesSeen() {
        return PreferenceManager.getDefaultSharedPreferences(context()).getBoolean(PREF_MARK_MESSAGES_SEEN, true);
    }

    //the channel the engine is in and the uid this side joins with (0: the engine picks one)
    public static class CallConfig {
        private String channelName;
        private int uid;

        public String getChannelName() {
            return channelName;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void reset() {
            channelName = null;
            uid = 0;
        }
    }
}
