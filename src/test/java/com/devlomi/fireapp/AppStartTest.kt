/*
 * Drives the whole calling flow under Robolectric: the application from the manifest, a fake
 * sign-in, Realm-stored calls, a CallingService run through its start intent or bind, and the
 * CallingActivity bound to it. View events reach the test through the default EventBus, which the
 * test joins before any call starts. The main looper is idled after each step so that posted work
 * runs before the next check.
 */
package com.devlomi.fireapp

import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import com.devlomi.fireapp.activities.calling.CallingActivity
import com.devlomi.fireapp.activities.calling.events.CallViewEvent
import com.devlomi.fireapp.activities.calling.model.EndReason
import com.devlomi.fireapp.model.realms.Call
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.services.CallingService
import com.devlomi.fireapp.utils.CallActions
import com.devlomi.fireapp.utils.MyApp
import com.devlomi.fireapp.utils.RealmManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

//The start: boots the app from its manifest and runs an incoming and an outgoing call through it,
//printing what each step did (README: "Start the app").
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Collects every CallViewEvent posted while the test is registered. It is cleared between the
     * incoming and the outgoing part, so the second printout holds only the outgoing call's
     * events.
     */
    private val events = mutableListOf<CallViewEvent>()

    @Subscribe
    fun onViewEvent(event: CallViewEvent) {
        events += event
    }

    @Test
    fun startAnswerHangUpThenCallOut() {
        val app = RuntimeEnvironment.getApplication() as MyApp
        println("app: ${app.javaClass.name} booted from the manifest")
        // Signs in before anything reads the current user, so the calls and server paths below
        // belong to this uid.
        FirebaseAuth.getInstance().signIn("start-me", "+15550001")
        println("signed in: ${FirebaseAuth.getInstance().currentUser!!.uid}")
        // Registers before the service starts so that the first view events are captured too.
        EventBus.getDefault().register(this)

        //a call push: the caller stored as a contact, the incoming call stored locally
        val contact = User().apply { uid = "start-contact"; phone = "+15550002"; userName = "Alice" }
        // Direction 4 is what these tests use for an incoming call and 1 for an outgoing one, as
        // the two parts below show.
        val incoming = call("start-in", contact, 4)
        println("stored: contact ${contact.userName}, incoming call ${incoming.callId}")

        // Creates the service with the call's ANSWER intent and runs one start command, the way a
        // call push would start it.
        val service = Robolectric.buildService(CallingService::class.java,
                CallingService.createIntent(app, incoming, CallActions.ANSWER)).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        println("notification: ${notification.extras.getCharSequence(Notification.EXTRA_TITLE)} / " +
                "${notification.extras.getCharSequence(Notification.EXTRA_TEXT)}, actions " +
                notification.actions.joinToString { it.title })
        // Pops the activity the service started, which is the calling screen, and reuses that
        // intent to build the screen below.
        val screenIntent = shadowOf(app).nextStartedActivity
        println("screen started: ${screenIntent.component!!.className}")

        // Binding is registered before the activity is built, because setup runs the screen's
        // create and start, and any bind it makes there must reach this service.
        bind(app, service)
        val screen = Robolectric.buildActivity(CallingActivity::class.java, screenIntent).setup()
        idle()
        screen.get().findViewById<View>(R.id.btn_answer)!!.performClick()
        // Simulates the remote user joining the channel, the step the test expects to yield
        // ShowOngoingCall.
        app.rtcEngine().eventHandler.onUserJoined(42, 0)
        idle()
        screen.get().findViewById<View>(R.id.btn_hangup_in_call)!!.performClick()
        idle()
        println("view events: $events")
        assertTrue(CallViewEvent.ShowOngoingCall in events)
        assertTrue(CallViewEvent.CallEnded(EndReason.LOCAL_HUNG_UP) in events)
        assertTrue(screen.get().isFinishing)
        printCall(incoming.callId)

        //placing a call: the screen opened on a stored outgoing call
        events.clear()
        val outgoing = call("start-out", contact, 1)
        // A fresh service that is only created and never started: an outgoing call reaches it
        // through the bind alone.
        bind(app, Robolectric.buildService(CallingService::class.java).create().get())
        Robolectric.buildActivity(CallingActivity::class.java, Intent(app, CallingActivity::class.java)
                .putExtra("call-id", outgoing.callId)).setup()
        idle()
        println("view events: $events")
        // The listener fills this once the main looper runs, so it stays null until idle below.
        var saved: Any? = null
        FirebaseDatabase.getInstance().reference.child("calls/${contact.uid}/${outgoing.callId}")
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) {
                        saved = snapshot.value
                    }

                    override fun onCancelled(error: com.google.firebase.database.DatabaseError) {}
                })
        idle()
        println("on the server: $saved")
        // The engine should have joined the stored call's channel, for example
        // "channel-start-out".
        assertEquals(outgoing.channel, app.rtcEngine().channelName)
        printCall(outgoing.callId)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Builds a call for the given contact and saves it in Realm before returning it, so the
     * service and screen can find it by id.
     */
    private fun call(id: String, user: User, direction: Int) = Call().apply {
        callId = id
        channel = "channel-$id"
        phone = user.phone
        this.direction = direction
        this.user = user
        timestamp = System.currentTimeMillis()
    }.also { RealmManager.getInstance().saveObject(it) }

    private fun bind(app: MyApp, service: CallingService) = shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, CallingService::class.java), service.onBind(Intent()))

    /**
     * Reads the call back from Realm, so the printout shows what the run left stored and not the
     * object built here.
     */
    private fun printCall(callId: String) = RealmManager.getInstance().getCall(callId).let {
        println("stored call ${it.callId}: with ${it.user.userName}, direction ${it.direction}, " +
                "type ${it.type}, state ${it.state}, video ${it.isVideo}")
    }

    /**
     * Runs every task queued on the main looper, including Firebase callbacks and EventBus
     * deliveries posted there.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
