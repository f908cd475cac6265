/*
 * Subscribes to the messaging topic named by the group id and emits the incoming group user once
 * that Completable finishes. On error nothing is emitted and the error propagates.
 */
package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.extensions.subscribeToTopicRx
import com.devlomi.fireapp.model.realms.User
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.functions.Function
import io.reactivex.Observable

internal class SubscribeGroupTopic(private val groupId: String) : Function<User, Observable<User>> {
    override fun apply(t: User) = subscribeTopic(t)

    private fun subscribeTopic(groupUser: User) = with(FirebaseMessaging.getInstance()) {
        subscribeToTopicRx(groupId).andThen(Observable.just(groupUser))
    }
}
