/*
 * Syncs a group snapshot's info and users children into Realm, optionally records a local group
 * event, then fetches the member users. It emits nothing when the sync returns null, the group
 * user is missing, or the result is empty.
 */
package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.model.realms.GroupEvent
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.RealmManager
import com.google.firebase.database.DataSnapshot
import io.reactivex.functions.Function
import io.reactivex.Observable

internal class GroupMembersResolver(private val groupId: String, private val event: GroupEvent?) : Function<DataSnapshot, Observable<List<User>>> {
    override fun apply(t: DataSnapshot) = resolveMembers(t)

    private fun resolveMembers(dataSnapshot: DataSnapshot): Observable<List<User>> {
        val infoSnapshot = dataSnapshot.child("info")
        val usersSnapshot = dataSnapshot.child("users")
        val result = RealmManager.getInstance().syncGroup(groupId, infoSnapshot, usersSnapshot)
        if (result != null) {
            event?.let { event ->
                val tempEvent = if (event.contextStart == event.contextEnd)
                    GroupEvent(event.contextStart, 6, "null")
                else GroupEvent(event.contextStart, event.eventType, event.contextEnd)

                // Without a local group user, the event is not recorded and members are not
                // fetched.
                val groupUser = RealmManager.getInstance().getUser(groupId)
                        ?: return Observable.empty()
                tempEvent.createGroupEvent(groupUser, tempEvent.eventId)
            }

            if (result.isNotEmpty()) return UsersFetcher.fetchUsers(result)
            // The event is recorded before this check, so an empty result still stores it and then
            // deletes the local group.
            RealmManager.getInstance().deleteGroup(groupId)
        }
        return Observable.empty()
    }
}
