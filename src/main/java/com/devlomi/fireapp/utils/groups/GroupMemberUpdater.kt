package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.FireConstants
import k.c.e0.g_2
import k.c.f_2

internal class GroupMemberUpdater(private val groupId: String) : g_2<User, f_2> {
    override fun a(it: User) = j.a.b.f(FireConstants.groupsRef.child(groupId)
            .child("users")
            .child(UserObject.getCurrentUserPhone()), false)
}
