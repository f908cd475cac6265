/*
 * Exercises CallingService with its bound CallingActivity: incoming and outgoing calls,
 * notification actions, engine callbacks, the proximity sensor, redial and the no-answer timeout.
 * setUp swaps RxJava's computation scheduler for a TestScheduler, so timers move only when a test
 * advances it. Results are read from the view events collected over EventBus, the engine fake,
 * Realm, and the Firebase paths. Helpers build and store calls, create services, bind screens and
 * switch the signed-in user. Each test runs on its own instance, but seq lives in the companion
 * object, so every call built gets fresh ids.
 */
package com.devlomi.fireapp.services

import android.content.ComponentName
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.calling.CallingActivity
import com.devlomi.fireapp.activities.calling.events.CallStateEvent
import com.devlomi.fireapp.activities.calling.events.CallViewEvent
import com.devlomi.fireapp.activities.calling.events.CallViewEvent.CallEnded
import com.devlomi.fireapp.activities.calling.events.CallViewEvent.StateChanged
import com.devlomi.fireapp.activities.calling.model.CallState
import com.devlomi.fireapp.activities.calling.model.EndReason
import com.devlomi.fireapp.extensions.observeSingleValueEvent
import com.devlomi.fireapp.model.realms.Call
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.CallActions
import com.devlomi.fireapp.utils.MyApp
import com.devlomi.fireapp.utils.RealmManager
import com.devlomi.fireapp.utils.groups.CallManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import io.agora.rtc.Constants
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowSensor
import org.robolectric.android.controller.ServiceController
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CallingServiceTest {
    private val events = mutableListOf<CallViewEvent>()
    /**
     * Installed as the computation scheduler in setUp. Delays such as the 30 second no-answer
     * timer then fire only on advanceTimeBy.
     */
    private val scheduler = TestScheduler()
    /**
     * The last service built, kept so that tearDown can destroy it. A test that destroys it early
     * sets this to null to avoid a second destroy.
     */
    private var controller: ServiceController<CallingService>? = null
    private val app get() = RuntimeEnvironment.getApplication() as MyApp
    private val engine get() = app.rtcEngine()

    @Subscribe
    fun onViewEvent(event: CallViewEvent) {
        events += event
    }

    @Before
    fun setUp() {
        // Must run before any service is created, or timers created earlier would already be bound
        // to the real scheduler.
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        FirebaseAuth.getInstance().signIn(ME, "+1555")
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        controller?.destroy()
        EventBus.getDefault().unregister(this)
        // Restores RxJava's default schedulers, so the handler does not leak into other test
        // classes.
        RxJavaPlugins.reset()
    }

    @Test
    fun incomingCallIsPresentedThenAnsweredFromTheScreen() {
        val call = saved(newCall(video = true))
        val service = service(CallingService.createIntent(app, call, CallActions.ANSWER))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CallingActivity::class.java.name, started.component!!.className)
        assertEquals(call.callId, started.getStringExtra("call-id"))
        // The notification carries two actions: index 0 answers and index 1 rejects, as
        // rejectingFromTheNotificationTellsTheCaller uses.
        val actions = shadowOf(service).lastForegroundNotification.actions
        assertEquals(2, actions.size)
        //the notification's Answer brings up the same screen
        service.onStartCommand(shadowOf(actions[0].actionIntent).savedIntent, 0, 2)
        // Intent does not override equals, so the two intents are compared through their URI form,
        // which includes the component and extras.
        assertEquals(started.toUri(0), shadowOf(app).nextStartedActivity.toUri(0))

        val screen = screen(started, service)
        screen.get().findViewById<View>(R.id.btn_answer)!!.performClick()
        idle()
        assertEquals(call.channel, engine.channelName)
        assertTrue(engine.isVideoEnabled)
        assertEquals(View.VISIBLE, screen.get().findViewById<View>(R.id.local_view)!!.visibility)
        assertTrue(screen.get().findViewById<View>(R.id.btn_speaker)!!.isSelected)
        engine.eventHandler.onUserJoined(7, 0)
        idle()
        // Checks membership rather than order, since the engine join and the answer can post their
        // events in either order.
        assertTrue(events.containsAll(listOf(StateChanged(CallState.CONNECTED), StateChanged(CallState.ANSWERED),
                CallViewEvent.ShowOngoingCall)))
        assertEquals(View.VISIBLE, screen.get().findViewById<View>(R.id.btn_hangup_in_call)!!.visibility)
        //answering neither ends the call for the caller nor logs it as missed
        assertFalse(endHeard(call.callId, ME, false, call.user.uid))
        // A type of 0 is what an answered call should keep in Realm.
        assertEquals(0, RealmManager.getInstance().getCall(call.callId).type)
        // Five seconds of call time pass on the test scheduler before hanging up.
        scheduler.advanceTimeBy(5, TimeUnit.SECONDS)
        screen.get().findViewById<View>(R.id.btn_hangup_in_call)!!.performClick()
        idle()
        //the call log keeps the duration the timer counted, also once the service is gone
        controller!!.destroy()
        // The service was destroyed above, so tearDown must not destroy it again.
        controller = null
        assertEquals(4, RealmManager.getInstance().getCall(call.callId).state)
        screen.destroy()
    }

    @Test
    fun remoteVideoFollowsTheEngineAndPausesWhileTheScreenIsHidden() {
        // An outgoing video call whose screen is already bound and set up, so the engine handler
        // is live.
        val screen = screen(newCall(1, video = true))
        val remote = screen.get().findViewById<View>(R.id.remote_view)!!
        engine.eventHandler.onUserJoined(7, 0)
        engine.eventHandler.onFirstRemoteVideoFrame(7, 8, 8, 0)
        // Visibility follows the reported remote video state and not the first frame alone.
        // DECODING shows the view and STOPPED hides it.
        engine.eventHandler.onRemoteVideoStateChanged(7, Constants.REMOTE_VIDEO_STATE_DECODING, 0, 0)
        idle()
        assertEquals(View.VISIBLE, remote.visibility)
        engine.eventHandler.onUserMuteVideo(7, true)
        engine.eventHandler.onRemoteVideoStateChanged(7, Constants.REMOTE_VIDEO_STATE_STOPPED, 0, 0)
        idle()
        assertEquals(View.GONE, remote.visibility)
        engine.eventHandler.onRemoteVideoStateChanged(7, Constants.REMOTE_VIDEO_STATE_DECODING, 0, 0)
        idle()
        assertEquals(View.VISIBLE, remote.visibility)

        // Hiding the screen is expected to mute user 7's incoming stream, and starting the screen
        // again unmutes it.
        screen.pause().stop()
        assertTrue(engine.isRemoteVideoStreamMuted(7))
        screen.start()
        assertFalse(engine.isRemoteVideoStreamMuted(7))
        screen.get().findViewById<View>(R.id.btn_flip_camera)!!.performClick()
        assertFalse(engine.isFrontCamera)
    }

    @Test
    fun callWhoseChannelTheEngineRefusesEndsWithAnErrorAndClosesTheScreen() {
        // A call whose channel the engine will not join. The join fails during setup, and idle
        // delivers the ERROR end.
        val screen = screen(newCall(1).apply { channel = "" })
        idle()
        assertTrue(CallEnded(EndReason.ERROR) in events)
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun proximitySensorTurnsTheScreenOffNearTheEarUntilTheSpeakerIsOn() {
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        // A proximity sensor with maximum range 5 is added before the screen starts, so the screen
        // finds it and registers one listener.
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY).also {
            shadowOf(it).setMaximumRange(5f)
            sensors.addSensor(it)
        }
        val screen = screen(newCall(1))
        assertEquals(1, sensors.listeners.size)
        val lock = ShadowPowerManager.getLatestWakeLock()
        // A reading of 0 is below the maximum range, which counts as near, so the wake lock is
        // taken.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(0f)).build())
        assertTrue(lock.isHeld)
        // A reading of 5 equals the maximum range, which counts as far, so the lock is released.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(5f)).build())
        assertFalse(lock.isHeld)
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(0f)).build())
        // With the ear near again, turning the speaker on must both drop the sensor listener and
        // release the lock.
        screen.get().findViewById<View>(R.id.btn_speaker)!!.performClick()
        assertTrue(sensors.listeners.isEmpty())
        assertFalse(lock.isHeld)
    }

    @Test
    fun rejectingFromTheNotificationTellsTheCaller() {
        val call = saved(newCall())
        val service = service(CallingService.createIntent(app, call, CallActions.ANSWER))
        // The reject action's PendingIntent is unwrapped to its saved intent and delivered by hand
        // as start id 2.
        val reject = shadowOf(shadowOf(service).lastForegroundNotification.actions[1].actionIntent).savedIntent
        service.onStartCommand(reject, 0, 2)
        idle()
        assertEquals(CallEnded(EndReason.LOCAL_REJECTED), events.first { it is CallEnded })
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertFalse(MyApp.isInCall())
        // The caller side, listening as the other device, must see the end marker this rejection
        // wrote.
        assertTrue(endHeard(call.callId, ME, false, call.user.uid))
    }

    @Test
    fun outgoingCallIsSavedAndEndsWhenTheCalleeMarksItsEnd() {
        val call = newCall(1)
        startOutgoing(call)
        // The call is stored under the callee's uid, then the call id. test() subscribes at once,
        // and idle delivers the snapshot.
        val saved = FirebaseDatabase.getInstance().reference.child("calls/${call.user.uid}/${call.callId}")
                .observeSingleValueEvent().test()
        idle()
        assertEquals(call.channel, saved.values()[0].child("channel").value)

        // The callee marks the end while signed in as itself, and the caller must answer with
        // exactly REMOTE_HUNG_UP and then a reset to NONE.
        asUser(call.user.uid) { CallManager().markCallEnded(call.callId, ME, true) }
        idle()
        assertEquals(listOf(CallEnded(EndReason.REMOTE_HUNG_UP), StateChanged(CallState.NONE)), events)
    }

    @Test
    fun unansweredCallEndsAfterThirtySecondsAndTellsTheCallee() {
        val call = newCall(1)
        startOutgoing(call)
        // At 29 seconds nothing has fired. The 30th second ends the call as NO_ANSWER, and the end
        // is written where the callee listens for it.
        scheduler.advanceTimeBy(29, TimeUnit.SECONDS)
        idle()
        assertTrue(events.isEmpty())
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS)
        idle()
        assertEquals(CallEnded(EndReason.NO_ANSWER), events[0])
        assertTrue(endHeard(call.callId, ME, true, call.user.uid))
    }

    @Test
    fun binderControlsReachTheEngineAndTheScreen() {
        val binder = binder(startOutgoing(newCall(1, video = true)))
        // A video call is expected to set an encoder configuration 640 pixels wide.
        assertEquals(640, engine.videoEncoderConfiguration.dimensions.width)
        // Four controls in order. Refresh re-emits the current state, so the four calls give seven
        // events: three toggles, then CONNECTED plus video, speaker and mute state again.
        listOf(CallStateEvent.ToggleSpeaker, CallStateEvent.ToggleAudio, CallStateEvent.ToggleVideo,
                CallStateEvent.Refresh).forEach { binder.handleStateEvent(it) }
        assertTrue(engine.isLocalAudioMuted && engine.isLocalVideoMuted && !engine.isSpeakerphoneEnabled)
        assertEquals(listOf(CallViewEvent.SpeakerOff, CallViewEvent.AudioMuteChanged(true), CallViewEvent.LocalVideoOff,
                StateChanged(CallState.CONNECTED), CallViewEvent.LocalVideoOff, CallViewEvent.SpeakerOff,
                CallViewEvent.AudioMuteChanged(true)), events)
    }

    @Test
    fun redialAfterAHangUpPlacesTheCallAgainOnTheSameService() {
        val call = newCall(1)
        val binder = binder(startOutgoing(call))
        binder.handleStateEvent(CallStateEvent.HangUp)
        // The hang-up's server record is cleared so the check below can only see the one the
        // redial writes.
        val saved = FirebaseDatabase.getInstance().reference.child("calls/${call.user.uid}/${call.callId}")
        saved.setValue(null)
        binder.handleStateEvent(CallStateEvent.Redial)
        idle()
        assertTrue(saved.observeSingleValueEvent().test().also { idle() }.values()[0].exists())
        events.clear()
        // The no-answer timer must start again with the redial. 30 more seconds end the second
        // attempt.
        scheduler.advanceTimeBy(30, TimeUnit.SECONDS)
        idle()
        assertEquals(CallEnded(EndReason.NO_ANSWER), events.firstOrNull())
    }

    @Test
    fun engineReportsAreMapped() {
        startOutgoing()
        // Four connection states give only three events: DISCONNECTED is expected to post nothing,
        // as the list below shows.
        listOf(Constants.CONNECTION_STATE_RECONNECTING, Constants.CONNECTION_STATE_FAILED,
                Constants.CONNECTION_STATE_DISCONNECTED, Constants.CONNECTION_STATE_CONNECTED)
                .forEach { engine.eventHandler.onConnectionStateChanged(it, 0) }
        engine.eventHandler.onUserMuteVideo(3, true)
        idle()
        assertEquals(listOf(StateChanged(CallState.RECONNECTING), StateChanged(CallState.FAILED),
                StateChanged(CallState.CONNECTED), CallViewEvent.RemoteMuteChanged(3, true)), events)
    }

    @Test
    fun lastRemoteUserLeavingEndsAOneToOneCall() {
        startOutgoing()
        engine.eventHandler.onUserJoined(5, 0)
        engine.eventHandler.onUserJoined(6, 0)
        // One of two remote users leaving keeps the call. Only when the last one leaves does it
        // end as REMOTE_HUNG_UP.
        engine.eventHandler.onUserOffline(5, 0)
        idle()
        assertFalse(events.any { it is CallEnded })
        engine.eventHandler.onUserOffline(6, 0)
        idle()
        assertTrue(CallEnded(EndReason.REMOTE_HUNG_UP) in events)
    }

    @Test
    fun secondIncomingCallDuringACallIsIgnored() {
        val service = startOutgoing()
        val ongoing = shadowOf(service).lastForegroundNotification
        // A second incoming call's start intent while one is ongoing: no screen opens, and the
        // foreground notification stays the same object.
        service.onStartCommand(CallingService.createIntent(app, saved(newCall()), CallActions.ANSWER), 0, 2)
        assertNull(shadowOf(app).nextStartedActivity)
        assertSame(ongoing, shadowOf(service).lastForegroundNotification)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * seq is incremented first, so the first call built is "call-1" with "user-1", and each later
     * call gets the next number.
     */
    private fun newCall(direction: Int = 4, video: Boolean = false) = (++seq).let { n ->
        Call().apply {
            callId = "call-$n"
            channel = "channel-$n"
            phone = "+1000$n"
            this.direction = direction
            isVideo = video
            user = User().apply { uid = "user-$n"; userName = "User $n" }
        }
    }

    private fun saved(call: Call) = call.also { RealmManager.getInstance().saveObject(it) }

    /**
     * Without an intent the service is only created, for bound use. With one it also gets start
     * command id 1. Either way it becomes the controller that tearDown destroys.
     */
    private fun service(intent: Intent? = null): CallingService {
        val built = if (intent == null) Robolectric.buildService(CallingService::class.java).create()
        else Robolectric.buildService(CallingService::class.java, intent).create().startCommand(0, 1)
        controller = built
        return built.get()
    }

    //the calling screen on the intent (an outgoing call's by default), bound to the service
    private fun screen(intent: Intent, service: CallingService = service()) = Robolectric.buildActivity(CallingActivity::class.java, intent).also {
        // The binding is registered before setup, because the activity binds while it is being
        // created and started.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, CallingService::class.java), binder(service))
    }.setup().also { idle() }

    /**
     * Stores the call first and passes only its id in the "call-id" extra.
     */
    private fun screen(call: Call) = screen(Intent(app, CallingActivity::class.java).putExtra("call-id", saved(call).callId))

    private fun binder(service: CallingService) = service.onBind(Intent()) as CallingService.CallBinder

    /**
     * Starts the call through the binder, idles so the start's events are posted, and then clears
     * them, so each test sees only what follows.
     */
    private fun startOutgoing(call: Call = newCall(1)) = service().also {
        binder(it).handleStateEvent(CallStateEvent.StartCall(call, false))
        idle()
        events.clear()
    }

    private fun asUser(uid: String, block: () -> Unit) {
        // Switches the signed-in user for the block and then restores ME with the same phone as
        // setUp.
        FirebaseAuth.getInstance().signIn(uid, "")
        block()
        FirebaseAuth.getInstance().signIn(ME, "+1555")
    }

    //whether the other device, listening as CallingService does, hears the end of the call
    private fun endHeard(callId: String, otherUid: String, incoming: Boolean, by: String): Boolean {
        // Set once any emitted snapshot exists. The listener is subscribed while signed in as by,
        // and the events are delivered by the idle that follows.
        var heard = false
        asUser(by) { CallManager().listenForEnd(callId, otherUid, incoming).subscribe { heard = heard || it.exists() } }
        idle()
        return heard
    }

    companion object {
        private const val ME = "me-uid"
        private var seq = 0
    }
}
