/*
 * Runs a voice or video call as a bound Android service: a client gets CallBinder from onBind and
 * sends CallStateEvent commands, and the service drives the RTC engine from myApp, the audio
 * manager, the proximity sensor and the call notification. It reports every change as a
 * CallViewEvent on the default EventBus. An outgoing call, or one being answered, enters through
 * startCall, which joins the channel, goes foreground and arms a 30-second answer timeout. An
 * incoming call first arrives through onStartCommand with an ANSWER action, which rings and opens
 * the calling screen. Engine callbacks are moved to the main thread and update the per-user maps
 * and call state, and each ending path (hang-up, reject, timeout, remote end, task removal)
 * funnels into stopCall, which tears everything down and stops the service.
 */
package com.devlomi.fireapp.services

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.devlomi.fireapp.activities.calling.CallingActivity
import com.devlomi.fireapp.activities.calling.events.CallStateEvent
import com.devlomi.fireapp.activities.calling.events.CallViewEvent
import com.devlomi.fireapp.activities.calling.model.CallEventListener
import com.devlomi.fireapp.activities.calling.model.CallState
import com.devlomi.fireapp.activities.calling.model.CallType
import com.devlomi.fireapp.activities.calling.model.EndReason
import com.devlomi.fireapp.activities.calling.video.VideoConfigs
import com.devlomi.fireapp.model.realms.Call
import com.devlomi.fireapp.utils.AudioRouteHelper
import com.devlomi.fireapp.utils.BluetoothUtils
import com.devlomi.fireapp.utils.CallActions
import com.devlomi.fireapp.utils.CallNotificationHelper
import com.devlomi.fireapp.utils.CallSignaler
import com.devlomi.fireapp.utils.MyApp
import com.devlomi.fireapp.utils.ProximitySensorHelper
import com.devlomi.fireapp.utils.RealmManager
import com.devlomi.fireapp.utils.groups.CallManager
import com.google.firebase.database.DataSnapshot
import io.agora.rtc.Constants.CONNECTION_STATE_CONNECTED
import io.agora.rtc.Constants.CONNECTION_STATE_CONNECTING
import io.agora.rtc.Constants.CONNECTION_STATE_FAILED
import io.agora.rtc.Constants.CONNECTION_STATE_RECONNECTING
import io.agora.rtc.video.VideoEncoderConfiguration
import io.agora.rtc.video.VideoEncoderConfiguration.FRAME_RATE
import io.agora.rtc.video.VideoEncoderConfiguration.VideoDimensions
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import lib.media.audio.focus.compat.AudioFocusHelper
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class CallingService : Service(), ProximitySensorHelper.Listener, AudioManager.OnAudioFocusChangeListener, CallEventListener {

    /**
     * Whether the local camera stream is being sent. ToggleVideo flips it, stopCall resets it to
     * false, and Refresh replays it to the screen.
     */
    private var localVideoOn = false
    private var videoCall = false
    /**
     * Maps a remote uid to its video flag. onRemoteVideoHidden sets the flag to false and
     * onUserOffline removes the uid. Show/HideRemoteVideo mute or unmute only the uids whose flag
     * is false.
     */
    private var videoUids = HashMap<Int, Boolean>()
    /**
     * Remote users currently in the channel. The first insert marks the call as answered, and when
     * the map becomes empty a one-to-one call ends.
     */
    private val userUids = HashMap<Int, Boolean>()
    private var proximityHelper: ProximitySensorHelper? = null
    /**
     * Set by ProximityChanged. onProximityRestore restarts the sensor only while this is true.
     */
    private var sensorEnabled = false
    private var audioManager: AudioManager? = null
    private var audioFocusRequest: AudioFocusRequest? = null
    private var currentCall: Call? = null
    /**
     * -1 means no id has been allocated for the current call yet. stopCall puts it back to -1 so
     * the next call gets a fresh id.
     */
    private var notificationId = -1
    private var incoming = false
    private var answered = false
    /**
     * Seconds reported by the ongoing-call timer. stopCall stores it in Realm and then zeroes it.
     */
    private var callDuration: Long = 0
    private var channelName = ""
    private var speakerOn = false
    private var audioMuted = false
    private var callState = CallState.NONE
    var audioRouter: AudioRouteHelper? = null
        private set
    private val binder = CallBinder()
    /**
     * Deadline for a remote user to join. The same 30 seconds applies to ringing and to outgoing
     * calls.
     */
    private val answerTimeoutSeconds = 30L
    /**
     * Non-null means a timeout was already armed for this call, even after showOngoingCall
     * disposes it. It is nulled only in stopCall, so a later call can arm a new one.
     */
    private var timeoutSubscription: Disposable? = null
    private var timerSubscription: Disposable? = null
    /**
     * Holds the timers and Firebase subscriptions. stopCall uses clear rather than dispose, so the
     * container can be reused when Redial starts the call again.
     */
    private val compositeDisposable = CompositeDisposable()
    private val callManager = CallManager()

    private val config
        get() = myApp.config()
    private val rtcEngine
        get() = myApp.rtcEngine()

    /**
     * Builds the encoder configuration from the given dimensions and frame rate, with the engine's
     * standard bitrate and orientation fixed to portrait.
     */
    private fun setVideoEncoderConfig(
            dimensions: VideoDimensions,
            frameRate: FRAME_RATE,
            minBitrate: String?,
            maxBitrate: String?
    ) {
        rtcEngine.setVideoEncoderConfiguration(VideoEncoderConfiguration(dimensions, frameRate, VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT))
    }


    private fun applyDefaultVideoConfig() {
        setVideoEncoderConfig(VideoConfigs.dimensions(), VideoConfigs.frameRate(), null, null)
    }

    /**
     * Allocates one id per call on first access, so startForeground and later notification posts
     * use the same id and replace each other. For example, the first read calls nextId(), and
     * every later read returns that same value until stopCall resets it.
     */
    private val notificationIdCount: Int
        get() {
            //create new notification id if none is set yet
            if (notificationId == -1) notificationId = CallNotificationHelper.nextId()
            return notificationId
        }


    /**
     * Returns the engine's join result, where 0 means success. The channel name is stored in
     * config only on success, and any other value makes startCall end the call with ERROR.
     */
    private fun joinChannel(channelName: String, uid: Int): Int {
        this.channelName = channelName
        val res = rtcEngine.joinChannel(null, channelName, null, uid)
        if (res == 0) {
            config.channelName = channelName
        }
        return res
    }

    /**
     * Clears the stored channel name before leaving, then resets the rest of config.
     */
    private fun leaveChannel() {
        config.channelName = null
        rtcEngine.leaveChannel()
        config.reset()
    }

    /**
     * Reached from onUserJoined when the first remote user arrives. It cancels the answer timeout
     * first, so NO_ANSWER cannot fire on an answered call.
     */
    private fun showOngoingCall() {
        timeoutSubscription?.dispose()

        postViewEvent(CallViewEvent.ShowOngoingCall)

        // Only one timer runs per call. interval emits 0 after the first second, so the reported
        // duration trails real time by one, for example 4 after 5 seconds.
        if (timerSubscription == null) {
            val timer = Observable.interval(1, TimeUnit.SECONDS)
                    .subscribe({ seconds: Long ->
                        callDuration = seconds
                        postViewEvent(CallViewEvent.Duration(seconds))
                    }, { error -> })
            compositeDisposable.add(timer)
            timerSubscription = timer
        }
        audioRouter?.reset()
        // Once the call is live, audio moves to a Bluetooth headset if one is available.
        if (BluetoothUtils.isBluetoothAvailable(audioManager)) {
            setBluetoothSco(true)
        }
        setCallInProgress(true)
        // For a call whose direction is 4, the ongoing notification is reposted under the same id,
        // replacing the one shown when the call started.
        if (currentCall != null && currentCall!!.direction == 4) {


            val callNotificationHelper = CallNotificationHelper(this)
            val callingNotification = callNotificationHelper.buildOngoingNotification(currentCall!!, notificationIdCount)
            callNotificationHelper.show(notificationIdCount, callingNotification)
        }
    }


    /**
     * Posts LOCAL_REJECTED to the screen. A group call signals a rejection to the caller's uid,
     * and a one-to-one call sends the ended signal. stopCall runs even when there is no current
     * call.
     */
    private fun rejectIncomingCall() {
        val callRef = currentCall
        if (callRef != null) {
            postViewEvent(CallViewEvent.CallEnded(EndReason.LOCAL_REJECTED))
            if (callRef.isGroup) {
                CallSignaler.sendRejected(this, callRef.callId, callRef.user.uid)
            } else {
                notifyCallEnded(callRef.callId, callRef.user.uid, incoming)
            }
        }
        stopCall()
    }

    /**
     * Keeps the returned request so stopCall can abandon the same focus. It stays null when there
     * is no audio manager.
     */
    private fun requestAudioFocus(streamType: Int) {
        val manager = audioManager
        audioFocusRequest = if (manager != null) AudioFocusHelper.requestFocus(manager, this, streamType, AudioManager.AUDIOFOCUS_GAIN) else null
    }

    @Suppress("DEPRECATION")
    private fun setBluetoothSco(connected: Boolean) {
        if (connected) {
            audioManager?.mode = AudioManager.MODE_NORMAL
            audioManager?.isBluetoothScoOn = true
            audioManager?.startBluetoothSco()
            audioManager?.mode = AudioManager.MODE_IN_CALL
        } else {
            audioManager?.isBluetoothScoOn = false
            audioManager?.stopBluetoothSco()
            audioManager?.mode = AudioManager.MODE_NORMAL
        }
    }

    private fun setCallInProgress(callInProgress: Boolean) {
        MyApp.setCallInProgress(callInProgress)
    }

    /**
     * Only one-to-one calls with a current call send this signal. Group calls are skipped
     * silently.
     */
    private fun notifyCallEnded(callId: String, uid: String, isIncoming: Boolean) {
        currentCall?.let {
            if (!it.isGroup) {
                CallSignaler.sendEnded(this, callId, uid, isIncoming)
            }
        }
    }

    /**
     * The stored state lets Refresh replay it to a screen that binds later.
     */
    private fun setCallState(state: CallState) {
        callState = state
        postViewEvent(CallViewEvent.StateChanged(state))
    }

    /**
     * With the speaker on, the phone is not held to the ear, so the proximity sensor is released.
     * With it off, the sensor comes back only if enableProximityIfIdle allows it.
     */
    fun setSpeakerOn(on: Boolean) {
        speakerOn = on
        rtcEngine.setEnableSpeakerphone(speakerOn)
        if (on) releaseProximity() else enableProximityIfIdle()
    }

    /**
     * The reason is posted before stopCall broadcasts the finish intent, so the screen learns why
     * the call ended before it closes.
     */
    fun endCall(reason: EndReason) {
        postViewEvent(CallViewEvent.CallEnded(reason))
        stopCall()
    }

    private val myApp
        get() = application as MyApp

    fun postViewEvent(viewEvent: CallViewEvent) {
        EventBus.getDefault().post(viewEvent)

    }


    /**
     * The call is marked in progress and this service is registered as the engine listener before
     * joining, so the first engine callbacks reach it. For video calls, the encoder config is
     * applied before enableVideo. speakerOn defaults to true only for video calls.
     */
    fun startCall(call: Call, incoming: Boolean) {
        setCallInProgress(true)
        currentCall = call

        this.incoming = incoming
        setCallState(CallState.INITIATING)
        myApp.addCallListener(this)
        channelName = call.channel
        if (call.isVideo) {
            localVideoOn = true
            videoCall = true
            applyDefaultVideoConfig()
            rtcEngine.enableVideo()
            postViewEvent(CallViewEvent.VideoEnabled)
        } else {
            rtcEngine.disableVideo()
        }
        speakerOn = call.isVideo

        //make sure user is in the call in 30s
        startAnswerTimeout()

        // Foreground starts even if the join failed, and endCall then stops it again.
        val res = joinChannel(channelName, config.uid)
        startForegroundCall()
        // Only outgoing calls start the audio router. Incoming calls already rang in
        // onStartCommand.
        if (!incoming)
            audioRouter?.start()
        if (res != 0) {
            endCall(EndReason.ERROR)
        } else {
            if (!incoming) {
                // In the one-to-one branch, the block's last expression, the end listener, becomes
                // disposable. The save subscription is added separately at the next add. Any save
                // error ends the call with ERROR, and an existing end snapshot means the remote
                // side hung up.
                val disposable: Disposable = if (call.isGroup) {
                    callManager.saveOutgoingGroupCall(call, call.user.uid)
                            .subscribe({ }) { t ->
                                endCall(EndReason.ERROR)
                            }
                } else {
                    val saveCallDisposable = callManager.saveOutgoingCall(call, call.user.uid)
                            .subscribe({ }) { t ->
                                endCall(EndReason.ERROR)
                            }

                    compositeDisposable.add(saveCallDisposable)

                    callManager.listenForEnd(call.callId, call.user.uid, incoming).subscribe(
                            { s: DataSnapshot ->
                                if (s.exists()) {
                                    endCall(EndReason.REMOTE_HUNG_UP)
                                }
                            }, { error -> })
                }
                compositeDisposable.add(disposable)
            }
        }
    }

    /**
     * The delay completes off the main thread, and observeOn brings the end handling back to it.
     * Because of the guard, answering a ringing call keeps the original deadline: if it rang at 0
     * s and was answered at 10 s, NO_ANSWER still fires at 30 s unless a remote user joins first.
     */
    private fun startAnswerTimeout() {
        if (timeoutSubscription == null) {
            val timeout: Disposable = Completable.complete().delay(answerTimeoutSeconds, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        currentCall?.let {
                            notifyCallEnded(it.callId, it.user.uid, incoming)
                        }
                        endCall(EndReason.NO_ANSWER)
                    }, { error -> })
            compositeDisposable.add(timeout)
            timeoutSubscription = timeout
        }
    }

    /**
     * Builds the ongoing notification under the call's single id, saves the call to Realm and
     * requests voice-call focus. Without a current call, only the in-progress flag is set.
     */
    private fun startForegroundCall() {
        setCallInProgress(true)
        if (currentCall != null) {
            val callNotificationHelper = CallNotificationHelper(this)
            val notification = callNotificationHelper.buildOngoingNotification(currentCall!!, notificationIdCount)
            startForeground(notificationIdCount, notification)
            RealmManager.getInstance().saveObject(currentCall)
            requestAudioFocus(AudioManager.STREAM_VOICE_CALL)
        }
    }

    /**
     * The sensor is enabled only for an audio call with no active Bluetooth and the speaker off.
     * For example, an audio call with the speaker on leaves it off.
     */
    private fun enableProximityIfIdle() {
        if ((currentCall == null || !currentCall!!.isVideo) && !BluetoothUtils.isBluetoothActive(audioManager) && !speakerOn) {
            proximityHelper?.enable()
        }
    }

    @SuppressLint("NewApi")
    private fun stopCall() {
        videoUids.clear()
        userUids.clear()
        setCallState(CallState.NONE)
        localVideoOn = false
        leaveChannel()
        setCallInProgress(false)
        audioRouter?.reset()
        setBluetoothSco(false)
        audioManager?.let {
            AudioFocusHelper.abandonFocus(it, this, audioFocusRequest)
        }
        releaseProximity()
        currentCall?.let {
            // The duration is stored as whole seconds, narrowed to Int.
            RealmManager.getInstance().setCallState(it.callId, callDuration.toInt())
        }

        CallNotificationHelper(this).cancel()
        notificationId = -1

        myApp.removeCallListener(this)

        timerSubscription?.dispose()
        timeoutSubscription?.dispose()

        timerSubscription = null
        timeoutSubscription = null

        callDuration = 0

        compositeDisposable.clear()
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("finish_calling_activity"))
        stopForeground(true)
        stopSelf()
    }

    private fun releaseProximity() {
        proximityHelper?.disable()
        proximityHelper?.stop()
    }

    override fun onProximityRelease() {
        proximityHelper?.stop()
    }

    override fun onProximityRestore() {
        if (sensorEnabled) proximityHelper?.start()
    }

    override fun onAudioFocusChange(focusChange: Int) {

    }

    /**
     * Every client receives the same binder, which is tied to this service instance.
     */
    override fun onBind(intent: Intent): IBinder = binder

    /**
     * The audio manager, proximity helper and audio router exist from creation onward, before any
     * call starts.
     */
    override fun onCreate() {
        super.onCreate()
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        proximityHelper = ProximitySensorHelper(this, this)
        audioRouter = AudioRouteHelper(this)
    }

    override fun onDestroy() {
        //stopCall has stored the call's duration already when the call ended
        if (MyApp.isInCall()) stopCall()
        super.onDestroy()
    }

    /**
     * Only intents carrying "call-action-type" are handled. ANSWER loads the call by "call-id". If
     * no other call is in progress, it becomes the current incoming call, the screen opens and the
     * service goes foreground with the incoming notification. If the call is already the current
     * one, only the screen is reopened. START_NOT_STICKY keeps the system from restarting the
     * service with a null intent.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (intent.hasExtra("call-action-type")) {
            val actionType = intent.getIntExtra("call-action-type", -1)
            val callId = intent.getStringExtra("call-id")
            if (actionType == CallActions.ANSWER) {
                val call = RealmManager.getInstance().getCall(callId)
                if (call != null && !MyApp.isInCall()) {
                    setCallInProgress(true)
                    this.currentCall = call
                    incoming = true

                    startActivity(callingScreenIntent(call))

                    val callNotificationHelper = CallNotificationHelper(this)
                    val notification = callNotificationHelper.buildIncomingNotification(call, notificationIdCount)

                    startForeground(notificationIdCount, notification)
                    // Ringing and focus happen only in normal ringer mode. Silent and vibrate
                    // modes skip both.
                    if (audioRouter != null && audioManager!!.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                        requestAudioFocus(AudioManager.STREAM_VOICE_CALL)
                        audioRouter?.startRinging()
                    }
                    startAnswerTimeout()
                    if (!call.isGroup) {

                        // For one-to-one calls, an existing end snapshot while ringing means the
                        // caller cancelled.
                        val rejectListener = callManager.listenForEnd(call.callId, call.user.uid, incoming).subscribe(
                                { s: DataSnapshot ->
                                    if (s.exists()) {
                                        endCall(EndReason.REMOTE_REJECTED)
                                    }
                                }, { error -> })
                        compositeDisposable.add(rejectListener)
                    }
                } else if (call != null && call.callId == currentCall?.callId) {
                    //Answer on the incoming call's notification: the screen, where the call is answered
                    startActivity(callingScreenIntent(call))
                }
            } else if (actionType == CallActions.REJECT) {
                rejectIncomingCall()
            }
        }
        return START_NOT_STICKY
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context. The intent
     * carries an ANSWER action so the screen treats it as an answer.
     */
    private fun callingScreenIntent(call: Call): Intent {
        val userId = call.user.uid
        val callId = call.callId

        val intent = Intent(this, CallingActivity::class.java)

        intent.putExtra("call-direction", 4)
        intent.putExtra("call-type", call.type)
        intent.putExtra("call-id", callId)
        intent.putExtra("uid", userId)
        intent.putExtra("phone", call.phone)
        intent.putExtra("call-action-type", CallActions.ANSWER)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    /**
     * Swiping the app away from recents ends any call.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        stopCall()

    }

    override fun onEvent(code: Int, data: Array<Any?>) {
        // Engine callbacks are posted to the main looper, so the maps and call state change on the
        // same thread as the timeout handling. Codes other than the two handled here are ignored.
        Handler(Looper.getMainLooper()).post {
            when (code) {
                // connection state change
                19 -> {
                    val newState = data[0] as? Int //CONNECTION_STATE_TYPE
                    val reason = data[1] as? Int //CONNECTION_CHANGED_REASON_TYPE
                    if (newState != null) {
                        // A connection state outside the four mapped ones returns from the posted
                        // block and leaves the call state unchanged.
                        setCallState(when (newState) {
                            CONNECTION_STATE_CONNECTING -> CallState.CONNECTING
                            CONNECTION_STATE_CONNECTED -> CallState.CONNECTED
                            CONNECTION_STATE_RECONNECTING -> CallState.RECONNECTING
                            CONNECTION_STATE_FAILED -> CallState.FAILED
                            else -> return@post
                        })
                    }
                }
                // remote mute state change
                6 -> {
                    val uid = data[0] as Int
                    val state = data[1] as Boolean
                    postViewEvent(CallViewEvent.RemoteMuteChanged(uid, state))
                }
            }
        }
    }

    override fun onRemoteVideoHidden(uid: Int, elapsed: Int) {
        Handler(Looper.getMainLooper()).post {
            // The false flag is what Show/HideRemoteVideo look for when muting or unmuting
            // streams.
            videoUids[uid] = false
            postViewEvent(CallViewEvent.RemoteVideoMuted(uid))
        }
    }

    override fun onUserOffline(uid: Int, reason: Int) {
        Handler(Looper.getMainLooper()).post {
            videoUids.remove(uid)
            userUids.remove(uid)
            postViewEvent(CallViewEvent.UserLeft(uid))
            // Once the uid is removed, NoRemoteVideo is posted if no entries remain or every
            // remaining flag is true. For example, {5:true} posts it and {5:false} does not.
            if (videoUids.isEmpty() || checkAllRemoteVideoMuted()) {
                postViewEvent(CallViewEvent.NoRemoteVideo)
            }
            // A group call continues when the last remote user leaves, while a one-to-one call
            // ends as a remote hang-up.
            if (userUids.isEmpty()) {
                if (currentCall != null && !currentCall!!.isGroup) {
                    endCall(EndReason.REMOTE_HUNG_UP)
                }
            }
        }
    }

    override fun onFirstRemoteVideoFrame(channel: String, uid: Int, elapsed: Int) {
        Handler(Looper.getMainLooper()).post {
            postViewEvent(CallViewEvent.RemoteFrameReady(uid))
        }
    }

    override fun onUserJoined(uid: Int) {
        Handler(Looper.getMainLooper()).post {
            answered = true
            // The check runs before the insert, so only the first joiner triggers ANSWERED and the
            // ongoing-call setup. Later joiners are only recorded.
            if (userUids.isEmpty()) {
                setCallState(CallState.ANSWERED)
                showOngoingCall()
            }
            userUids[uid] = true
        }
    }

    private fun checkAllRemoteVideoMuted(): Boolean {
        // Returns true for an empty map as well.
        return videoUids.values.all { it }
    }

    inner class CallBinder : Binder() {
        fun handleStateEvent(stateEvent: CallStateEvent) {
            when (stateEvent) {
                is CallStateEvent.StartCall -> startCall(stateEvent.call, stateEvent.incoming)
                is CallStateEvent.ToggleSpeaker -> {
                    // The new value is set on the engine first and then reported.
                    setSpeakerOn(!speakerOn)
                    postViewEvent(if (speakerOn) CallViewEvent.SpeakerOn else CallViewEvent.SpeakerOff)
                }
                is CallStateEvent.ToggleVideo -> {
                    // The local stream is muted rather than video being disabled, so toggling back
                    // resumes sending.
                    localVideoOn = !localVideoOn
                    rtcEngine.muteLocalVideoStream(!localVideoOn)
                    postViewEvent(if (localVideoOn) CallViewEvent.LocalVideoOn else CallViewEvent.LocalVideoOff)
                }
                is CallStateEvent.ToggleAudio -> {
                    audioMuted = !audioMuted
                    rtcEngine.muteLocalAudioStream(audioMuted)
                    postViewEvent(CallViewEvent.AudioMuteChanged(audioMuted))
                }
                is CallStateEvent.SwitchCamera -> rtcEngine.switchCamera()
                is CallStateEvent.HangUp -> {
                    // The remote side is signalled before local teardown, because stopCall clears
                    // what the signal needs.
                    currentCall?.let {
                        notifyCallEnded(it.callId, it.user.uid, incoming)
                    }
                    endCall(EndReason.LOCAL_HUNG_UP)
                }
                is CallStateEvent.ShowRemoteVideo -> {
                    // For each uid with a flag, a false flag gets its stream unmuted. Both the
                    // video-muted and the mute-state events are posted in that order.
                    MyApp.enableVideoUi()
                    if (videoCall) {
                        for (key in videoUids.keys) {
                            val status = videoUids[key]
                            if (status != null) {
                                if (!status) {
                                    rtcEngine.muteRemoteVideoStream(key, false)
                                }
                                postViewEvent(CallViewEvent.RemoteVideoMuted(key))
                                postViewEvent(CallViewEvent.RemoteMuteChanged(key,status))
                            }
                        }
                    }
                }
                is CallStateEvent.HideRemoteVideo -> {
                    // Only uids flagged false are muted, mirroring ShowRemoteVideo.
                    MyApp.disableVideoUi()
                    if (videoCall) {
                        for (key in videoUids.keys) {
                            val status = videoUids[key]
                            if (status != null && !status) {
                                rtcEngine.muteRemoteVideoStream(key, true)
                            }
                        }
                    }
                }
                is CallStateEvent.ProximityChanged -> {
                    sensorEnabled = stateEvent.enabled
                    if (sensorEnabled) enableProximityIfIdle() else releaseProximity()
                }
                is CallStateEvent.Redial -> currentCall?.let {
                    startCall(it, false)
                }
                is CallStateEvent.Reject -> rejectIncomingCall()
                is CallStateEvent.RouteAudio -> if (!incoming) audioRouter?.reset()
                is CallStateEvent.Refresh -> {
                    postViewEvent(CallViewEvent.StateChanged(callState))
                    if (incoming && answered) {
                        postViewEvent(CallViewEvent.Answered)
                    }
                    postViewEvent(if (localVideoOn) {
                        postViewEvent(CallViewEvent.VideoEnabled)
                        CallViewEvent.LocalVideoOn
                    } else {
                        CallViewEvent.LocalVideoOff
                    })
                    postViewEvent(if (speakerOn) CallViewEvent.SpeakerOn else CallViewEvent.SpeakerOff)
                    postViewEvent(CallViewEvent.AudioMuteChanged(audioMuted))
                    for (key in videoUids.keys) {
                        if (videoUids[key] == false) {
                            postViewEvent(CallViewEvent.RemoteVideoMuted(key))
                            postViewEvent(CallViewEvent.RemoteMuteChanged(key, false))
                        } else {
                            postViewEvent(CallViewEvent.RemoteMuteChanged(key, true))
                        }
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Packs the call's fields as extras for this service. onStartCommand loads the call from
         * Realm by "call-id" and dispatches on "call-action-type".
         */
        fun createIntent(context: Context, fireCall: Call, actionType: Int): Intent {
            val intent = Intent(context, CallingService::class.java)


            intent.putExtra("call-type", CallType.fromValue(fireCall.type))
            intent.putExtra("call-direction", fireCall.direction)
            intent.putExtra("call-id", fireCall.callId)
            intent.putExtra("uid", fireCall.user.getUid())
            intent.putExtra("phone", fireCall.phone)
            intent.putExtra("is_video", fireCall.isVideo)
            intent.putExtra("call-action-type", actionType)

            return intent
        }
    }
}
