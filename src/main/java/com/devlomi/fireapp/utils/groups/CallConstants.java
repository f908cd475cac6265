/*
 * Hands out the signed-in user's uid, as FireManager reads it.
 */
package com.devlomi.fireapp.utils.groups;

public class CallConstants {

    public static String getCurrentUserId() {
        return FireManager.getUid();
    }
}
