package com.devlomi.fireapp.utils;

import android.content.Context;

import com.devlomi.fireapp.utils.groups.CallManager;

//tells the other side of a call that this side ended or rejected it, through the server
public class CallSignaler {

    public static void sendEnded(Context context, String callId, String uid, boolean isIncoming) {
        new CallManager().markCallEnded(callId, uid, isIncoming);
    }

    /**
     * rejecting a group call writes the same end mark under this user as ending it
     */
    public static void sendRejected(Context context, String callId, String groupId) {
        new CallManager().markGroupCallEnded(callId, groupId);
    }
}
