/*
 * Requests from the calling screen to the service, handed to the binder's handleStateEvent; the
 * objects carry no data, the two classes carry the call and a flag.
 */
package com.devlomi.fireapp.activities.calling.events

import com.devlomi.fireapp.model.realms.Call

//what the calling screen asks the calling service to do
sealed class CallStateEvent {
    /**
     * incoming is true when sent from the answer button, false for the queued outgoing start.
     */
    data class StartCall(val call: Call, val incoming: Boolean) : CallStateEvent()
    data object ToggleSpeaker : CallStateEvent()
    data object ToggleVideo : CallStateEvent()
    data object ToggleAudio : CallStateEvent()
    data object SwitchCamera : CallStateEvent()
    data object HangUp : CallStateEvent()
    data object ShowRemoteVideo : CallStateEvent()
    data object HideRemoteVideo : CallStateEvent()
    data class ProximityChanged(val enabled: Boolean) : CallStateEvent()
    data object Redial : CallStateEvent()
    data object Reject : CallStateEvent()
    data object RouteAudio : CallStateEvent()
    data object Refresh : CallStateEvent()
}
