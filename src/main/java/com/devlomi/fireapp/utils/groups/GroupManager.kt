/*
 * Fetches a group from the database and stores it locally as a group user. fetchAndCreateGroup
 * reads the group once, builds and saves the group user, then passes it through the topic,
 * event-fetching and parsing steps in that order. joinGroup runs that same chain and then a member
 * update. updateGroup reads the group again and saves the resolved members without building a
 * group user.
 */
package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.extensions.observeSingleValueEvent
import com.devlomi.fireapp.model.realms.GroupEvent
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.FireConstants
import com.devlomi.fireapp.utils.RealmManager
import io.reactivex.Completable
import io.reactivex.Observable

object GroupManager {

    fun fetchAndCreateGroup(groupId: String): Observable<User> = groupSnapshot(groupId)
            .flatMap(GroupSnapshotMapper)
            .map(GroupUserBuilder(groupId))
            .map { (groupUser, _) -> saveGroup(groupId, groupUser) }
            .flatMap(SubscribeGroupTopic(groupId))
            .flatMap(GroupEventsFetcher(groupId))
            .map(GroupEventsParser)

    fun joinGroup(groupId: String): Completable = fetchAndCreateGroup(groupId)
            .flatMapCompletable(GroupMemberUpdater(groupId))

    fun updateGroup(groupId: String, event: GroupEvent?): Completable = groupSnapshot(groupId)
            .flatMap(GroupMembersResolver(groupId, event))
            .doOnNext(GroupUsersSaver(groupId))
            .ignoreElements()

    /**
     * A single read of the group node, so later changes to the group are not pushed through this
     * stream.
     */
    private fun groupSnapshot(groupId: String) = FireConstants.groupsRef.child(groupId)
            .observeSingleValueEvent().toObservable()

    //the group user is keyed by the group's id, its chat too
    private fun saveGroup(groupId: String, groupUser: User): User {
        // Set before saving because uid is the primary key of the stored row. group must be
        // non-null here, or the next line throws.
        groupUser.uid = groupId
        groupUser.group.isActive = true
        RealmManager.getInstance().saveObject(groupUser)
        RealmManager.getInstance().saveChatForUser(groupUser)
        return groupUser
    }
}
