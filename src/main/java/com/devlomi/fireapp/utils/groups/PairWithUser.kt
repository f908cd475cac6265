/*
 * Pairs each snapshot with the fixed group user, so GroupEventsParser receives both the events and
 * their owner.
 */
package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.model.realms.User
import com.google.firebase.database.DataSnapshot
import io.reactivex.functions.Function

internal class PairWithUser(private val groupUser: User) : Function<DataSnapshot, Pair<DataSnapshot, User>> {
    override fun apply(t: DataSnapshot) = pairWithUser(t)

    private fun pairWithUser(it: DataSnapshot) = it to groupUser
}
