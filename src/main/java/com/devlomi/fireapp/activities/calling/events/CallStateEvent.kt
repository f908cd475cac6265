package com.devlomi.fireapp.activities.calling.events

import com.devlomi.fireapp.model.realms.Call

//what the calling screen asks the calling service to do
sealed class CallStateEvent {
    data class StartCall(val call: Call, val incoming: Boolean) : CallStateEvent()
    object ToggleSpeaker : CallStateEvent()
    object ToggleVideo : CallStateEvent()
    object ToggleAudio : CallStateEvent()
    object SwitchCamera : CallStateEvent()
    object HangUp : CallStateEvent()
    object ShowRemoteVideo : CallStateEvent()
    object HideRemoteVideo : CallStateEvent()
    data class ProximityChanged(val enabled: Boolean) : CallStateEvent()
    object Redial : CallStateEvent()
    object Reject : CallStateEvent()
    object RouteAudio : CallStateEvent()
    object Refresh : CallStateEvent()
}
