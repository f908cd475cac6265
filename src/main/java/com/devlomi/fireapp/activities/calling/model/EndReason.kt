/*
 * Why a call ended; endText maps each to closing text.
 */
package com.devlomi.fireapp.activities.calling.model

enum class EndReason {
    LOCAL_REJECTED, ERROR, REMOTE_HUNG_UP, NO_ANSWER, REMOTE_REJECTED, LOCAL_HUNG_UP
}
