/*
 * Connection stages a StateChanged reports; stateText gives NONE no text.
 */
package com.devlomi.fireapp.activities.calling.model

enum class CallState {
    NONE, INITIATING, CONNECTING, CONNECTED, RECONNECTING, FAILED, ANSWERED
}
