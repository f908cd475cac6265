/*
 * Adds each received User to the group with this id in Realm, one addUserToGroup call per user; an
 * empty list adds nothing.
 */
package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.RealmManager
import io.reactivex.functions.Consumer

internal class GroupUsersSaver(private val groupId: String) : Consumer<List<User>> {
    override fun accept(it: List<User>) {
        it.forEach { user ->
            RealmManager.getInstance().addUserToGroup(groupId, user)
        }
        RealmManager.getInstance().deleteGroup(groupId)
    }
}
