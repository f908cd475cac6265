/*
 * Tests GroupManager against groups written on the Firebase database paths from FireConstants,
 * with Realm as the local store. server() writes the users, the group's info and members, and its
 * events, then idles so the writes settle. Fetching, joining and updating are then checked through
 * Realm, the subscribed messaging topics, and the pending GroupRecord rows that updateGroup
 * consumes.
 */
package com.devlomi.fireapp.utils.groups

import android.os.Looper.getMainLooper
import com.devlomi.fireapp.extensions.observeSingleValueEvent
import com.devlomi.fireapp.model.realms.GroupEvent
import com.devlomi.fireapp.model.realms.GroupRecord
import com.devlomi.fireapp.utils.FireConstants
import com.devlomi.fireapp.utils.RealmManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GroupManagerTest {
    private val realm get() = RealmManager.getInstance()

    private fun idle() = shadowOf(getMainLooper()).idle()

    // a group on the server: its first member is the admin; events as (contextStart, eventType, contextEnd)
    private fun server(g: String, members: List<String>, vararg events: Triple<String, Int, String>) {
        // Each member gets a user node with a uid and a name such as "ngc1", so user lookups can
        // find them.
        members.forEach { FireConstants.usersRef.child(it).setValue(mapOf("uid" to it, "userName" to "n$it")) }
        // The members map marks the first member true and every other member false.
        FireConstants.groupsRef.child(g).setValue(mapOf(
                "info" to mapOf("name" to "G$g", "photo" to "p", "thumbImg" to "t", "createdBy" to members[0],
                        "onlyAdminsCanPost" to false),
                "users" to members.associateWith { it == members[0] }))
        events.forEachIndexed { i, (start, type, end) ->
            FireConstants.groupsEventsRef.child(g).child("e$i").setValue(mapOf("contextStart" to start,
                    "eventType" to type, "contextEnd" to end, "eventId" to "$g-e$i"))
        }
        idle()
    }

    /**
     * Subscribes, idles so the database reads complete, and expects exactly one emitted value.
     */
    private fun create(g: String) = GroupManager.fetchAndCreateGroup(g).test().also { idle() }.assertValueCount(1)

    /**
     * Group events are stored as chat messages of type 9999. Their content is sorted so the check
     * does not depend on storage order.
     */
    private fun groupEvents(g: String) = realm.getSortedMessagesForChat(g).filter { it.type == 9999 }
            .map { it.content }.sorted()

    @Test
    fun fetchAndCreateGroupStoresGroupAndItsEventsOnce() {
        server("gc", (1..7).map { "gc$it" }, Triple("gc1", 1, "gc2"), Triple("gc3", 2, "gc3"))
        create("gc")
        // Creating twice must not duplicate anything: two server events give exactly two stored
        // events.
        create("gc")
        val group = realm.getUser("gc")
        assertEquals("Ggc", group.userName)
        assertEquals((1..6).map { "gc$it" }, group.group.users.map { it.uid }.sorted())
        assertTrue(realm.chatExists("gc"))
        assertTrue("gc" in FirebaseMessaging.getInstance().subscribedTopics)
        // an event with equal contexts is stored as type 6 without an end
        assertEquals(listOf("gc1:1:gc2", "gc3:6:null"), groupEvents("gc"))
    }

    @Test
    fun joinGroupWritesSignedInUserAsMember() {
        FirebaseAuth.getInstance().signIn("gjMe", "+100")
        server("gj", listOf("gj1"))
        GroupManager.joinGroup("gj").test().also { idle() }.assertComplete()
        assertNotNull(realm.getUser("gj"))
        // The join writes the signed-in uid under the group's users as false, the value server()
        // gives non-admins.
        FireConstants.groupsRef.child("gj/users/gjMe").observeSingleValueEvent().test().also { idle() }
                .assertValue { it.getValue() == false }
    }

    @Test
    fun updateGroupFetchesMissingMembersAndAddsThem() {
        server("gu", listOf("gu1"))
        create("gu")
        // A pending GroupRecord for the group, which a finished update is expected to delete.
        realm.saveObject(GroupRecord("gu", 1, null))
        // Rewrites the group on the server with gu2 added, so gu2 is a member missing locally.
        server("gu", listOf("gu1", "gu2"))
        GroupManager.updateGroup("gu", GroupEvent("gu1", 1, "gu2")).test().also { idle() }.assertComplete()
        assertEquals(listOf("gu1", "gu2"), realm.getUser("gu").group.users.map { it.uid }.sorted())
        assertEquals(listOf("gu1:1:gu2"), groupEvents("gu"))
        assertNull(realm.getGroup("gu"))
        //a new member the server holds no user for: nothing to add, the pending change is done all the same
        realm.saveObject(GroupRecord("gu", 1, null))
        // gu3 is listed as a member but has no user node, so there is no user to fetch.
        FireConstants.groupsRef.child("gu/users/gu3").setValue(false)
        GroupManager.updateGroup("gu", null).test().also { idle() }.assertComplete()
        assertNull(realm.getGroup("gu"))
    }

    @Test
    fun updateOfGroupNotHeldYieldsNothing() {
        server("gn", listOf("gn1"))
        realm.saveObject(GroupRecord("gn", 1, null))
        // The group was never created locally, so the update stores nothing and keeps the pending
        // record.
        GroupManager.updateGroup("gn", GroupEvent("gn1", 1, "gn1")).test().also { idle() }.assertComplete()
        assertNull(realm.getUser("gn"))
        assertTrue(groupEvents("gn").isEmpty())
        assertNotNull(realm.getGroup("gn"))
    }

    @Test
    fun updateLeavingNobodyMissingDeletesPendingRecord() {
        server("gd", listOf("gd1"))
        create("gd")
        realm.saveObject(GroupRecord("gd", 1, null))
        // With no members missing, the update only deletes the pending record. The member list
        // stays as created.
        GroupManager.updateGroup("gd", null).test().also { idle() }.assertComplete()
        assertNull(realm.getGroup("gd"))
        assertEquals(listOf("gd1"), realm.getUser("gd").group.users.map { it.uid })
    }
}
