/*
 * Turns a group-events snapshot into local group events for the paired group user, then passes
 * that same user on unchanged.
 */
package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.model.realms.User
import com.google.firebase.database.DataSnapshot
import io.reactivex.functions.Function

internal object GroupEventsParser : Function<Pair<DataSnapshot, User>, User> {
    override fun apply(t: Pair<DataSnapshot, User>) = parseEvents(t)

    private fun parseEvents(it: Pair<DataSnapshot, User>): User {
        val (eventsSnapshot, groupUser) = it
        // A missing node records nothing and still returns the user, so the stream continues.
        if (eventsSnapshot.exists()) {
            for (eventSnapshot in eventsSnapshot.children) {
                val event = eventSnapshot.getValue(GroupEventType())
                // Children whose value is null are skipped.
                if (event != null) {
                    // same start and end context: stored as event type 6 without an end context
                    if (event.contextStart == event.contextEnd) {
                        event.eventType = 6
                        event.contextEnd = "null"
                    }
                    // The rewrite above runs first, so the recorded event carries the adjusted
                    // type and end context.
                    event.createGroupEvent(groupUser, event.eventId)
                }
            }
        }
        return groupUser
    }
}
