package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.RealmManager
import k.c.e0.f_2

internal class GroupUsersSaver(private val groupId: String) : f_2<List<User>> {
    override fun f(it: List<User>) {
        it.forEach { user ->
            RealmManager.getInstance().addUserToGroup(groupId, user)
            RealmManager.getInstance().deleteGroup(groupId)
        }
    }
}
