// Stand-in for the Agora RTC SDK's RtcEngine (the SDK and its media cloud are not served here).
// No media flows: joinChannel refuses a null or empty channel name (ERR_INVALID_ARGUMENT, -2) and
// otherwise reports CONNECTING then CONNECTED to the handler at once; the calls
// whose effect a test reads record it (the stand-in getters, not in the SDK), the others just succeed;
// the video views get a solid colour in place of the video.
// The remote side of a call is played by calling the handler (getEventHandler()).
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {
    private final IRtcEngineEventHandler handler;
    private String channelName;
    private boolean speakerphoneEnabled;
    private boolean localVideoMuted;
    private boolean localAudioMuted;
    private boolean videoEnabled;
    private boolean frontCamera = true;
    private final Map<Integer, Boolean> remoteVideoMuted = new HashMap<>();
    private VideoEncoderConfiguration videoEncoderConfiguration;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * The handler is called here, before this returns and on the caller's thread; the SDK calls it
     * later on its own thread.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (channelName == null || channelName.isEmpty()) return -2;
        this.channelName = channelName;
        handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTING, Constants.CONNECTION_CHANGED_CONNECTING);
        handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS);
        return 0;
    }

    /**
     * No callback follows here, while the SDK reports the leave to the handler.
     */
    public int leaveChannel() {
        channelName = null;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        videoEncoderConfiguration = config;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphoneEnabled = enabled;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        remoteVideoMuted.put(uid, muted);
        return 0;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    //no video flows: a solid colour, one for the local and one for the remote video, shows where it would be
    public int setupLocalVideo(VideoCanvas canvas) {
        canvas.view.setBackgroundColor(0xFFFFCC80);
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        canvas.view.setBackgroundColor(0xFFB2DFDB);
        return 0;
    }

    //stand-in getters, not in the SDK

    public IRtcEngineEventHandler getEventHandler() {
        return handler;
    }

    public String getChannelName() {
        return channelName;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphoneEnabled;
    }

    public boolean isLocalVideoMuted() {
        return localVideoMuted;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public VideoEncoderConfiguration getVideoEncoderConfiguration() {
        return videoEncoderConfiguration;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isRemoteVideoStreamMuted(int uid) {
        return Boolean.TRUE.equals(remoteVideoMuted.get(uid));
    }
}
