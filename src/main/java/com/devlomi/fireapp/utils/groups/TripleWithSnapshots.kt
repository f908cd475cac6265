/*
 * Bundles a user list with the info and users snapshots captured at construction, producing the
 * Triple that GroupUserBuilder destructures in that order.
 */
package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.model.realms.User
import com.google.firebase.database.DataSnapshot
import io.reactivex.functions.Function

internal class TripleWithSnapshots(private val infoSnapshot: DataSnapshot, private val usersSnapshot: DataSnapshot) : Function<List<User>, Triple<List<User>, DataSnapshot, DataSnapshot>> {
    override fun apply(t: List<User>) = toTriple(t)

    private fun toTriple(it: List<User>) = Triple(it, infoSnapshot, usersSnapshot)
}
