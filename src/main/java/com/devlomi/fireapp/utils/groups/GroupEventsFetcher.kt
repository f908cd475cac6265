package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.FireConstants
import com.google.firebase.database.DataSnapshot
import k.c.e0.g_2
import k.c.q_2

internal class GroupEventsFetcher(private val groupId: String) : g_2<User, q_2<Pair<DataSnapshot, User>>> {
    override fun a(t: User) = fetchGroupEvents(t)

    private fun fetchGroupEvents(groupUser: User) = j.a.b.c(FireConstants.groupsEventsRef.child(groupId)
            .limitToLast(10))
            .s()
            .E(PairWithUser(groupUser))
}
