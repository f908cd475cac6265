/*
 * Builds an unsaved group User from the Triple. The info fields give its name, photo, thumbnail
 * and creator, the fetched users fill the group's member list, and the total member count is
 * paired alongside.
 */
package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.model.realms.Group
import com.devlomi.fireapp.model.realms.User
import com.google.firebase.database.DataSnapshot
import io.realm.RealmList
import io.reactivex.functions.Function

internal class GroupUserBuilder(private val groupId: String) : Function<Triple<List<User>, DataSnapshot, DataSnapshot>, Pair<User, Int>> {
    override fun apply(it: Triple<List<User>, DataSnapshot, DataSnapshot>) = buildGroupUser(it)

    private fun buildGroupUser(it: Triple<List<User>, DataSnapshot, DataSnapshot>): Pair<User, Int> {
        val (users, infoSnapshot, usersSnapshot) = it
        // Each field is null when its child is absent under info.
        val name = infoSnapshot.child("name").getValue(String::class.java)
        val photo = infoSnapshot.child("photo").getValue(String::class.java)
        val createdBy = infoSnapshot.child("createdBy").getValue(String::class.java)
        // This counts every child of users, not just the fetched ones; for example, ten members
        // with six fetched gives a count of 10 and a list of six.
        val numOfUsers = usersSnapshot.childrenCount.toInt()
        val groupUser = User().apply {
            userName = name
            this.photo = photo
            thumbImg = infoSnapshot.child("thumbImg").getValue(String::class.java)
            group = Group().apply {
                this.groupId = this@GroupUserBuilder.groupId
                this.createdBy = createdBy
                this.users = RealmList<User>().apply { addAll(users) }
            }
        }
        return groupUser to numOfUsers
    }
}
