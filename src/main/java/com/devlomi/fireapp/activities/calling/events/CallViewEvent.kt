/*
 * Updates from the calling service that CallingActivity handles on the main thread, one branch per
 * subclass in its exhaustive when.
 */
package com.devlomi.fireapp.activities.calling.events

import com.devlomi.fireapp.activities.calling.model.CallState
import com.devlomi.fireapp.activities.calling.model.EndReason

//what the calling service tells the calling screen to show (posted on EventBus)
sealed class CallViewEvent {
    data object ShowOngoingCall : CallViewEvent()
    /**
     * Whole seconds; 65 shows as 01:05.
     */
    data class Duration(val seconds: Long) : CallViewEvent()
    data class CallEnded(val reason: EndReason) : CallViewEvent()
    data class StateChanged(val state: CallState) : CallViewEvent()
    data object VideoEnabled : CallViewEvent()
    data object SpeakerOn : CallViewEvent()
    data object SpeakerOff : CallViewEvent()
    data object LocalVideoOn : CallViewEvent()
    data object LocalVideoOff : CallViewEvent()
    data class AudioMuteChanged(val muted: Boolean) : CallViewEvent()
    /**
     * state true hides the remote view and false shows it, only when uid is the one the view
     * shows.
     */
    data class RemoteMuteChanged(val uid: Int, val state: Boolean) : CallViewEvent()
    data class RemoteVideoMuted(val uid: Int) : CallViewEvent()
    data class UserLeft(val uid: Int) : CallViewEvent()
    /**
     * Clears the remote view whatever uid it shows.
     */
    data object NoRemoteVideo : CallViewEvent()
    data class RemoteFrameReady(val uid: Int) : CallViewEvent()
    data object Answered : CallViewEvent()
}
