/*
 * Fetches Users for at most six member keys of a group snapshot and emits them with its info and
 * users snapshots as a Triple.
 */
package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.model.realms.User
import com.google.firebase.database.DataSnapshot
import io.reactivex.functions.Function
import io.reactivex.Observable

internal object GroupSnapshotMapper : Function<DataSnapshot, Observable<Triple<List<User>, DataSnapshot, DataSnapshot>>> {
    override fun apply(t: DataSnapshot) = mapGroupSnapshot(t)

    private fun mapGroupSnapshot(dataSnapshot: DataSnapshot): Observable<Triple<List<User>, DataSnapshot, DataSnapshot>> {
        val infoSnapshot = dataSnapshot.child("info")
        val usersSnapshot = dataSnapshot.child("users")
        // For example, ten members fetch six users, while the full users snapshot still travels on
        // for counting.
        val users = usersSnapshot.children.take(6)
                .map(DataSnapshot::getKey)
                .toList()
        return UsersFetcher.fetchUsers(users).map(TripleWithSnapshots(infoSnapshot, usersSnapshot))
    }
}
