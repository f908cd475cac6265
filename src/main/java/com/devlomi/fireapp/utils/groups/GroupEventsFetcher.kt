/*
 * Loads the last ten entries stored under the group's id in the groups-events reference in a
 * single read. It pairs that snapshot with the incoming group user, giving the Pair that
 * GroupEventsParser consumes.
 */
package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.extensions.observeSingleValueEvent
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.FireConstants
import com.google.firebase.database.DataSnapshot
import io.reactivex.functions.Function
import io.reactivex.Observable

internal class GroupEventsFetcher(private val groupId: String) : Function<User, Observable<Pair<DataSnapshot, User>>> {
    override fun apply(t: User) = fetchGroupEvents(t)

    private fun fetchGroupEvents(groupUser: User) = FireConstants.groupsEventsRef.child(groupId)
            .limitToLast(10)
            .observeSingleValueEvent().toObservable()
            .map(PairWithUser(groupUser))
}
