package com.devlomi.fireapp.activities.calling

import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.calling.events.CallViewEvent
import com.devlomi.fireapp.model.realms.Call
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.services.CallingService
import com.devlomi.fireapp.utils.*
import com.google.firebase.auth.FirebaseAuth
import lib.media.audio.focus.compat.AudioFocusHelper
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScratchScreenTest {
    private val app get() = RuntimeEnvironment.getApplication() as MyApp
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun outgoingVideo() {
        FirebaseAuth.getInstance().signIn("me-x", "+1")
        val call = Call().apply { callId = "sc-1"; channel = "ch-sc"; phone = "+9"; direction = 1; isVideo = true
            user = User().apply { uid = "u-sc"; userName = "Bob" } }
        RealmManager.getInstance().saveObject(call)
        val service = Robolectric.buildService(CallingService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, CallingService::class.java), service.onBind(Intent()))
        val intent = Intent(app, CallingActivity::class.java).putExtra("call-id", "sc-1")
        val screen = Robolectric.buildActivity(CallingActivity::class.java, intent).setup()
        idle()
        val a = screen.get()
        assertEquals("Bob", a.findViewById<TextView>(R.id.tv_username)!!.text.toString())
        println("status=" + a.findViewById<TextView>(R.id.tv_status)!!.text)
        assertEquals("ch-sc", app.rtcEngine().channelName)
        assertEquals(View.GONE, a.findViewById<View>(R.id.btn_answer)!!.visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btn_flip_camera)!!.visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.local_view)!!.visibility)
        assertNotNull(app.rtcEngine().localCanvas.view.parent)
        EventBus.getDefault().post(CallViewEvent.RemoteFrameReady(5))
        idle()
        assertEquals(5, app.rtcEngine().remoteCanvas.uid)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.remote_view)!!.visibility)
        EventBus.getDefault().post(CallViewEvent.Duration(65))
        idle()
        assertEquals("01:05", a.findViewById<TextView>(R.id.tv_call_time)!!.text.toString())
        a.findViewById<View>(R.id.btn_flip_camera)!!.performClick()
        assertFalse(app.rtcEngine().isFrontCamera)
        a.findViewById<View>(R.id.btn_speaker)!!.performClick()
        idle()
        println("speaker selected=" + a.findViewById<View>(R.id.btn_speaker)!!.isSelected)
        screen.pause().stop()
        assertTrue(app.rtcEngine().channelName != null)
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("finish_calling_activity")); idle()
        assertTrue(a.isFinishing)
        screen.destroy()

        val helper = CallNotificationHelper(app)
        val id = CallNotificationHelper.nextId()
        assertNotEquals(id, CallNotificationHelper.nextId())
        val n = helper.buildIncomingNotification(call, id)
        helper.show(id, n)
        val nm = shadowOf(app.getSystemService(android.app.NotificationManager::class.java))
        assertEquals(1, nm.allNotifications.size)
        println("acts " + n.actions.map { shadowOf(it.actionIntent).savedIntent.getIntExtra("call-action-type", -1) })
        CallNotificationHelper(app).cancel()
        assertEquals(0, nm.allNotifications.size)
        println("seen=" + CallNotificationHelper.shouldMarkMessagesSeen())

        val r = AudioRouteHelper(app); r.start(); r.startRinging(); r.reset()
        val am = app.getSystemService(AudioManager::class.java)
        println("bt " + BluetoothUtils.isBluetoothAvailable(am) + BluetoothUtils.isBluetoothActive(am))
        val req = AudioFocusHelper.requestFocus(am, {}, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN)
        AudioFocusHelper.abandonFocus(am, {}, req)
        val p = ProximitySensorHelper(app, object : ProximitySensorHelper.Listener {
            override fun onProximityRelease() {}
            override fun onProximityRestore() {}
        })
        p.enable(); p.start(); p.disable(); p.stop()
    }
}
