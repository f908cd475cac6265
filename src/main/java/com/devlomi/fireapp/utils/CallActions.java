package com.devlomi.fireapp.utils;

//what the calling service is started to do with a call (the "call-action-type" extra)
public class CallActions {
    /**
     * values must differ: CallNotificationHelper also uses them as the intent action
     */
    public static final int ANSWER = 1;
    public static final int REJECT = 2;
}
