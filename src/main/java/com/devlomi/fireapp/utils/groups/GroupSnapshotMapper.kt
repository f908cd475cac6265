package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.model.realms.User
import com.google.firebase.database.DataSnapshot
import k.c.e0.g_2
import k.c.q_2

internal object GroupSnapshotMapper : g_2<DataSnapshot, q_2<Triple<List<User>, DataSnapshot, DataSnapshot>>> {
    override fun a(t: DataSnapshot) = mapGroupSnapshot(t)

    private fun mapGroupSnapshot(dataSnapshot: DataSnapshot): q_2<Triple<List<User>, DataSnapshot, DataSnapshot>> {
        val infoSnapshot = dataSnapshot.child("info")
        val usersSnapshot = dataSnapshot.child("users")
        val users = usersSnapshot.children.take(6)
                .map(DataSnapshot::f)
                .toList()
        return UsersFetcher.fetchUsers(users).E(TripleWithSnapshots(infoSnapshot, usersSnapshot))
    }
}
