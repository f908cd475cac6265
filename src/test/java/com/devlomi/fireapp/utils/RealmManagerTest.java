package com.devlomi.fireapp.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.ids.core.events.GroupEvent;
import com.devlomi.fireapp.model.realms.*;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.*;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.*;
import java.util.stream.Collectors;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;

@RunWith(RobolectricTestRunner.class)
public class RealmManagerTest {
    /**
     * Each test uses its own ids, so no test depends on rows another one stored.
     */
    private final RealmManager rm = RealmManager.getInstance();
    private final List<GroupEvent> events = new ArrayList<>();

    @Subscribe
    public void onGroupEvent(GroupEvent event) {
        events.add(event);
    }

    private static User user(String uid, String name, String phone, boolean stored) {
        User u = new User();
        u.setUid(uid);
        u.setUserName(name);
        u.setPhone(phone);
        u.setStoredInContacts(stored);
        RealmManager.getInstance().saveObject(u);
        // Returns what getUser reads back from the store.
        return RealmManager.getInstance().getUser(uid);
    }

    /**
     * A group is stored as a User whose uid is the group id and which carries the Group.
     */
    private static User group(String id, String name, boolean active, User... members) {
        Group g = new Group();
        g.setGroupId(id);
        g.setActive(active);
        g.getUsers().addAll(Arrays.asList(members));
        User u = new User();
        u.setUid(id);
        u.setGroup(g);
        u.setUserName(name);
        u.setThumbImg("t");
        RealmManager.getInstance().saveObject(u);
        return u;
    }

    private static Message msg(String id, String chat, int type, String content, String ts) {
        Message m = new Message();
        m.setMessageId(id);
        m.setChatId(chat);
        m.setType(type);
        m.setContent(content);
        m.setTimestamp(ts);
        return m;
    }

    //fields the app writes but never reads back are checked through a query on the store
    private static <E extends RealmObject> RealmQuery<E> where(Class<E> model) {
        return Realm.getDefaultInstance().where(model);
    }

    //a field that only code outside this part of the app sets or reads
    private static Field field(Class<?> model, String name) throws Exception {
        Field field = model.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static String tempFile() throws Exception {
        return File.createTempFile("rmf", ".f").getPath();
    }

    private static List<String> uids(List<User> users) {
        return users.stream().map(User::getUid).collect(Collectors.toList());
    }

    @Test
    public void chatMessagesUnreadSearchStarAndDelete() {
        User u = user("rmc1", "Ann", "+1", true);
        rm.saveMessageWithUser(msg("rmm1", "rmc1", 1, "Hello world", "100"), u);
        rm.saveMessageWithUser(msg("rmm2", "rmc1", 3, "hello again", "200"), u);
        rm.saveMessageWithUser(msg("rmm3", "rmc1", 2, "hello pic", "300"), u);
        assertEquals("rmm3", rm.getChat("rmc1").getLastMessage().getMessageId());
        // Search ignores case, is oldest first, and leaves out rmm3, which has type 2.
        assertEquals(Arrays.asList("rmm1", "rmm2"), rm.searchMessages("rmc1", "HELLO").stream()
                .map(Message::getMessageId).collect(Collectors.toList()));

        // Taken first so the checks hold whatever other chats contribute.
        long total = rm.getTotalUnreadCount(), muted = rm.getMutedUnreadCount();
        // Two messages added: unread becomes 2 and the first unread is rmm2.
        rm.addMessageToChat("rmm2", "rmc1");
        rm.addMessageToChat("rmm3", "rmc1");
        Chat chat = rm.getChat("rmc1");
        assertEquals(2, chat.getUnReadCount());
        assertEquals("rmm2", chat.getFirstUnreadMessageId());
        assertEquals(total + 2, rm.getTotalUnreadCount());
        // Muting takes the chat's 2 unread out of the total, and the muted count rises by 1.
        rm.setChatMuted("rmc1", true);
        assertEquals(total, rm.getTotalUnreadCount());
        assertEquals(muted + 1, rm.getMutedUnreadCount());
        assertTrue(rm.hasMutedUnread());
        rm.clearChatMessages("rmc1");
        assertEquals(0, chat.getUnReadCount());
        assertTrue(chat.getUnReadMessages().isEmpty());

        rm.markMessageStarred("rmm1");
        rm.setMessageStatus("rmm1", 3);
        // This writes downloadUploadState; messageStatus stays 1.
        rm.setMessagesStatus("rmm2", 2);
        assertTrue(rm.getMessageById("rmm1").isStarred());
        assertEquals(1, where(Message.class).equalTo("messageId", "rmm1").equalTo("messageStatus", 3).count());
        assertEquals(1, where(Message.class).equalTo("messageId", "rmm2").equalTo("downloadUploadState", 2).equalTo("messageStatus", 1).count());

        //deleting the last message points the chat to the one before it
        rm.deleteMessage("rmc1", "rmm3", false);
        assertFalse(rm.messageExists("rmm3"));
        assertEquals("rmm2", chat.getLastMessage().getMessageId());
        // The chat's last timestamp falls back to the previous message's "200".
        assertEquals(1, where(Chat.class).equalTo("chatId", "rmc1").equalTo("lastMessageTimestamp", "200").count());
        assertEquals(2, rm.getSortedMessagesForChat("rmc1").size());
        // Deleting the chat takes its messages with it.
        rm.deleteChat("rmc1");
        assertNull(rm.getChat("rmc1"));
        assertTrue(rm.getSortedMessagesForChat("rmc1").isEmpty());
    }

    @Test
    public void mediaOfAMessageAndItsFile() throws Exception {
        User u = user("rmc2", "Bo", "+2", true);
        Message m = msg("rmm4", "rmc2", 2, "", "1");
        String file = tempFile();
        m.setLocalPath(file);
        rm.saveMessageWithUser(m, u);
        rm.addMessageToChat("rmm4", "rmc2");
        // Deletes the file, clears the path, sets the type to 30 and zeroes the chat's unread
        // count.
        rm.deleteMediaFromChat("rmm4");
        assertFalse(new File(file).exists());
        assertNull(m.getLocalPath());
        assertEquals(30, m.getType());
        assertEquals(0, rm.getChat("rmc2").getUnReadCount());
        //media deleted before its message arrived is remembered, until the message's media goes
        rm.deleteMediaFromChat("rmm-later");
        assertNotNull(rm.getMediaFile("rmm-later"));
        rm.saveMessageWithUser(msg("rmm-later", "rmc2", 2, "", "3"), u);
        rm.deleteMediaFromChat("rmm-later");
        assertNull(rm.getMediaFile("rmm-later"));

        //copies of a broadcast message share one file: it goes with the last copy
        String path = tempFile();
        // The same message id is stored in two chats, both pointing at one file.
        for (String chat : new String[]{"rmc2", "rmc3"}) {
            Message copy = msg("rmm5", chat, 2, "", "2");
            copy.setLocalPath(path);
            rm.saveObject(copy);
        }
        rm.deleteMessage("rmc2", "rmm5", true);
        assertTrue(new File(path).exists());
        rm.deleteMessage("rmc3", "rmm5", true);
        assertFalse(new File(path).exists());
    }

    @Test
    public void starredMessagesMatchEachOrBlock() throws Exception {
        // Of these {type, direction} pairs, (2,1), (4,2), (5,1) and (6,2) are listed; (4,1), (6,1)
        // and (1,2) are not. Timestamps fall as i rises, so the expected list is oldest first.
        int[][] typeDirection = {{2, 1}, {4, 2}, {4, 1}, {5, 1}, {6, 2}, {6, 1}, {1, 2}};
        for (int i = 0; i < typeDirection.length; i++) {
            Message m = msg("rms" + i, "rmc4", typeDirection[i][0], "", String.valueOf(20 - i));
            field(Message.class, "direction").set(m, typeDirection[i][1]);
            rm.saveObject(m);
        }
        // A matching message in another chat is not listed.
        rm.saveObject(msg("rms9", "rmc5", 2, "", "11"));
        assertEquals(Arrays.asList("rms4", "rms3", "rms1", "rms0"), rm.getStarredMessages("rmc4").stream()
                .map(Message::getMessageId).collect(Collectors.toList()));
    }

    private static Status status(String id, String userId, long timestamp) {
        Status s = new Status();
        s.setStatusId(id);
        s.setUserId(userId);
        s.setTimestamp(timestamp);
        return s;
    }

    @Test
    public void userStatusesListedWithinADayExceptMine() {
        FirebaseAuth.getInstance().signIn("rmme1", "+10");
        long now = System.currentTimeMillis();
        user("rmf1", "Friend Zq", "+11", true);
        user("rmf2", "Old Zq", "+12", true);
        rm.addStatusToUserStatuses("rmf1", status("rmst1", "rmf1", now - 1000));
        // 25 hours old, outside the one-day window. rmme1's own status is never listed.
        rm.addStatusToUserStatuses("rmf2", status("rmst2", "rmf2", now - 25 * 3600 * 1000L));
        rm.addStatusToUserStatuses("rmme1", status("rmst3", "rmme1", now - 1000));
        List<UserStatuses> listed = rm.getUserStatuses();
        assertTrue(listed.contains(rm.getUserStatusesById("rmf1")));
        assertFalse(listed.contains(rm.getUserStatusesById("rmf2")) || listed.contains(rm.getUserStatusesById("rmme1")));
        // Status search ignores case.
        assertEquals(1, rm.searchUserStatuses("friend zq").size());

        rm.markStatusesSeen("rmf1");
        assertEquals(1, where(UserStatuses.class).equalTo("userId", "rmf1").equalTo("areAllSeen", true).count());
        // A new status clears areAllSeen and moves lastStatusTimestamp to its time.
        rm.addStatusToUserStatuses("rmf1", status("rmst4", "rmf1", now));
        assertEquals(1, where(UserStatuses.class).equalTo("userId", "rmf1").equalTo("areAllSeen", false).between("lastStatusTimestamp", now, now).count());
        assertEquals(2, rm.getUserStatusesById("rmf1").getStatuses().size());
    }

    @Test
    public void statusSeenBySeenCountAndDelete() throws Exception {
        FirebaseAuth.getInstance().signIn("rmme2", "+20");
        user("rmf3", "Cy", "+21", true);
        Status s = status("rmst5", "rmf3", System.currentTimeMillis());
        s.setLocalPath(tempFile());
        rm.addStatusToUserStatuses("rmf3", s);
        rm.markStatusSeen("rmst5");
        rm.setStatusSeenCount("rmst5", 7);
        rm.setStatusSeenCountSent("rmst5");
        assertEquals(1, where(Status.class).equalTo("statusId", "rmst5").equalTo("seen", true).equalTo("seenCountSent", true).equalTo("seenCount", 7).count());

        List<SeenBy> seenBy = new ArrayList<>();
        // Seven viewers with values 1 to 7.
        for (int i = 1; i <= 7; i++) seenBy.add(new SeenBy(user("rmv" + i, "v", "+3" + i, false), i));
        rm.addSeenByUsers("rmst5", seenBy);
        // A viewer already present is not added again, even with a new value.
        rm.addSeenByUsers("rmst5", Collections.singletonList(new SeenBy(rm.getUser("rmv1"), 99)));
        assertEquals(seenBy, s.getSeenBy());
        // Sorting puts the highest value, 7, first.
        assertSame(seenBy.get(6), rm.getSortedSeenBy(s.getSeenBy()).get(0));
        //the latest six, oldest first
        assertEquals(seenBy.subList(1, 7), rm.getLatestSeenBy(s.getSeenBy()));

        //another user's status takes its downloaded file with it
        rm.deleteStatus("rmf3", "rmst5");
        assertNull(rm.getStatus("rmst5"));
        assertFalse(new File(s.getLocalPath()).exists());
        assertNull(rm.getUserStatusesById("rmf3"));
    }

    @Test
    public void contactSearchAndRegisteredUsers() {
        FirebaseAuth.getInstance().signIn("rmself", "+1999000");
        user("rmself", "zq7 Self", "+1999000", true);
        user("rmA", "zq7 Alpha", "+1999111", true);
        user("rmB", "zq7 Beta", "+1999222", false);
        group("rmGa", "zq7 Team", true);
        group("rmGo", "zq7 Old", false);

        List<String> byName = uids(rm.searchContacts("zq7", false));
        assertTrue(byName.contains("rmA") && !byName.contains("rmB"));
        // A phone prefix matches rmA only: rmB is not a stored contact and rmself is the signed-in
        // user.
        assertEquals(Arrays.asList("rmA"), uids(rm.searchContacts("+1999", false)));
        // With true, the search also takes non-contacts and active groups, but not inactive ones.
        List<String> forward = uids(rm.searchContacts("ZQ7", true));
        assertTrue(forward.containsAll(Arrays.asList("rmA", "rmB", "rmGa")));
        assertFalse(forward.contains("rmGo"));

        // Only stored contacts, excluding the signed-in user and groups.
        List<String> registered = uids(rm.getRegisteredUsers());
        assertTrue(registered.contains("rmA"));
        assertFalse(registered.contains("rmB") || registered.contains("rmself") || registered.contains("rmGa"));
        // Includes non-contacts and active groups, but not inactive groups or the signed-in user.
        List<String> contacts = uids(rm.getRegisteredContacts());
        assertTrue(contacts.containsAll(Arrays.asList("rmA", "rmB", "rmGa")));
        assertFalse(contacts.contains("rmGo") || contacts.contains("rmself"));
    }

    @Test
    public void userPhotoInfoNameStatusBlockAndDelete() throws Exception {
        User u = user("rmu1", "Old", "+41", false);
        String previous = tempFile();
        // The previous photo file is deleted.
        rm.updateUserPhoto("rmu1", "http://p", "/local/p", previous);
        assertFalse(new File(previous).exists());
        User fresh = new User();
        fresh.setStatus("busy");
        fresh.setThumbImg("thumb");
        fresh.setAppVer("2");
        // Status, thumb and app version come from fresh; the name and contact flag come from the
        // arguments.
        rm.updateUserInfo(fresh, u, "New", true);
        rm.setUserBlocked(u, true);
        rm.setUserImageFetchTime("rmu1", 5);
        User stored = rm.getUserByPhone("+41");
        assertEquals(Arrays.asList("http://p", "busy", "thumb", "2", "New"), Arrays.asList(stored.getPhoto(),
                stored.getStatus(), stored.getThumbImg(), stored.getAppVer(), stored.getUserName()));
        assertTrue(stored.isStoredInContacts());
        assertEquals(1, where(User.class).equalTo("uid", "rmu1").equalTo("userLocalPhoto", "/local/p").equalTo("blocked", true)
                .between("lastTimeFetchedImage", 5, 5).count());

        //a broadcast goes with its user, chat and messages
        User b = user("rmbc1", "List", null, false);
        Broadcast broadcast = new Broadcast();
        field(Broadcast.class, "broadcastId").set(broadcast, "rmbc1");
        rm.saveObject(broadcast);
        rm.addBroadcastRecipient("rmbc1", u);
        assertEquals(1, broadcast.getUsers().size());
        rm.removeBroadcastRecipient("rmbc1", "rmu1");
        assertTrue(broadcast.getUsers().isEmpty());
        rm.saveMessageWithUser(msg("rmm6", "rmbc1", 1, "x", "1"), b);
        // Deleting a broadcast's user also removes its chat and messages, but not its recipients'
        // users.
        rm.deleteUser("rmbc1");
        assertNull(rm.getUser("rmbc1"));
        assertNull(rm.getChat("rmbc1"));
        assertFalse(rm.messageExists("rmm6"));
        assertNotNull(rm.getUser("rmu1"));
        rm.deleteUser("rmu1");
        assertNull(rm.getUser("rmu1"));
    }

    @Test
    public void groupAdminsMembersNameImageAndRecords() {
        FirebaseAuth.getInstance().signIn("rmgme", "+50");
        User me = user("rmgme", "Me", "+50", false), a = user("rmga", "A", "+51", false);
        User g = group("rmg1", "rmg1", true, me, a);
        rm.setGroupAdmin("rmg1", "rmga", true);
        rm.setGroupAdmin("rmg1", "rmgme", true);
        // Granting and then revoking the signed-in user's admin leaves only rmga.
        rm.setGroupAdmin("rmg1", "rmgme", false);
        assertEquals(Arrays.asList("rmga"), g.getGroup().getAdmins());
        // Removing a member also drops it from the admins.
        rm.removeUserFromGroup("rmg1", "rmga");
        assertTrue(g.getGroup().getAdmins().isEmpty());
        rm.addUserToGroup("rmg1", a);
        // A second add of the same user keeps one entry; members stay in insertion order.
        rm.addUserToGroup("rmg1", a);
        rm.addUsersToGroup("rmg1", new ArrayList<>(Arrays.asList(user("rmgb", "B", "+52", false))));
        assertEquals(Arrays.asList("rmgme", "rmga", "rmgb"), uids(g.getGroup().getUsers()));
        rm.updateGroupName("rmg1", "Renamed");
        rm.setGroupImageUrl("rmg1", "img");
        assertEquals("Renamed", g.getUserName());
        assertEquals(1, where(Group.class).equalTo("groupId", "rmg1").equalTo("imageUrl", "img").count());
        // Only the signed-in user is removed, and the group is marked inactive.
        rm.clearGroupMembers("rmg1");
        assertFalse(g.getGroup().isActive());
        assertEquals(Arrays.asList("rmga", "rmgb"), uids(g.getGroup().getUsers()));
        rm.setGroupActive("rmg1", true);
        assertTrue(g.getGroup().isActive());

        // The group record is separate from the group user; deleteGroup removes the record.
        rm.saveObject(new GroupRecord("rmg1", 2, null));
        assertNotNull(rm.getGroup("rmg1"));
        assertTrue(rm.getAllGroups().stream().anyMatch(r -> "rmg1".equals(r.getGroupId())));
        rm.deleteGroup("rmg1");
        assertNull(rm.getGroup("rmg1"));
    }

    private static DataSnapshot snapshot(String path, Object value) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child(path);
        ref.setValue(value);
        DataSnapshot[] result = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener only fires once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    private List<String> sync(String members, Map<String, Object> users) {
        Map<String, Object> info = new HashMap<>();
        info.put("name", "Synced");
        info.put("thumbImg", "t2");
        info.put("onlyAdminsCanPost", true);
        // Each call writes under its own path suffix, so one sync never reads an earlier one's
        // data.
        return rm.syncGroup("rmg2", snapshot("rmtest/info" + members, info), snapshot("rmtest/users" + members, users));
    }

    @Test
    public void syncGroupAddsRemovesAndReadmitsMembers() {
        FirebaseAuth.getInstance().signIn("rmsme", "+60");
        User me = user("rmsme", "Me", "+60", false), a = user("rmsa", "A", "+61", false);
        user("rmsb", "B", "+62", false);
        User g = group("rmg2", "Team", true, me, a);
        // Cleared so the check below shows the sync set the thumb.
        rm.setUserThumbImg("rmg2", null);
        EventBus.getDefault().register(this);
        try {
            // True marks an admin. rmsx has no local user and comes back in the result; rmsa is
            // absent, so it is removed.
            Map<String, Object> users = new HashMap<>();
            users.put("rmsme", false);
            users.put("rmsb", true);
            users.put("rmsx", false);
            assertEquals(Arrays.asList("rmsx"), sync("1", users));
            assertEquals(Arrays.asList("rmsme", "rmsb"), uids(g.getGroup().getUsers()));
            assertTrue(g.getGroup().getAdmins().contains("rmsb"));
            assertTrue(g.getGroup().isOnlyAdminsCanPost());
            assertEquals(Arrays.asList("Synced", "t2"), Arrays.asList(g.getUserName(), g.getThumbImg()));
            // No GroupEvent while the signed-in user stays a member.
            assertTrue(events.isEmpty());

            // Dropping the signed-in user deactivates the group; adding it back reactivates it.
            // Each change posts one event.
            users.remove("rmsme");
            sync("2", users);
            assertFalse(g.getGroup().isActive());
            users.put("rmsme", false);
            sync("3", users);
            assertTrue(g.getGroup().isActive());
            assertEquals(Arrays.asList("rmg2:false", "rmg2:true"), events.stream()
                    .map(e -> e.getGroupId() + ":" + e.isActive()).collect(Collectors.toList()));
            // False takes rmsb out of the admins.
            users.put("rmsb", false);
            sync("4", users);
            assertFalse(g.getGroup().getAdmins().contains("rmsb"));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // An unknown group with no snapshots gives null.
        assertNull(rm.syncGroup("rmnogroup", null, null));
    }

    @Test
    public void callLogSearchStateMissedAndDelete() {
        for (int i = 1; i <= 2; i++) {
            Call call = new Call();
            call.setCallId("rmcall" + i);
            call.setUser(user("rmcu" + i, "zq9 Caller" + i, "+7" + i, false));
            // Timestamps above the current time in ms, so these two come first in getCalls, newest
            // first.
            call.setTimestamp(4_000_000_000_000L + i);
            rm.saveObject(call);
        }
        assertEquals(Arrays.asList("rmcall2", "rmcall1"), rm.getCalls().subList(0, 2).stream()
                .map(Call::getCallId).collect(Collectors.toList()));
        assertEquals(2, rm.searchCallsByUser("ZQ9 CALL").size());
        rm.setCallState("rmcall1", 42);
        // Sets the call's type to 2.
        rm.setCallMissed("rmcall1");
        // The user id comes first, then the call id.
        rm.setCallUser("rmcu2", "rmcall1");
        Call call = rm.getCall("rmcall1");
        assertEquals(42, call.getState());
        assertEquals(2, call.getType());
        assertEquals("rmcu2", call.getUser().getUid());
        rm.deleteCall(call);
        assertNull(rm.getCall("rmcall1"));
    }

    @Test
    public void jobsIdsAndQueuedItems() throws Exception {
        MediaJob job = new MediaJob("rmj1", true);
        rm.saveMediaJob(job);
        // The next id follows the job just saved.
        assertEquals(job.getJobId() + 1, rm.nextJobId());
        assertEquals(job.getJobId(), rm.getMediaJobId("rmj1", true));
        // Lookup is by id and flag; the other flag gives -1, and a deleted job gives "".
        assertEquals(-1, rm.getMediaJobId("rmj1", false));
        assertEquals("rmj1", rm.getMediaIdByJob(job.getJobId(), true));
        rm.deleteMediaJob("rmj1", true);
        assertEquals("", rm.getMediaIdByJob(job.getJobId(), true));

        // saveChatForUser gives the new chat this notification id.
        int notificationId = rm.nextNotificationId();
        rm.saveChatForUser(user("rmc6", "N", "+8", false));
        assertEquals(1, where(Chat.class).equalTo("chatId", "rmc6").equalTo("notificationId", notificationId).count());

        OutgoingItem outgoing = new OutgoingItem();
        field(OutgoingItem.class, "messageId").set(outgoing, "rmo1");
        rm.saveObject(outgoing);
        assertTrue(rm.getAllOutgoingItems().contains(outgoing));
        rm.deleteOutgoingItems("rmo1");
        assertFalse(rm.getAllOutgoingItems().contains(outgoing));
        rm.saveAnnouncement("hi", "rmg9", true);
        PendingItem item = where(PendingItem.class).equalTo("groupId", "rmg9").equalTo("content", "hi").equalTo("isCreated", true).findFirst();
        rm.deletePendingItems((String) field(PendingItem.class, "messageId").get(item));
        assertFalse(rm.getAllPendingItems().contains(item));
    }

    /**
     * Unknown ids make these calls return without throwing or creating rows.
     */
    @Test
    public void unknownIdsReturnQuietly() {
        rm.setMessageStatus("rmnone", 1);
        rm.markMessageStarred("rmnone");
        rm.deleteMessage("rmnone", "rmnone", true);
        rm.addMessageToChat("rmnone", "rmnone");
        rm.markStatusSeen("rmnone");
        rm.deleteStatus("rmnone", "rmnone");
        rm.updateGroupName("rmnone", "x");
        rm.removeUserFromGroup("rmnone", "rmnone");
        rm.setUserStatus("rmnone", "x");
        rm.addBroadcastRecipient("rmnone", null);
        rm.deleteGroup("rmnone");
        rm.setCallState("rmnone", 1);
        assertNull(rm.getChat("rmnone"));
        assertNull(rm.getUser("rmnone"));
    }
}
