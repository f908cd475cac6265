/*
 * The call screen loads the call named by its intent, shows incoming or outgoing controls, and
 * turns button taps into CallStateEvents sent through the bound CallingService's binder. The
 * service answers with CallViewEvents on EventBus, which onViewEvent turns into status text, a
 * running duration, button states and Agora renderer views. The service is started and bound in
 * onCreate and unbound in onDestroy. Events sent before binding finishes are dropped, so the
 * outgoing start and the visibility events are sent again from onServiceConnected.
 */
package com.devlomi.fireapp.activities.calling

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.format.DateUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.calling.events.CallStateEvent
import com.devlomi.fireapp.activities.calling.events.CallViewEvent
import com.devlomi.fireapp.activities.calling.model.CallState
import com.devlomi.fireapp.activities.calling.model.EndReason
import com.devlomi.fireapp.model.realms.Call
import com.devlomi.fireapp.services.CallingService
import com.devlomi.fireapp.utils.CallActions
import com.devlomi.fireapp.utils.MyApp
import com.devlomi.fireapp.utils.RealmManager
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CallingActivity : Activity(), ServiceConnection {

    /**
     * Null until onServiceConnected and again after a disconnect; send drops every event while it
     * is null.
     */
    private var binder: CallingService.CallBinder? = null
    private var call: Call? = null
    /**
     * True when the intent's action type is CallActions.ANSWER; it picks the incoming texts and
     * buttons here and the status texts in stateText.
     */
    private var incoming = false
    /**
     * True between onStart and onStop, so onServiceConnected knows whether to repeat onShown.
     */
    private var shown = false
    /**
     * Set once the service reports the call as ongoing or answered; it makes CONNECTED read as
     * answered for an outgoing call.
     */
    private var ongoing = false
    //StartCall for an outgoing call, handed over once the service is bound
    private var pendingStart: CallStateEvent? = null

    private lateinit var tvStatus: TextView
    private lateinit var tvCallTime: TextView
    private lateinit var localView: FrameLayout
    private lateinit var remoteView: FrameLayout

    /**
     * Closes the screen when a local broadcast with action finish_calling_activity arrives.
     */
    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = finish()
    }

    /**
     * Read from MyApp on each use, so the renderers set up here go to the application's engine.
     */
    private val rtcEngine
        get() = (application as MyApp).rtcEngine()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calling)
        tvStatus = findViewById<TextView>(R.id.tv_status)!!
        tvCallTime = findViewById<TextView>(R.id.tv_call_time)!!
        localView = findViewById<FrameLayout>(R.id.local_view)!!
        remoteView = findViewById<FrameLayout>(R.id.remote_view)!!

        // A missing call leaves call null: the name falls back to the phone extra, no start is
        // queued and answering does nothing.
        call = RealmManager.getInstance().getCall(intent.getStringExtra("call-id"))
        incoming = intent.getIntExtra("call-action-type", -1) == CallActions.ANSWER
        findViewById<TextView>(R.id.tv_username)!!.text = call?.user?.userName ?: intent.getStringExtra("phone")
        if (incoming) {
            tvStatus.text = getString(if (call?.isVideo == true) R.string.incoming_video_call else R.string.incoming_voice_call)
            // An incoming call shows answer and reject; the hang-up button appears only after
            // answering, through showOngoingButtons.
            show(R.id.btn_hangup_in_call, false)
        } else {
            show(R.id.btn_answer, false)
            show(R.id.btn_reject, false)
            // Only on a fresh start, so a screen recreated with saved state does not start the
            // call a second time.
            if (savedInstanceState == null) pendingStart = call?.let { CallStateEvent.StartCall(it, false) }
        }

        onClick(R.id.btn_answer) {
            call?.let {
                send(CallStateEvent.StartCall(it, true))
                //what answering turned on (a video call's local video and speaker)
                send(CallStateEvent.Refresh)
                showOngoingButtons()
            }
        }
        onClick(R.id.btn_reject) { send(CallStateEvent.Reject) }
        onClick(R.id.btn_hangup_in_call) { send(CallStateEvent.HangUp) }
        onClick(R.id.btn_speaker) { send(CallStateEvent.ToggleSpeaker) }
        onClick(R.id.btn_mic) { send(CallStateEvent.ToggleAudio) }
        onClick(R.id.btn_video) { send(CallStateEvent.ToggleVideo) }
        onClick(R.id.btn_flip_camera) { send(CallStateEvent.SwitchCamera) }

        EventBus.getDefault().register(this)
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, IntentFilter("finish_calling_activity"))
        //started as well as bound, so the call outlives this screen
        val serviceIntent = Intent(this, CallingService::class.java)
        startService(serviceIntent)
        bindService(serviceIntent, this, BIND_AUTO_CREATE)
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // A binder of another type leaves binder null, and every event is then dropped.
        binder = service as? CallingService.CallBinder
        // The queued start goes first so the following Refresh reports the started call; clearing
        // it keeps a later reconnect from starting the call again.
        pendingStart?.let { send(it) }
        pendingStart = null
        send(CallStateEvent.Refresh)
        // onStart usually runs before binding finishes, and the events it sent were dropped then,
        // so they are sent again here.
        if (shown) onShown()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        binder = null
    }

    override fun onStart() {
        super.onStart()
        shown = true
        onShown()
    }

    override fun onStop() {
        shown = false
        send(CallStateEvent.HideRemoteVideo)
        // Proximity events go only to voice calls; a null call sends neither.
        if (call?.isVideo == false) send(CallStateEvent.ProximityChanged(false))
        super.onStop()
    }

    private fun onShown() {
        send(CallStateEvent.ShowRemoteVideo)
        if (call?.isVideo == false) send(CallStateEvent.ProximityChanged(true))
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver)
        unbindService(this)
        super.onDestroy()
    }

    private fun send(event: CallStateEvent) {
        binder?.handleStateEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onViewEvent(event: CallViewEvent) {
        when (event) {
            is CallViewEvent.ShowOngoingCall, is CallViewEvent.Answered -> {
                // Both events mark the call ongoing, which makes stateText show CONNECTED as
                // answered.
                ongoing = true
                showOngoingButtons()
                tvCallTime.visibility = View.VISIBLE
            }
            is CallViewEvent.Duration -> tvCallTime.text = DateUtils.formatElapsedTime(event.seconds)
            is CallViewEvent.CallEnded -> {
                tvStatus.setText(endText(event.reason))
                finish()
            }
            is CallViewEvent.StateChanged -> stateText(event.state)?.let { tvStatus.setText(it) }
            is CallViewEvent.VideoEnabled -> {
                show(R.id.btn_video, true)
                show(R.id.btn_flip_camera, true)
                // A new renderer replaces any earlier one in localView, so a repeated VideoEnabled
                // does not stack views.
                rtcEngine.setupLocalVideo(VideoCanvas(rendererIn(localView), VideoCanvas.RENDER_MODE_HIDDEN, 0))
            }
            is CallViewEvent.SpeakerOn -> select(R.id.btn_speaker, true)
            is CallViewEvent.SpeakerOff -> select(R.id.btn_speaker, false)
            is CallViewEvent.LocalVideoOn -> {
                localView.visibility = View.VISIBLE
                // The video button is selected while local video is off, the opposite of the
                // speaker button, which is selected while the speaker is on.
                select(R.id.btn_video, false)
            }
            is CallViewEvent.LocalVideoOff -> {
                localView.visibility = View.GONE
                select(R.id.btn_video, true)
            }
            is CallViewEvent.AudioMuteChanged -> select(R.id.btn_mic, event.muted)
            //as the service reads them: a remote user's video muted or not, and that user's video live
            is CallViewEvent.RemoteMuteChanged -> if (remoteView.tag == event.uid) remoteView.visibility = if (event.state) View.GONE else View.VISIBLE
            is CallViewEvent.RemoteVideoMuted -> if (remoteView.tag == event.uid) remoteView.visibility = View.VISIBLE
            is CallViewEvent.UserLeft -> if (remoteView.tag == event.uid) removeRemoteVideo()
            is CallViewEvent.NoRemoteVideo -> removeRemoteVideo()
            is CallViewEvent.RemoteFrameReady -> {
                // The tag records which remote uid the view shows; mute, video and leave events
                // for any other uid are ignored.
                remoteView.tag = event.uid
                remoteView.visibility = View.VISIBLE
                // Only one remote user is shown: a frame from another uid replaces the current
                // renderer and tag.
                rtcEngine.setupRemoteVideo(VideoCanvas(rendererIn(remoteView), VideoCanvas.RENDER_MODE_HIDDEN, event.uid))
            }
        }
    }

    //a new renderer view in place of the container's old one
    private fun rendererIn(container: FrameLayout): View {
        // Clearing first keeps one renderer per container.
        container.removeAllViews()
        return RtcEngine.CreateRendererView(this).also { container.addView(it) }
    }

    private fun removeRemoteVideo() {
        remoteView.removeAllViews()
        // Clearing the tag keeps later events for the old uid from changing the hidden view.
        remoteView.tag = null
        remoteView.visibility = View.GONE
    }

    private fun showOngoingButtons() {
        show(R.id.btn_answer, false)
        show(R.id.btn_reject, false)
        show(R.id.btn_hangup_in_call, true)
    }

    private fun stateText(state: CallState): Int? = when (state) {
        // Null keeps the current text, so an incoming call keeps its incoming-call text while
        // initiating.
        CallState.INITIATING -> if (incoming) null else R.string.state_initiating
        CallState.CONNECTING -> R.string.state_connecting
        // Example: an outgoing call not yet reported answered shows state_connected; once
        // ShowOngoingCall or Answered has set ongoing, it shows state_answered.
        CallState.CONNECTED -> if (incoming || ongoing) R.string.state_answered else R.string.state_connected
        CallState.RECONNECTING -> R.string.state_reconnecting
        CallState.FAILED -> R.string.state_failed
        CallState.ANSWERED -> R.string.state_answered
        CallState.NONE -> null
    }

    /**
     * Both rejection reasons share one text, as do both hang-ups.
     */
    private fun endText(reason: EndReason): Int = when (reason) {
        EndReason.LOCAL_REJECTED, EndReason.REMOTE_REJECTED -> R.string.call_rejected
        EndReason.NO_ANSWER -> R.string.no_answer
        EndReason.ERROR -> R.string.call_failed
        EndReason.REMOTE_HUNG_UP, EndReason.LOCAL_HUNG_UP -> R.string.call_ended
    }

    private fun show(id: Int, visible: Boolean) {
        // Each of these helpers throws on an id the layout lacks, because of the !!.
        findViewById<View>(id)!!.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun select(id: Int, selected: Boolean) {
        findViewById<View>(id)!!.isSelected = selected
    }

    private fun onClick(id: Int, action: () -> Unit) {
        findViewById<View>(id)!!.setOnClickListener { action() }
    }
}
