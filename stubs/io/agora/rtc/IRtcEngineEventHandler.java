// Stand-in for the Agora RTC SDK's IRtcEngineEventHandler (the SDK and its cloud are not served here):
// the engine's callbacks the app handles; each does nothing unless overridden, as in the SDK.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }
}
