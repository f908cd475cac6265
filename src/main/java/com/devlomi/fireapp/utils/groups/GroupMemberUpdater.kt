/*
 * Maps each incoming User to a Completable that writes false at the current user's uid entry under
 * this group's users node.
 */
package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.extensions.setValueRx
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.FireConstants
import io.reactivex.functions.Function
import io.reactivex.Completable

internal class GroupMemberUpdater(private val groupId: String) : Function<User, Completable> {
    override fun apply(it: User) = FireConstants.groupsRef.child(groupId)
            .child("users")
            .child(FireManager.uid).setValueRx(false)
}
