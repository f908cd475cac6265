package com.devlomi.fireapp.activities.calling.model

//what the RTC engine reports about a call, handed on by MyApp to the registered listeners
interface CallEventListener {
    //code 19: connection state changed, data = [state, reason]; code 6: remote audio muted, data = [uid, muted]
    fun onEvent(code: Int, data: Array<Any?>)

    /**
     * Each remote user is named by the uid it has in the channel.
     */
    fun onRemoteVideoHidden(uid: Int, elapsed: Int)

    fun onUserOffline(uid: Int, reason: Int)

    fun onFirstRemoteVideoFrame(channel: String, uid: Int, elapsed: Int)

    fun onUserJoined(uid: Int)
}
