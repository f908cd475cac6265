package com.devlomi.fireapp.activities.calling.model

//the kind of a call in the call log, the value Call.type stores: a call is NONE until marked missed
enum class CallType(val value: Int) {
    NONE(0), MISSED(2);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): CallType = entries.first { it.value == value }
    }
}
