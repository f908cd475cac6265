package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.model.realms.User
import com.google.firebase.database.DataSnapshot
import k.c.e0.g_2

internal class PairWithUser(private val groupUser: User) : g_2<DataSnapshot, Pair<DataSnapshot, User>> {
    override fun a(t: DataSnapshot) = pairWithUser(t)

    private fun pairWithUser(it: DataSnapshot) = it to groupUser
}
