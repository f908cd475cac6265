/*
 * Writes and watches call records in the Realtime Database. Both sides of a one-to-one call use
 * one node, the callee's. The caller writes it with saveOutgoingCall, and the callee reaches the
 * same node by passing incoming true. Each side ends the call by writing a server timestamp under
 * its own uid, through markCallEnded or markGroupCallEnded. It learns of the other side's end
 * through listenForEnd. Group calls follow the same pattern under the group's node.
 */
package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.extensions.setValueRx
import com.devlomi.fireapp.model.realms.Call
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import io.reactivex.Completable
import io.reactivex.Observable

//a one-to-one call lives at calls/<callee uid>/<callId>, a group call at groupCalls/<groupId>/<callId>;
//each side marks the end of the call under ended/<its uid>, the other side listens there
class CallManager {
    private val callsRef: DatabaseReference = FirebaseDatabase.getInstance().reference.child("calls")
    private val groupCallsRef: DatabaseReference = FirebaseDatabase.getInstance().reference.child("groupCalls")

    /**
     * Example: A calls B with call id c. A (incoming false, otherUid B) and B (incoming true, its
     * own uid) both resolve to calls/B/c.
     */
    private fun callRef(callId: String, otherUid: String, incoming: Boolean) =
            callsRef.child(if (incoming) FireManager.uid else otherUid).child(callId)

    private fun callMap(call: Call): Map<String, Any> = mapOf(
            "callId" to call.callId,
            "channel" to call.channel,
            "fromId" to FireManager.uid,
            "isVideo" to call.isVideo,
            "timestamp" to ServerValue.TIMESTAMP)

    fun saveOutgoingCall(call: Call, uid: String): Completable =
            callRef(call.callId, uid, false).setValueRx(callMap(call))

    fun saveOutgoingGroupCall(call: Call, groupId: String): Completable =
            groupCallsRef.child(groupId).child(call.callId).setValueRx(callMap(call))

    //each value of the other side's end mark (a snapshot that does not exist until it is marked)
    fun listenForEnd(callId: String, uid: String, incoming: Boolean): Observable<DataSnapshot> = Observable.create { emitter ->
        val ref = callRef(callId, uid, incoming).child("ended").child(uid)
        // Emits on every change, starting with the current value, which does not exist until the
        // other side ends the call. A read error ends the stream with that error.
        val listener = ref.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) = emitter.onNext(snapshot)

            override fun onCancelled(error: DatabaseError) = emitter.onError(error.toException())
        })
        // Disposing the subscription detaches the database listener, so reads stop with it.
        emitter.setCancellable { ref.removeEventListener(listener) }
    }

    fun markCallEnded(callId: String, uid: String, incoming: Boolean) {
        // The write is not awaited, so no result or error reaches the caller.
        callRef(callId, uid, incoming).child("ended").child(FireManager.uid).setValue(ServerValue.TIMESTAMP)
    }

    fun markGroupCallEnded(callId: String, groupId: String) {
        groupCallsRef.child(groupId).child(callId).child("ended").child(FireManager.uid).setValue(ServerValue.TIMESTAMP)
    }
}
