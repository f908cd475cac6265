package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.model.realms.GroupEvent
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.RealmManager
import com.google.firebase.database.DataSnapshot
import k.c.e0.g_2
import k.c.q_2

internal class GroupMembersResolver(private val groupId: String, private val event: GroupEvent?) : g_2<DataSnapshot, q_2<List<User>>> {
    override fun a(t: DataSnapshot) = resolveMembers(t)

    private fun resolveMembers(dataSnapshot: DataSnapshot): q_2<List<User>> {
        val infoSnapshot = dataSnapshot.child("info")
        val usersSnapshot = dataSnapshot.child("users")
        val result = RealmManager.getInstance().syncGroup(groupId, infoSnapshot, usersSnapshot)
        if (result != null) {
            event?.let { event ->
                val tempEvent = if (event.contextStart == event.contextEnd)
                    GroupEvent(event.contextStart, 6, "null")
                else GroupEvent(event.contextStart, event.eventType, event.contextEnd)

                val groupUser = RealmManager.getInstance().getUser(groupId)
                        ?: return q_2.p()
                tempEvent.createGroupEvent(groupUser, tempEvent.eventId)
            }

            if (result.isNotEmpty()) return UsersFetcher.fetchUsers(result)
            RealmManager.getInstance().deleteGroup(groupId)
        }
        return q_2.p()
    }
}
