package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.model.realms.Group
import com.devlomi.fireapp.model.realms.User
import com.google.firebase.database.DataSnapshot
import io.realm.RealmList
import k.c.e0.g_2

internal class GroupUserBuilder(private val groupId: String) : g_2<Triple<List<User>, DataSnapshot, DataSnapshot>, Pair<User, Int>> {
    override fun a(it: Triple<List<User>, DataSnapshot, DataSnapshot>) = buildGroupUser(it)

    private fun buildGroupUser(it: Triple<List<User>, DataSnapshot, DataSnapshot>): Pair<User, Int> {
        val (users, infoSnapshot, usersSnapshot) = it
        val name = infoSnapshot.child("name").getValue(String::class.java)
        val photo = infoSnapshot.child("photo").getValue(String::class.java)
        val createdBy = infoSnapshot.child("createdBy").getValue(String::class.java)
        val numOfUsers = usersSnapshot.childrenCount.toInt()
        val groupUser = User().apply {
            userName = name
            this.photo = photo
            group = Group().apply {
                this.groupId = this@GroupUserBuilder.groupId
                this.createdBy = createdBy
                this.users = RealmList<User>().apply { addAll(users) }
            }
        }
        return groupUser to numOfUsers
    }
}
