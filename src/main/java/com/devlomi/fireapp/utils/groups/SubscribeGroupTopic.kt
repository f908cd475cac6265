package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.extensions.subscribeToTopicRx
import com.devlomi.fireapp.model.realms.User
import com.google.firebase.messaging.FirebaseMessaging
import k.c.e0.g_2
import k.c.q_2

internal class SubscribeGroupTopic(private val groupId: String) : g_2<User, q_2<User>> {
    override fun a(t: User) = subscribeTopic(t)

    private fun subscribeTopic(groupUser: User) = with(FirebaseMessaging.getInstance()) {
        subscribeToTopicRx(groupId).e(q_2.D(groupUser))
    }
}
