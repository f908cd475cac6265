/*
 * Wraps one Realm database handle and exposes the app's local storage of chats, messages, users,
 * groups, broadcasts, statuses, calls, media jobs and pending or outgoing items. Reads build
 * RealmQuery filters and return managed objects or live RealmResults. Many writers first look the
 * target up, return quietly when it is missing, and then change fields between beginTransaction
 * and commitTransaction on the shared realm field. Saving a message takes two steps: the message
 * is stored first, then a Chat is created if missing and pointed at the stored copy as its last
 * message. Several methods delete local files inside their transactions, and cancelAllWrites rolls
 * back only the database side of an open transaction.
 */
package com.devlomi.fireapp.utils;

import android.content.Context;

import app.ids.core.data.fields.DbKeys;
import app.ids.core.data.fields.MessageTypes;
import app.ids.core.events.GroupEvent;

import com.devlomi.fireapp.activities.calling.model.CallType;
import com.devlomi.fireapp.model.realms.Broadcast;
import com.devlomi.fireapp.model.realms.Call;
import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.Group;
import com.devlomi.fireapp.model.realms.GroupRecord;
import com.devlomi.fireapp.model.realms.MediaFile;
import com.devlomi.fireapp.model.realms.MediaJob;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.OutgoingItem;
import com.devlomi.fireapp.model.realms.PendingItem;
import com.devlomi.fireapp.model.realms.SeenBy;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.UserStatuses;
import com.devlomi.fireapp.utils.groups.CallConstants;

import com.google.firebase.database.DataSnapshot;

import org.greenrobot.eventbus.EventBus;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class RealmManager {

    /**
     * Realm handle for the thread that built this manager; every query and transaction here runs
     * on it, so the manager must stay on that thread, and a writer must not be called while a
     * transaction is already open on it because Realm cannot nest beginTransaction.
     */
    private Realm realm;
    /**
     * Overwritten by every getInstance call; it is never used to hand back an earlier manager.
     */
    private static RealmManager instance;

    /**
     * Realm.getDefaultInstance needs the default configuration to be set up beforehand and returns
     * the instance bound to the calling thread.
     */
    private RealmManager() {
        realm = Realm.getDefaultInstance();

    }

    /**
     * findFirst yields null when no broadcast has this broadcastId, and the broadcast writers
     * check for that before opening a transaction.
     */
    private Broadcast findBroadcast(String broadcastId) {
        RealmQuery<Broadcast> query = realm.where(Broadcast.class);
        query.equalTo("broadcastId", broadcastId);
        return query.findFirst();
    }

    /**
     * Each call builds a new RealmManager with a Realm for the calling thread and stores it before
     * returning it, so every caller gets a new object rather than a cached one.
     */
    public static RealmManager getInstance() {
        instance = new RealmManager();
        return instance;
    }

    /**
     * Returns one above the highest notificationId among stored chats, or 1 when there are none,
     * because max yields null on an empty table; with ids 2 and 4 stored the next is 5.
     */
    public int nextNotificationId() {
        Number number = realm.where(Chat.class).max("notificationId");
        return number != null ? number.intValue() + 1 : 1;
    }

    /**
     * Same scheme for media jobs: the largest jobId plus one, starting at 1 for an empty table.
     */
    public int nextJobId() {
        Number number = realm.where(MediaJob.class).max("jobId");
        return number != null ? number.intValue() + 1 : 1;
    }

    /**
     * Tests for any match through findAll, so a chat id stored twice still reports true.
     */
    public boolean chatExists(String chatId) {
        RealmQuery<Chat> query = realm.where(Chat.class);
        query.equalTo(DbKeys.CHAT_ID, chatId);
        return !query.findAll().isEmpty();
    }

    public boolean messageExists(String msgId) {
        RealmQuery<Message> query = realm.where(Message.class);
        query.equalTo(DbKeys.ID, msgId);
        return !query.findAll().isEmpty();
    }

    /**
     * Creates the chat only when none exists under the user's uid; an existing chat keeps its
     * timestamp, user and notification id untouched.
     */
    public void saveChatForUser(User user) {
        //we should check if this chat exists
        String chatId = user.getUid();
        if (!chatExists(chatId)) {

            Chat chat = new Chat();
            chat.setChatId(chatId);
            chat.setUser(user);
            // The new chat is stamped with the current time in milliseconds, stored as a string.
            chat.setLastMessageTimestamp(String.valueOf(new Date().getTime()));
            // Computed from chats already stored, so the new chat gets one above the current
            // highest id.
            chat.setNotificationId(nextNotificationId());


            saveObject(chat);
        }
    }

    /**
     * Ensures a chat exists for an incoming message and then points it at that message. For a new
     * chat a User is built from the sender number, with the contact name and contact-book flag
     * taken from ContactUtils, and its uid set to the chat id. The message must already be stored,
     * because updateChatWithMessage re-reads it by id and chat id and sets lastMessage to null
     * when that lookup fails.
     */
    public void saveMessageWithNewUser(Context context, Message message, String senderNumber) {

        //Check if we have this chat saved in our chat list
        String chatId = message.getChatId();
        if (!chatExists(chatId)) {

            Chat chat = new Chat();
            chat.setChatId(chatId);

            User user = new User();
            user.setPhone(senderNumber);
            user.setUserName(ContactUtils.getContactName(senderNumber));
            user.setStoredInContacts(ContactUtils.isStoredInContacts(context, user.getPhone()));
            user.setUid(chatId);


            chat.setUser(user);
            chat.setNotificationId(nextNotificationId());


            String now = String.valueOf(new Date().getTime());
            chat.setLastMessageTimestamp(now);


            //save the user and the chat
            saveObject(user);
            // The user and then the chat go through saveObject, each in its own transaction.
            saveObject(chat);

        }


        // Runs for new and existing chats alike, so the chat's last message and timestamp are set
        // to this message even when an older message is passed in.
        updateChatWithMessage(chatId, message);


    }

    /**
     * Stores the message first so that saveMessageForUser can re-read it as the chat's last
     * message.
     */
    public void saveMessageWithUser(Message message, User user) {
        saveObject(message);

        saveMessageForUser(message, user);

    }

    /**
     * Like saveMessageWithNewUser but with a known User: a missing chat is created for that user
     * with the next notification id and the current time, then updated with the message, which
     * must already be stored.
     */
    public void saveMessageForUser(Message message, User user) {
        String chatId = message.getChatId();
        if (!chatExists(chatId)) {
            Chat chat = new Chat();
            chat.setChatId(chatId);
            chat.setUser(user);
            chat.setNotificationId(nextNotificationId());
            chat.setLastMessageTimestamp(String.valueOf(new Date().getTime()));
            saveObject(chat);
        }

        updateChatWithMessage(chatId, message);
    }

    /**
     * The message is saved before the chat is created or updated, since updateChatWithMessage
     * looks the message up in the database.
     */
    public void saveIncomingMessage(Context context, Message message,  String senderNumber) {
        saveObject(message);
        saveMessageWithNewUser(context, message, senderNumber);
    }

    public Chat getChat(String chatId) {
        RealmQuery<Chat> query = realm.where(Chat.class);
        query.equalTo(DbKeys.CHAT_ID, chatId);
        return query.findFirst();
    }

    public MediaFile getMediaFile(String id) {
        RealmQuery<MediaFile> query = realm.where(MediaFile.class);
        query.equalTo(DbKeys.ID, id);
        return query.findFirst();
    }

    /**
     * Does nothing when no MediaFile has this id.
     */
    private void deleteMediaFile(String id) {
        MediaFile mediaFile = getMediaFile(id);
        if (mediaFile == null) return;

        realm.beginTransaction();
        mediaFile.deleteFromRealm();
        realm.commitTransaction();
    }


    /**
     * Only the timestamp changes; lastMessage keeps whatever it pointed to before.
     */
    private void updateChatTimestamp(Chat chat, String timestamp) {
        realm.beginTransaction();
        chat.setLastMessageTimestamp(timestamp);
        realm.commitTransaction();
    }

    /**
     * The chat's lastMessage is set to the stored message found by id and chat id rather than to
     * the passed object, so an unmanaged message argument still links to the managed row. The
     * timestamp is copied from the message itself, and a missing chat ends the call without
     * writing.
     */
    public void updateChatWithMessage(String chatId, Message message) {

        Chat chat = getChat(chatId);
        if (chat == null) return;
        realm.beginTransaction();
        chat.setLastMessage(getMessage(message.getMessageId(), chatId));
        chat.setLastMessageTimestamp(message.getTimestamp());
        realm.copyToRealmOrUpdate(chat);

        realm.commitTransaction();


    }

    /**
     * Same update as updateChatWithMessage with the chat id taken from the message;
     * updateChatAfterMessageRemoved uses it to point a chat at an earlier message.
     */
    public void updateChatLastMessage(Message message) {
        String chatId = message.getChatId();
        Chat chat = getChat(chatId);
        if (chat == null) return;
        realm.beginTransaction();
        chat.setLastMessage(getMessage(message.getMessageId(), chatId));
        chat.setLastMessageTimestamp(message.getTimestamp());
        realm.copyToRealmOrUpdate(chat);

        realm.commitTransaction();


    }

    /**
     * Sets the download/upload state with one transaction per message, so there is one commit for
     * every match; the lookup goes through getMessagesByChatId, which matches the ID field.
     */
    public void setMessagesStatusByChat(String chatId, int status) {
        RealmResults<Message> messages = getMessagesByChatId(chatId);


        for (Message message : messages) {
            realm.beginTransaction();
            message.setDownloadUploadState(status);
            realm.commitTransaction();

        }


    }

    /**
     * All matches change in a single transaction. A state of 2 also sets the message status to 1,
     * any other state leaves the status alone, and every match receives the same local path.
     */
    public void setMessagesStateAndPath(String chatId, int state, String localFilePath) {
        realm.beginTransaction();
        RealmResults<Message> messages = getMessagesByChatId(chatId);
        for (Message message : messages) {
            if (state == 2) {
                message.setMessageStatus(1);
            }
            message.setDownloadUploadState(state);
            message.setLocalPath(localFilePath);

        }
        realm.commitTransaction();
    }

    /**
     * Excludes the current user's own entry and keeps entries that hold at least one status and
     * whose lastStatusTimestamp is at or above TimeUtils.getTimeThreshold(). Sorting areAllSeen
     * ascending puts entries with unseen statuses (false) ahead of fully seen ones, and each of
     * those two groups runs newest first.
     */
    public RealmResults<UserStatuses> getUserStatuses() {
        RealmQuery<UserStatuses> query = realm.where(UserStatuses.class);
        query.not();
        query.in("userId", new String[]{CallConstants.getCurrentUserId()});
        //only statuses newer than the time threshold
        query.between("lastStatusTimestamp", TimeUtils.getTimeThreshold(), Long.MAX_VALUE);
        query.isNotEmpty("statuses");

        return query.findAll().sort("areAllSeen", Sort.ASCENDING, "lastStatusTimestamp", Sort.DESCENDING);
    }

    /**
     * Differs from getUserStatuses in two ways: the upper bound is the current time, so entries
     * stamped later are left out, and entries with empty status lists are not filtered. The name
     * test is a case-insensitive substring match on the linked user's userName.
     */
    public RealmResults<UserStatuses> searchUserStatuses(String name) {
        RealmQuery<UserStatuses> query = realm.where(UserStatuses.class);
        query.not();
        query.in("userId", new String[]{CallConstants.getCurrentUserId()});
        query.between("lastStatusTimestamp", TimeUtils.getTimeThreshold(), new Date().getTime());
        query.contains("user.userName", name, Case.INSENSITIVE);

        return query.findAll().sort("areAllSeen", Sort.ASCENDING, "lastStatusTimestamp", Sort.DESCENDING);
    }

    public Status getStatus(String statusId) {
        RealmQuery<Status> query = realm.where(Status.class);
        query.equalTo("statusId", statusId);
        return query.findFirst();
    }

    /**
     * Returns every Status whose userId is not the current user's id; deleteStatusesNotIn walks
     * this set.
     */
    public RealmResults<Status> getMyStatuses() {
        RealmQuery<Status> query = realm.where(Status.class);
        query.notEqualTo("userId", CallConstants.getCurrentUserId());
        return query.findAll();
    }

    /**
     * An entry whose statuses list is empty is treated as absent and yields null.
     */
    public UserStatuses getUserStatusesById(String userId) {

        RealmQuery<UserStatuses> query = realm.where(UserStatuses.class);
        query.equalTo("userId", userId);
        query.isNotEmpty("statuses");
        return query.findFirst();
    }

    /**
     * Adds a status to the user's UserStatuses entry, creating the entry when none with statuses
     * is found. The user is looked up before the transaction and may be null, in which case the
     * entry stores a null user.
     */
    public void addStatusToUserStatuses(String statusUserId, final Status status) {
        UserStatuses userStatuses = getUserStatusesById(statusUserId);
        User user = getUser(statusUserId);

        realm.beginTransaction();

        // This branch also runs when an entry exists but its list is empty, since
        // getUserStatusesById filters such entries out; copyToRealmOrUpdate inserts the new entry
        // or updates a stored one with the same primary key.
        if (userStatuses == null) {
            //no status for this user
            RealmList<Status> statuses = new RealmList<>();
            statuses.add(status);
            userStatuses = new UserStatuses(statusUserId, status.getTimestamp(), user, statuses);
            realm.copyToRealmOrUpdate(userStatuses);
        } else {
            RealmList<Status> statuses = userStatuses.getStatuses();
            // A status already in the list changes nothing, so the timestamp, user and seen flag
            // are touched only for a new status.
            if (!statuses.contains(status)) {
                statuses.add(status);

                // The entry takes the new status's timestamp, which is the field getUserStatuses
                // filters and sorts on.
                userStatuses.setLastStatusTimestamp(status.getTimestamp());
                userStatuses.setUser(user);


                //a new status has not been seen yet
                userStatuses.setAreAllSeen(false);
            }
        }

        realm.commitTransaction();
    }


    public void setStatusLocalPath(String statusId, String path) {
        Status status = getStatus(statusId);

        if (status != null) {
            realm.beginTransaction();
            status.setLocalPath(path);
            realm.commitTransaction();
        }
    }

    public void markStatusSeen(String statusId) {
        Status status = getStatus(statusId);
        if (status == null) return;

        realm.beginTransaction();
        status.setSeen(true);
        realm.commitTransaction();


    }

    /**
     * Sets only the entry-level flag; the individual Status objects keep their own seen values.
     */
    public void markStatusesSeen(String userId) {
        UserStatuses userStatuses = getUserStatusesById(userId);
        if (userStatuses == null) return;

        realm.beginTransaction();
        userStatuses.setAreAllSeen(true);
        realm.commitTransaction();
    }

    public void setStatusSeenCountSent(String statusId) {
        Status status = getStatus(statusId);
        if (status == null) return;

        realm.beginTransaction();
        status.setSeenCountSent(true);
        realm.commitTransaction();
    }

    /**
     * Skips the write when the count is unchanged, so a repeated value causes no commit and no
     * change notification.
     */
    public void setStatusSeenCount(String statusId, int count) {
        Status status = getStatus(statusId);
        if (status == null) return;

        if (count == status.getSeenCount()) return;

        realm.beginTransaction();
        status.setSeenCount(count);
        realm.commitTransaction();

    }

    /**
     * Appends each SeenBy that the status's list does not already contain; executeTransaction
     * commits at the end of the block or cancels if it throws.
     */
    public void addSeenByUsers(String statusId, final List<SeenBy> seenByUsers) {
        final Status status = getStatus(statusId);
        if (status == null) return;

        realm.executeTransaction(realm -> {
            RealmList<SeenBy> seenByList = status.getSeenBy();
            for (SeenBy seenBy : seenByUsers) {
                if (!seenByList.contains(seenBy)) {
                    seenByList.add(seenBy);
                }
            }
        });
    }

    /**
     * Both the status and its user's entry must be found, otherwise nothing is deleted.
     */
    public void deleteStatus(String userId, String statusId) {
        Status status = getStatus(statusId);
        UserStatuses userStatuses = getUserStatusesById(userId);

        if (status == null || userStatuses == null) return;

        realm.beginTransaction();//start cancelable transaction

        // The local media file is deleted only for statuses of users other than the current one;
        // this happens inside the transaction and is not undone if the transaction is later
        // cancelled.
        if (!userId.equals(CallConstants.getCurrentUserId())) {
            if (status.getLocalPath() != null) {
                FileUtils.deleteFile(status.getLocalPath());
            }
        }


        // The list removal comes before deleteFromRealm because a deleted object is invalid
        // afterwards and can no longer be used to find its list entry.
        userStatuses.getStatuses().remove(status);
        status.deleteFromRealm();

        realm.commitTransaction();//end of cancelable transaction
    }

    /**
     * Deletes every status from getMyStatuses whose id is not in statusIds, each through
     * deleteStatus with its own transaction; an empty statusIds list deletes the whole set.
     */
    public void deleteStatusesNotIn(List<String> statusIds) {
        RealmResults<Status> myStatuses = getMyStatuses();

        for (Status status : myStatuses) {
            if (!statusIds.contains(status.getStatusId())) {
                deleteStatus(status.getUserId(), status.getStatusId());
            }
        }
    }

    /**
     * Appends the user without a membership check, so calling twice lists the user twice; nothing
     * happens when the broadcast or its user list is missing.
     */
    public void addBroadcastRecipient(String broadcastId, User user) {
        Broadcast broadcast = findBroadcast(broadcastId);
        if (broadcast == null) return;

        RealmList<User> users = broadcast.getUsers();
        if (users == null) return;

        realm.beginTransaction();
        users.add(user);
        realm.commitTransaction();

    }

    /**
     * The member is located with ListUtils.findUser inside the transaction and then removed from
     * the broadcast's list.
     */
    public void removeBroadcastRecipient(String broadcastId, String uid) {
        Broadcast broadcast = findBroadcast(broadcastId);
        if (broadcast == null) return;


        RealmList<User> users = broadcast.getUsers();
        realm.beginTransaction();
        User user = ListUtils.findUser(uid, users);
        users.remove(user);
        realm.commitTransaction();
    }

    /**
     * Gathers the user, the chat with the same id, a broadcast with that id and every message of
     * that chat before opening one transaction, so all the deletions commit together.
     */
    public void deleteUser(String uid) {


        RealmQuery<User> userQuery = realm.where(User.class);
        userQuery.equalTo("uid", uid);
        User user = userQuery.findFirst();


        RealmQuery<Chat> chatQuery = realm.where(Chat.class);
        chatQuery.equalTo(DbKeys.CHAT_ID, uid);
        Chat chat = chatQuery.findFirst();


        Broadcast broadcast = findBroadcast(uid);

        // Messages are matched on the chat id field, which equals the uid here.
        RealmResults<Message> messages = getSortedMessagesForChat(uid);


        realm.beginTransaction();//start cancelable transaction
        //delete everything related to the user


        if (chat != null) chat.deleteFromRealm();
        if (broadcast != null) broadcast.deleteFromRealm();
        messages.deleteAllFromRealm();
        user.deleteFromRealm();


        realm.commitTransaction();// end cancelable transaction


    }

    /**
     * Writes any Realm object in its own transaction. A Message goes through copyToRealm, which
     * only inserts and never merges into a stored row; every other type uses copyToRealmOrUpdate,
     * which needs a primary key and updates the stored object with that key.
     */
    public void saveObject(final RealmObject object) {

        realm.beginTransaction();

        if (object instanceof Message) {
            realm.copyToRealm(object);
        } else {
            realm.copyToRealmOrUpdate(object);
        }

        realm.commitTransaction();
    }

    /**
     * Links the call to a stored user; if either lookup fails the call is left unchanged.
     */
    public void setCallUser(String userId, String callId) {
        User user = getUser(userId);
        Call call = getCall(callId);

        if (user == null || call == null) return;

        realm.beginTransaction();
        call.setUser(user);
        realm.commitTransaction();
    }

    /**
     * Sorts the list by seenAt, newest first. With more than 6 entries the 6 newest are copied
     * into a new list and reversed, so for 10 entries the result runs from the 6th newest up to
     * the newest. With 6 or fewer, the original list comes back in its stored order, not the
     * sorted one.
     */
    public List<Message> getLatestSeenBy(RealmList seenByList) {
        RealmResults<Message> seenByUsers = seenByList
                .sort("seenAt", Sort.DESCENDING);

        List<Message> seenByMessagesList = seenByList;

        if (seenByList.size() > 6) {
            seenByMessagesList = new ArrayList<>(seenByUsers.subList(0, 6));
            Collections.reverse(seenByMessagesList);
        }
        return seenByMessagesList;
    }

    /**
     * Returns a live view sorted newest seenAt first; RealmList.sort works only on a managed list.
     */
    public RealmResults<SeenBy> getSortedSeenBy(RealmList<SeenBy> seenByList) {
        return seenByList.sort("seenAt", Sort.DESCENDING);
    }

    /**
     * Groups are stored as User rows carrying a Group; this reads the row by group id and writes
     * only when the flag actually changes.
     */
    public void setGroupActive(String groupId, boolean isGroupActive) {
        User user = getUser(groupId);

        if (user == null) return;

        if (user.getGroup().isActive() != isGroupActive) {
            realm.beginTransaction();
            user.getGroup().setActive(isGroupActive);
            realm.commitTransaction();
        }

    }

    /**
     * Queries Group directly by groupId, unlike the methods that go through the group's User row.
     */
    public void setGroupImageUrl(String groupId, String imageUrl) {
        RealmQuery<Group> query = realm.where(Group.class);
        query.equalTo("groupId", groupId);
        Group group = query.findFirst();
        if (group == null) return;
        realm.beginTransaction();
        group.setImageUrl(imageUrl);
        realm.commitTransaction();
    }

    /**
     * Adds all given users in one transaction with no duplicate check, unlike addUserToGroup; the
     * group row is read through a new getInstance() manager.
     */
    public void addUsersToGroup(String groupId, ArrayList<User> usersToBeAdded) {
        User user = getInstance().getUser(groupId);
        if (user == null || user.getGroup() == null || user.getGroup().getUsers() == null)
            return;
        RealmList<User> groupList = user.getGroup().getUsers();
        realm.beginTransaction();
        groupList.addAll(usersToBeAdded);
        realm.commitTransaction();
    }

    /**
     * Replaces the photo URL only when it differs, always stores the new local path, and deletes
     * previousFilePath only after the new values are committed.
     */
    public void updateUserPhoto(String uid, String photoUrl, String localPath, String previousFilePath) {
        User user = getUser(uid);

        if (user == null) return;

        realm.beginTransaction();

        if (user.getPhoto() == null || !user.getPhoto().equals(photoUrl)) {
            user.setPhoto(photoUrl);
        }

        user.setUserLocalPhoto(localPath);
        realm.commitTransaction();

        FileUtils.deleteFile(previousFilePath);
    }

    /**
     * Copies profile fields from newUser onto storedUser, each behind a comparison so unchanged
     * fields are not rewritten; the display name comes from the name parameter, not from newUser.
     * storedUser must be managed by this realm, since only then do its setters inside the
     * transaction reach the database.
     */
    public void updateUserInfo(User newUser, User storedUser, String name, boolean isStoredInContacts) {
        realm.beginTransaction();

        if (storedUser.getStatus() == null || !storedUser.equals(newUser.getStatus())) {
            storedUser.setStatus(newUser.getStatus());
        }

        if (storedUser.getUserName() == null || !storedUser.getUserName().equals(name)) {
            storedUser.setUserName(name);
        }

        if (storedUser.getThumbImg() == null || !storedUser.getThumbImg().equals(newUser.getThumbImg())) {
            storedUser.setThumbImg(newUser.getThumbImg());
        }

        if (storedUser.isStoredInContacts() != isStoredInContacts) {
            storedUser.setStoredInContacts(isStoredInContacts);
        }

        // Null-safe comparison: a null stored version is replaced only by a non-null one, and a
        // non-null one whenever it differs.
        if (storedUser.getAppVer() == null ? newUser.getAppVer() != null : !storedUser.getAppVer().equals(newUser.getAppVer())) {
            storedUser.setAppVer(newUser.getAppVer());
        }

        realm.commitTransaction();
    }

    /**
     * Removing drops the uid from the admin list; adding appends it only when absent, so this
     * method never lists a uid twice.
     */
    public void setGroupAdmin(String groupId, String uid, boolean isAdmin) {
        User user = getUser(groupId);
        if (user == null || user.getGroup() == null) return;

        realm.beginTransaction();
        RealmList<String> admins = user.getGroup().getAdmins();
        if (!isAdmin) {
            admins.remove(uid);
        } else {
            if (!admins.contains(uid)) {
                admins.add(uid);
            }
        }
        realm.commitTransaction();

    }

    /**
     * Renames the group's User row when the name differs; rows without a Group are left alone.
     */
    public void updateGroupName(String groupId, String groupName) {
        User user = getUser(groupId);

        if (user == null || user.getGroup() == null) return;

        realm.beginTransaction();

        if (!user.getUserName().equals(groupName)) {
            user.setUserName(groupName);
        }

        realm.commitTransaction();
    }

    /**
     * Adds the user only when the member list does not already contain it, and opens a transaction
     * only in that case.
     */
    public void addUserToGroup(String groupId, User user) {
        User group = getInstance().getUser(groupId);
        if (group == null || group.getGroup() == null || group.getGroup().getUsers() == null)
            return;
        RealmList<User> groupList = group.getGroup().getUsers();
        if (!groupList.contains(user)) {
            realm.beginTransaction();
            groupList.add(user);
            realm.commitTransaction();
        }
    }

    /**
     * Sets the blocked flag inside the transaction and writes the user back with
     * copyToRealmOrUpdate, so an unmanaged user is stored as well.
     */
    public void setUserBlocked(User user, boolean blocked) {
        if (user == null) return;

        realm.beginTransaction();
        user.setBlocked(blocked);
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
    }

    /**
     * The group row, its Group and the user must all exist; the user leaves the members and, if
     * listed, the uid leaves the admins, in one transaction.
     */
    public void removeUserFromGroup(String groupId, String uid) {
        User group = getUser(groupId);
        User user = getUser(uid);
        if (group == null || group.getGroup() == null || user == null) return;


        RealmList<User> groupList = group.getGroup().getUsers();
        RealmList<String> groupAdmins = group.getGroup().getAdmins();
        realm.beginTransaction();
        groupList.remove(user);
        if (groupAdmins.contains(uid)) {
            groupAdmins.remove(uid);
        }
        realm.commitTransaction();

    }

    /**
     * Marks the group inactive and clears every admin, but removes only the current user from the
     * members; other members stay listed.
     */
    public void clearGroupMembers(String groupId) {

        User group = getInstance().getUser(groupId);
        if (group == null || group.getGroup() == null)
            return;
        Group g = group.getGroup();
        realm.beginTransaction();
        g.setActive(false);
        g.getAdmins().clear();
        //remove yourself from the members
        RealmList<User> groupList = g.getUsers();
        User currentUser = UserUtils.getCurrentUser();
        if (groupList.contains(currentUser)) {
            groupList.remove(currentUser);
        }

        realm.commitTransaction();
    }

    /**
     * Aligns the local group with server snapshots. groupSnapshot supplies the admins-only flag,
     * the name and the thumbnail; membersSnapshot has one child per member uid whose Boolean value
     * marks an admin. Returns null when no local group row exists, otherwise the uids that should
     * be added but have no stored User and so were not added.
     */
    public List<String> syncGroup(String groupId, DataSnapshot groupSnapshot, DataSnapshot membersSnapshot) {
        User userGroup = getUser(groupId);
        if (userGroup == null)
            return null;
        Group group = userGroup.getGroup();
        Boolean onlyAdminsCanPost = groupSnapshot.child("onlyAdminsCanPost").getValue(Boolean.class);
        String groupName = groupSnapshot.child("name").getValue(String.class);
        String thumbImg = groupSnapshot.child("thumbImg").getValue(String.class);

        RealmList<User> groupList = group.getUsers();
        RealmList<String> groupAdmins = group.getAdmins();

        List<String> usersNotFound = new ArrayList<>();

        // Member uids as they were before the sync, collected before any change is made.
        List<String> currentMembers = new ArrayList<>();

        List<String> newMembers = new ArrayList<>();


        //get current members id (the members that we have before syncing the group)
        for (User u : group.getUsers()) {
            currentMembers.add(u.getUid());
        }

        realm.beginTransaction();//start cancellable transaction

        //check if isAdminOnlyPost is changed
        if (group.isOnlyAdminsCanPost() != onlyAdminsCanPost) {
            group.setOnlyAdminsCanPost(onlyAdminsCanPost);
        }

        //update if group name changed
        if (!userGroup.getUserName().equals(groupName)) {
            userGroup.setUserName(groupName);
        }

        //update if we find new group image
        if (!Objects.equals(userGroup.getThumbImg(), thumbImg)) {
            userGroup.setThumbImg(thumbImg);
        }


        //check the newMembers
        for (DataSnapshot dataSnapshot : membersSnapshot.getChildren()) {
            // Every uid in the snapshot is recorded as a current member, and its admin flag is
            // applied to the admin list in this same pass.
            String uid = dataSnapshot.getKey();
            Boolean isAdmin = dataSnapshot.getValue(Boolean.class);
            newMembers.add(uid);

            //this member is admin
            if (isAdmin) {
                //if this user was not an admin then make it admin
                if (!groupAdmins.contains(uid)) {
                    groupAdmins.add(uid);
                }
            } else {//this member is not an admin
                //then make it not an admin
                if (groupAdmins.contains(uid)) {
                    groupAdmins.remove(uid);
                }
            }
        }

        // The ids returned by ListUtils.difference for the old and new member lists drive the
        // changes: each one is added when it appears in the snapshot and removed otherwise.
        List<String> membersToBeRemoved = ListUtils.difference(currentMembers, newMembers);
        //either remove or add new ones
        for (String toBeRemoved : membersToBeRemoved) {
            if (newMembers.contains(toBeRemoved)) {


                // A uid in the snapshot with no local User goes into usersNotFound and is not
                // added.
                User user = getUser(toBeRemoved);
                if (user == null) {
                    usersNotFound.add(toBeRemoved);
                } else {
                    groupList.add(user);

                    //add new admins
                    if (membersSnapshot.child(toBeRemoved).getValue(Boolean.class) && !groupAdmins.contains(toBeRemoved)) {
                        groupAdmins.add(toBeRemoved);
                    }
                }


                // When the current user is among those added, the group becomes active again and a
                // GroupEvent with true is posted, before the commit.
                if (toBeRemoved.equals(CallConstants.getCurrentUserId())) {
                    group.setActive(true);
                    EventBus.getDefault().post(new GroupEvent(groupId, true));
                }

            } else {
                // Removal looks the member up in the group list; a uid not found there changes
                // nothing and posts no event.
                User userToBeRemoved = ListUtils.findUser(toBeRemoved, groupList);

                if (userToBeRemoved != null) {
                    groupList.remove(userToBeRemoved);


                    // Losing the current user deactivates the group and posts a GroupEvent with
                    // false.
                    if (toBeRemoved.equals(CallConstants.getCurrentUserId())) {
                        group.setActive(false);
                        EventBus.getDefault().post(new GroupEvent(groupId, false));
                    }
                }
            }
        }


        realm.commitTransaction();//end cancellable transaction


        return usersNotFound;
    }

    /**
     * Appends a stored message to the chat's unread list and raises the unread count by one;
     * nothing happens when the message or the chat is missing.
     */
    public void addMessageToChat(String msgId, String chatId) {

        Message message = getMessage(msgId, chatId);
        if (message == null) return;

        Chat chat = getChat(chatId);
        if (chat != null) {
            int unReadMessages = chat.getUnReadCount();
            RealmList<Message> chatMessages = chat.getUnReadMessages();

            realm.beginTransaction();//start cancelable transaction

            chatMessages.add(message);
            chat.setUnReadCount(++unReadMessages);
            if (chat.getFirstUnreadMessageId().equals("")) {
                chat.setFirstUnreadMessageId(message.getMessageId());
            }

            realm.commitTransaction();//end
        }
    }

    /**
     * Runs while the removed message is still stored, so it is counted by the query. If it was the
     * chat's last message, the second-to-last of the results, in the unsorted order findAll
     * returns, becomes the new last message; with 5 results that is index 3. With a single result
     * only the timestamp is set, from that message, and lastMessage stays as it was.
     */
    private void updateChatAfterMessageRemoved(String chatId, Message message, Chat chatWhereMessageRemoved) {
        if (chatWhereMessageRemoved == null) return;
        Message lastMessageForChat = chatWhereMessageRemoved.getLastMessage();
        //if it is the last message then point the chat to the message before it
        if (lastMessageForChat != null && lastMessageForChat.getMessageId().equals(message.getMessageId())) {
            RealmQuery<Message> query = realm.where(Message.class);
            query.equalTo(DbKeys.CHAT_ID, chatId);
            RealmResults<Message> messages = query.findAll();
            int messagesSize = messages.size();
            if (messagesSize > 1) {
                Message lastForChat = messages.get(messagesSize - 2);
                updateChatLastMessage(lastForChat);
            } else {
                //only one message, just update the chat's timestamp
                Message m = messages.last();
                updateChatTimestamp(chatWhereMessageRemoved, m.getTimestamp());
            }
        }
    }

    /**
     * Optionally deletes the local file unless the message asks to keep it, updates the chat's
     * last message while the message still exists, then deletes the message in its own
     * transaction.
     */
    public void deleteMessage(String chatId, String msgId, boolean deleteFileFromLocal) {
        Message message = getMessage(msgId, chatId);
        if (message == null) return;

        if (deleteFileFromLocal) {
            if (!message.shouldKeepLocalFile())
                FileUtils.deleteFile(message.getLocalPath());
        }

        //update the chat's last message
        Chat chatWhereMessageRemoved = getChat(chatId);
        // This must run before deleteFromRealm, because updateChatAfterMessageRemoved reads the
        // message's id and counts on the message still being in the query results.
        if (chatWhereMessageRemoved != null) {
            updateChatAfterMessageRemoved(chatId, message, chatWhereMessageRemoved);
        }


        realm.beginTransaction();//start cancellable transaction
        message.deleteFromRealm();
        realm.commitTransaction();

    }

    /**
     * Deletes all messages of a chat in one transaction, optionally deleting each local file
     * first; the file deletions are not rolled back if the transaction is cancelled.
     */
    public void deleteMessagesForChat(String chatId, boolean deleteFilesFromLocalStorage) {
        RealmQuery<Message> query = realm.where(Message.class);
        query.equalTo(DbKeys.CHAT_ID, chatId);
        RealmResults<Message> chatMessages = query.findAll();
        //if it is empty then there is no need to start an unnecessary transaction
        if (chatMessages.isEmpty()) return;

        realm.beginTransaction();//start cancelable transaction

        if (deleteFilesFromLocalStorage) {
            for (Message msg : chatMessages) {
                FileUtils.deleteFile(msg.getLocalPath());
            }
        }

        chatMessages.deleteAllFromRealm();
        realm.commitTransaction();//end cancelable transaction
    }

    /**
     * Resets the unread state: the count goes to zero, the unread list is emptied, and the listed
     * messages are marked seen only when CallNotificationHelper.shouldMarkMessagesSeen() allows.
     * Clearing the list only unlinks the messages; they stay stored.
     */
    public void clearChatMessages(String chatId) {
        Chat chat = getChat(chatId);
        if (chat == null) return;

        RealmList<Message> chatMessages = chat.getUnReadMessages();


        realm.beginTransaction();


        chat.setUnReadCount(0);

        if (CallNotificationHelper.shouldMarkMessagesSeen()) {
            for (Message msg : chatMessages) {
                msg.setSeen(true);
            }
        }


        chatMessages.clear();
        realm.commitTransaction();
    }


    /**
     * Works on the messages getMessagesByChatId returns, which match the ID field. With no match,
     * a MediaFile is stored under the id and the method returns. Otherwise each match not already
     * of a deleted type loses its local file and becomes SENT_DELETED or RECEIVED_DELETED
     * depending on whether its type is a sent type, and any MediaFile under the id is removed
     * after the commit.
     */
    public void deleteMediaFromChat(String chatId) {

        RealmResults<Message> messages = getMessagesByChatId(chatId);
        if (messages.isEmpty()) {
            saveMediaFile(chatId);
            return;
        }

        realm.beginTransaction();

        for (Message msg : messages) {
            if (MessageTypes.isDeleted(msg.getType()))
                continue; //already deleted media

            if (msg.hasLocalFile()) {
                FileUtils.deleteFile(msg.getLocalPath());
                msg.setLocalPath(null);
            }

            int type = MessageTypes.isSentType(msg.getType()) ? MessageTypes.SENT_DELETED : MessageTypes.RECEIVED_DELETED;
            msg.setType(type);
            // Each converted message is also dropped from its chat's unread list, and the unread
            // count goes down by one but never below zero.
            Chat chat = getChat(msg.getChatId());
            if (chat != null) {
                chat.getUnReadMessages().remove(msg);
                int unread = chat.getUnReadCount();
                if (unread > 0) {
                    chat.setUnReadCount(--unread);
                }

            }


        }


        realm.commitTransaction();
        deleteMediaFile(chatId);

    }

    public Call getCall(String callId) {
        RealmQuery<Call> query = realm.where(Call.class);
        query.equalTo("callId", callId);
        return query.findFirst();
    }

    public void setCallState(String callId, int state) {
        Call call = getCall(callId);
        if (call == null) return;

        realm.beginTransaction();
        call.setState(state);
        realm.commitTransaction();
    }

    /**
     * Changes only the call type to the MISSED value; the call's state stays as it was.
     */
    public void setCallMissed(String callId) {
        Call call = getCall(callId);
        if (call == null) return;

        realm.beginTransaction();
        call.setCallType(CallType.MISSED.getValue());
        realm.commitTransaction();
    }

    public void deleteCall(Call call) {
        if (call == null) return;
        realm.beginTransaction();
        call.deleteFromRealm();
        realm.commitTransaction();
    }

    /**
     * copyFromRealm gives a detached copy whose fields can change without a transaction. Its last
     * message is re-resolved to the stored message with the same id and chat, or null if that
     * message is gone, its unread list is emptied, and copyToRealmOrUpdate writes the whole copy
     * over the stored chat with the same primary key.
     */
    public void resetChat(Chat chat) {
        Chat refreshedChat = realm.copyFromRealm(chat);

        realm.beginTransaction();
        if (refreshedChat.getLastMessage() != null) {
            Message lastMessage = getMessage(refreshedChat.getLastMessage().getMessageId(), refreshedChat.getChatId());
            refreshedChat.setLastMessage(lastMessage);
        }

        refreshedChat.getUnReadMessages().clear();
        realm.copyToRealmOrUpdate(refreshedChat);
        realm.commitTransaction();
    }

    /**
     * Deletes the first chat matching the id and all messages of that chat in one transaction;
     * deleteFirstFromRealm does nothing when no chat matches.
     */
    public void deleteChat(String chatId) {
        realm.beginTransaction();
        RealmQuery<Chat> query = realm.where(Chat.class);
        query.equalTo(DbKeys.CHAT_ID, chatId);
        query.findAll().deleteFirstFromRealm();

        RealmResults<Message> messages = getSortedMessagesForChat(chatId);
        messages.deleteAllFromRealm();

        realm.commitTransaction();
    }

    /**
     * Only GroupRecord rows are removed; the group's User row and its messages are not touched
     * here.
     */
    public void deleteGroup(String groupId) {
        RealmQuery<GroupRecord> query = realm.where(GroupRecord.class);
        query.equalTo("groupId", groupId);
        RealmResults<GroupRecord> groups = query.findAll();
        if (groups.isEmpty()) return;

        realm.beginTransaction();
        groups.deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * Sets status 3 on the chat's messages, skipping the current user's own messages, type 9999
     * and those already at status 3; each message gets its own transaction.
     */
    public void markMessagesCanceled(String chatId) {
        Chat chat = getChat(chatId);

        if (chat == null)
            return;


        RealmQuery<Message> query = realm.where(Message.class);
        query.equalTo(DbKeys.CHAT_ID, chatId);
        query.notEqualTo(DbKeys.FROM, CallConstants.getCurrentUserId());
        query.notEqualTo(DbKeys.TYPE, 9999);
        query.notEqualTo(DbKeys.STATUS, 3);
        RealmResults<Message> messages = query.findAll();

        for (Message message : messages) {

            realm.beginTransaction();
            message.setMessageStatus(3);
            realm.commitTransaction();
        }
    }

    /**
     * Chats with unread messages that are not muted, oldest last-message timestamp first.
     */
    public RealmResults<Chat> getUnmutedChats() {
        RealmQuery<Chat> query = realm.where(Chat.class);
        query.notEqualTo("unReadCount", 0);
        query.notEqualTo("isMuted", true);
        return query.findAll().sort(DbKeys.LAST_TIMESTAMP, Sort.ASCENDING);
    }

    /**
     * True when at least one muted chat has a nonzero unread count.
     */
    public boolean hasMutedUnread() {
        RealmQuery<Chat> query = realm.where(Chat.class);
        query.notEqualTo("unReadCount", 0);
        query.equalTo("isMuted", true);
        return query.count() > 0;
    }

    public void setUserStatus(String uid, String status) {
        User user = getUser(uid);

        if (user == null) return;

        // executeTransaction commits the new status, or cancels if setting it throws.
        realm.executeTransaction(realm -> user.setStatus(status));
    }

    public void updateUserName(String uid, String userName) {
        User user = getUser(uid);

        if (user == null) return;

        realm.beginTransaction();
        user.setUserName(userName);
        realm.commitTransaction();
    }

    public User getUser(String uid) {
        RealmQuery<User> query = realm.where(User.class);
        query.equalTo("uid", uid);
        return query.findFirst();
    }

    public User getUserByPhone(String phone) {
        RealmQuery<User> query = realm.where(User.class);
        query.equalTo("phone", phone);
        return query.findFirst();
    }

    public GroupRecord getGroup(String groupId) {
        RealmQuery<GroupRecord> query = realm.where(GroupRecord.class);
        query.equalTo("groupId", groupId);
        return query.findFirst();
    }

    public RealmResults<GroupRecord> getAllGroups() {
        RealmQuery<GroupRecord> query = realm.where(GroupRecord.class);
        return query.findAll();
    }

    public RealmResults<Call> getCalls() {
        RealmQuery<Call> query = realm.where(Call.class);

        return query.findAll().sort(DbKeys.TIMESTAMP, Sort.DESCENDING);

    }


    /**
     * Case-insensitive substring match on the linked user's name, newest call first.
     */
    public RealmResults<Call> searchCallsByUser(String query) {
        RealmQuery<Call> callQuery = realm.where(Call.class);
        callQuery.contains("user.userName", query, Case.INSENSITIVE);

        return callQuery.findAll().sort(DbKeys.TIMESTAMP, Sort.DESCENDING);
    }

    public RealmResults<Chat> getChats() {
        return realm.where(Chat.class).findAll().sort(DbKeys.LAST_TIMESTAMP, Sort.DESCENDING);
    }

    /**
     * The results are not sorted, unlike getChats.
     */
    public RealmResults<Chat> searchChatsByUser(String name) {
        RealmQuery<Chat> query = realm.where(Chat.class);
        query.contains("user.userName", name, Case.INSENSITIVE);
        return query.findAll();
    }

    /**
     * Ascending by timestamp, oldest first; deleteUser and deleteChat use it to collect a chat's
     * messages.
     */
    public RealmResults<Message> getSortedMessagesForChat(String chatId) {
        RealmQuery<Message> query = realm.where(Message.class);
        query.equalTo(DbKeys.CHAT_ID, chatId);
        return query.findAll().sort(DbKeys.TIMESTAMP);
    }

    public RealmResults<Message> getQueuedMessages() {
        RealmQuery<Message> query = realm.where(Message.class);
        query.equalTo(DbKeys.DIRECTION, 1);
        return query.findAll();
    }

    /**
     * Messages with status 0 across all chats, excluding type 9999 and direction 4.
     */
    public RealmResults<Message> getPendingMessages() {
        RealmQuery<Message> query = realm.where(Message.class);
        query.notEqualTo(DbKeys.TYPE, 9999);
        query.equalTo(DbKeys.STATUS, 0);
        query.notEqualTo(DbKeys.DIRECTION, 4);
        return query.findAll();
    }

    public RealmResults<Message> getPendingMessagesForChat(String chatId) {
        RealmQuery<Message> query = realm.where(Message.class);
        query.equalTo(DbKeys.CHAT_ID, chatId);
        query.equalTo(DbKeys.TYPE, MessageTypes.SENT_FILE);
        query.equalTo(DbKeys.IS_SENT, false);
        return query.findAll();
    }


    public RealmResults<Message> getMediaMessagesForChat(String chatId) {
        RealmQuery<Message> query = realm.where(Message.class);
        query.equalTo(DbKeys.CHAT_ID, chatId);
        query.notEqualTo(DbKeys.STATUS, 3);
        return query.findAll();
    }

    public RealmResults<Message> getSentMediaMessages(String chatId) {
        RealmQuery<Message> query = realm.where(Message.class);
        query.equalTo(DbKeys.CHAT_ID, chatId);
        query.notEqualTo(DbKeys.FROM, CallConstants.getCurrentUserId());
        query.notEqualTo(DbKeys.STATUS, 3);
        return query.findAll();
    }

    /**
     * Each OR branch repeats the chat and sender conditions and differs only in the status value,
     * 1 or 2.
     */
    public RealmResults<Message> getMessagesForGroupMember(String chatId, String from) {
        RealmQuery<Message> query = realm.where(Message.class);
        query.equalTo(DbKeys.CHAT_ID, chatId);
        query.equalTo(DbKeys.FROM, from);
        query.equalTo(DbKeys.STATUS, 1);
        query.or();
        query.equalTo(DbKeys.CHAT_ID, chatId);
        query.equalTo(DbKeys.FROM, from);
        query.equalTo(DbKeys.STATUS, 2);

        return query.findAll();
    }

    /**
     * Case-insensitive content search limited to SENT_TEXT messages and type 3; both branches
     * repeat the chat condition.
     */
    public RealmResults<Message> searchMessages(String chatId, String keyword) {
        RealmQuery<Message> query = realm.where(Message.class);
        query.equalTo(DbKeys.CHAT_ID, chatId);
        query.contains(DbKeys.CONTENT, keyword, Case.INSENSITIVE);
        query.equalTo(DbKeys.TYPE, MessageTypes.SENT_TEXT);
        query.or();
        query.equalTo(DbKeys.CHAT_ID, chatId);
        query.contains(DbKeys.CONTENT, keyword, Case.INSENSITIVE);
        query.equalTo(DbKeys.TYPE, 3);
        return query.findAll();

    }


    /**
     * The id passed in is matched against the ID field through getMessagesByChatId, and every
     * content change commits in one transaction. For a match flagged as broadcast, its messageId
     * serves as the key for a second lookup, and those messages receive the same content.
     */
    public void updateMessagesContent(String remoteId, String content) {
        RealmResults<Message> messages = getMessagesByChatId(remoteId);
        realm.beginTransaction();
        for (Message message : messages) {
            if (message.isBroadcast()) {
                String broadcastId = message.getMessageId();
                if (broadcastId != null) {
                    RealmResults<Message> broadcastMessages = getMessagesByChatId(broadcastId);
                    for (Message m : broadcastMessages) {
                        m.setContent(content);
                    }
                }


            }

            message.setContent(content);
        }
        realm.commitTransaction();

    }

    /**
     * Same rule as setMessagesStateAndPath without the path: a state of 2 also sets the message
     * status to 1.
     */
    public void setMessagesStatus(String remoteId, int status) {
        RealmResults<Message> messages = getMessagesByChatId(remoteId);
        realm.beginTransaction();
        for (Message message : messages) {
            if (status == 2) {
                message.setMessageStatus(1);
            }
            message.setDownloadUploadState(status);
        }
        realm.commitTransaction();
    }

    /**
     * Finds the message by ID alone, across all chats; setMessageStatusInChat narrows the lookup
     * to one chat.
     */
    public void setMessageStatus(String remoteId, int status) {
        Message message = getMessageById(remoteId);


        if (message == null) return;
        realm.beginTransaction();
        message.setMessageStatus(status);
        realm.commitTransaction();


    }

    public void setMessageStatusInChat(String remoteId, String chatId, int status) {
        Message message = getMessage(remoteId, chatId);


        if (message == null) return;
        realm.beginTransaction();
        message.setMessageStatus(status);
        realm.commitTransaction();


    }

    /**
     * Skips the write when the message is already starred, so no empty commit happens.
     */
    public void markMessageStarred(String remoteId) {
        Message message = getMessageById(remoteId);


        if (message == null) return;
        if (message.isStarred()) return;

        realm.beginTransaction();
        message.setStarred(true);
        realm.commitTransaction();


    }

    public void markMessageStarredInChat(String remoteId, String chatId) {
        Message message = getMessage(remoteId, chatId);


        if (message == null) return;
        if (message.isStarred()) return;

        realm.beginTransaction();
        message.setStarred(true);
        realm.commitTransaction();


    }

    /**
     * The local id and chat id locate the message; only its remote id field changes.
     */
    public void setMessageRemoteId(String id, String chatId, String remoteId) {
        Message message = getMessage(id, chatId);
        if (message == null) return;
        realm.beginTransaction();
        message.setRemoteId(remoteId);
        realm.commitTransaction();
    }

    /**
     * The query filters only by chat and type: SENT_IMAGE, SENT_VIDEO, and types 4 and 6 limited
     * to direction 2, sorted oldest first.
     */
    public List<Message> getStarredMessages(String chatId) {
        RealmQuery<Message> query = realm.where(Message.class);
        query.equalTo(DbKeys.CHAT_ID, chatId);
        query.equalTo(DbKeys.TYPE, MessageTypes.SENT_IMAGE);
        query.or();
        query.equalTo(DbKeys.CHAT_ID, chatId);
        query.equalTo(DbKeys.TYPE, 4);
        query.equalTo(DbKeys.DIRECTION, 2);
        query.or();
        query.equalTo(DbKeys.CHAT_ID, chatId);
        query.equalTo(DbKeys.TYPE, MessageTypes.SENT_VIDEO);
        query.or();
        query.equalTo(DbKeys.CHAT_ID, chatId);
        query.equalTo(DbKeys.TYPE, 6);
        query.equalTo(DbKeys.DIRECTION, 2);
        return query.findAll().sort(DbKeys.TIMESTAMP);
    }

    public Message getMessageById(String remoteId) {
        RealmQuery<Message> query = realm.where(Message.class);
        query.equalTo(DbKeys.ID, remoteId);
        return query.findFirst();
    }

    /**
     * A null chatId falls back to the id-only lookup of getMessageById; otherwise both fields must
     * match.
     */
    public Message getMessage(String remoteId, String chatId) {
        if (chatId == null)
            return getMessageById(remoteId);
        RealmQuery<Message> query = realm.where(Message.class);
        query.equalTo(DbKeys.ID, remoteId);
        query.equalTo(DbKeys.CHAT_ID, chatId);
        return query.findFirst();
    }

    public void setChatMuted(String chatId, boolean muted) {
        Chat chat = getChat(chatId);

        if (chat != null) {
            realm.beginTransaction();
            chat.setMuted(muted);
            realm.commitTransaction();
        }

    }

    /**
     * Sums unread counts over unmuted chats, so chats with 2 and 5 unread give 7; muted chats are
     * excluded.
     */
    public long getTotalUnreadCount() {
        RealmQuery<Chat> query = realm.where(Chat.class);
        query.notEqualTo("unReadCount", 0);
        query.notEqualTo("isMuted", true);
        return query.sum("unReadCount").longValue();
    }

    /**
     * Counts muted chats with unread messages rather than summing their messages: two muted chats
     * with 3 and 4 unread give 2.
     */
    public long getMutedUnreadCount() {
        RealmQuery<Chat> query = realm.where(Chat.class);
        query.notEqualTo("unReadCount", 0);
        query.equalTo("isMuted", true);
        return query.count();
    }

    //returns up to the 7 latest unseen messages, oldest first
    public List<Message> getRecentMessages() {
        RealmQuery<Message> query = realm.where(Message.class);
        query.notEqualTo(DbKeys.FROM, CallConstants.getCurrentUserId());
        query.notEqualTo(DbKeys.TYPE, 9999);
        query.notEqualTo(DbKeys.TYPE, MessageTypes.RECEIVED_DELETED);
        query.notEqualTo(DbKeys.STATUS, 3);
        query.equalTo("isSeen", false);
        RealmResults<Message> results = query.findAll()
                .sort(DbKeys.TIMESTAMP, Sort.DESCENDING);


        // Own messages, type 9999, RECEIVED_DELETED and status 3 were excluded above. The cap
        // shrinks to the result size so subList stays in range: with 3 matches all 3 are taken,
        // with 12 the newest 7.
        int sizeLimit = 7;
        List<Message> messages = new ArrayList<>();

        if (results.size() < 7)
            sizeLimit = results.size();

        messages.addAll(results.subList(0, sizeLimit));

        Collections.reverse(messages);

        return messages;
    }


    /**
     * In forward mode the conditions take active groups and non-group users whose name contains
     * the text case-insensitively or whose phone contains it, with a negated in() on the current
     * user's phone. Otherwise only non-group users stored in contacts match, by name or by phone,
     * with the same negated phone condition.
     */
    public RealmResults<User> searchContacts(String query, boolean isSearchingForForward) {
        RealmQuery<User> realmQuery;

        //excluding Self chat from search as well
        if (isSearchingForForward) {
            realmQuery = realm.where(User.class);
            //match active groups by name
            realmQuery.contains("userName", query, Case.INSENSITIVE);
            realmQuery.equalTo("group.isActive", true);
            realmQuery.equalTo("isGroupBool", true);
            realmQuery.or();//start new OR block
            //match users by name
            realmQuery.contains("userName", query, Case.INSENSITIVE);
            realmQuery.equalTo("isGroupBool", false);
            realmQuery.or();
            //match by number
            realmQuery.contains("phone", query);
            realmQuery.equalTo("isGroupBool", true);
            realmQuery.equalTo("group.isActive", true);
            realmQuery.or();//start new OR block
            realmQuery.contains("phone", query);
            realmQuery.equalTo("isGroupBool", false);
            realmQuery.not();
            //Self Chat
            realmQuery.in("phone", new String[]{UserUtils.getCurrentPhone()});
        } else {
            realmQuery = realm.where(User.class);
            //if we are looking for contact then try to get the contacts only
            realmQuery.equalTo("isStoredInContacts", true);
            realmQuery.equalTo("isGroupBool", false);
            realmQuery.contains("userName", query, Case.INSENSITIVE);
            realmQuery.or();//start new OR block
            //if we are looking for numbers then try to get the numbers only
            realmQuery.equalTo("isStoredInContacts", true);
            realmQuery.equalTo("isGroupBool", false);
            realmQuery.contains("phone", query);
            //Self Chat
            realmQuery.not();
            realmQuery.in("phone", new String[]{UserUtils.getCurrentPhone()});//exclude self chat
        }


        return realmQuery.findAll();
    }

    /**
     * Non-group users stored in contacts, sorted by name ascending, with the current user's phone
     * excluded.
     */
    public RealmResults<User> getRegisteredUsers() {

        RealmQuery<User> query = realm.where(User.class);
        query.not();
        query.in("phone", new String[]{UserUtils.getCurrentPhone()});//Excluding self
        query.equalTo("isGroupBool", false);
        query.equalTo("isStoredInContacts", true);
        return query.findAll().sort("userName");
    }

    /**
     * Active groups or any non-group user, sorted by name in descending order; unlike
     * getRegisteredUsers it does not require isStoredInContacts.
     */
    public RealmResults<User> getRegisteredContacts() {
        RealmQuery<User> query = realm.where(User.class);
        //pick active groups only
        query.equalTo("isGroupBool", true);
        query.equalTo("group.isActive", true);
        query.or();//start new OR block
        query.equalTo("isGroupBool", false);
        query.not();
        query.in("phone", new String[]{UserUtils.getCurrentPhone()});//Excluding self
        return query.findAll().sort("userName", Sort.DESCENDING);
    }

    public RealmResults<OutgoingItem> getAllOutgoingItems() {
        RealmQuery<OutgoingItem> query = realm.where(OutgoingItem.class);
        return query.findAll();
    }

    public RealmResults<PendingItem> getAllPendingItems() {
        RealmQuery<PendingItem> query = realm.where(PendingItem.class);
        return query.findAll();
    }

    /**
     * Deletes every outgoing item with this id without opening a transaction, so the caller must
     * already be inside one.
     */
    public void deleteOutgoingItems(String id) {
        RealmQuery<OutgoingItem> query = realm.where(OutgoingItem.class);
        query.equalTo(DbKeys.ID, id);
        RealmResults<OutgoingItem> outgoingItems = query.findAll();
        outgoingItems.deleteAllFromRealm();
    }

    /**
     * Like deleteOutgoingItems, this needs a write transaction already open by the caller.
     */
    public void deletePendingItems(String id) {
        RealmQuery<PendingItem> query = realm.where(PendingItem.class);
        query.equalTo(DbKeys.ID, id);
        RealmResults<PendingItem> pendingItems = query.findAll();
        pendingItems.deleteAllFromRealm();
    }

    /**
     * Stores the announcement as a PendingItem; copyToRealmOrUpdate replaces any item with the
     * same primary key.
     */
    public void saveAnnouncement(String content, String groupId, boolean isCreated) {
        PendingItem pendingItem = new PendingItem(content, groupId, isCreated);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(pendingItem);
        realm.commitTransaction();
    }

    /**
     * Saves a marker MediaFile under the id; deleteMediaFromChat both writes these and later
     * removes them.
     */
    public void saveMediaFile(String id) {
        MediaFile mediaFile = new MediaFile(id);
        saveObject(mediaFile);
    }

    /**
     * Looks a job up by media id and voice flag, returning -1 when none matches; the same id can
     * have separate voice and non-voice jobs.
     */
    public int getMediaJobId(String mediaId, boolean isVoiceMessage) {
        RealmQuery<MediaJob> mediaJobQuery = realm.where(MediaJob.class);
        mediaJobQuery.equalTo("id", mediaId);
        mediaJobQuery.equalTo("isVoiceMessage", isVoiceMessage);
        MediaJob mediaJob = mediaJobQuery.findFirst();
        if (mediaJob != null) {
            return mediaJob.getJobId();
        }
        return -1;
    }

    /**
     * Reverse lookup from job id to media id, also keyed by the voice flag, giving an empty string
     * when no job matches.
     */
    public String getMediaIdByJob(int jobId, boolean isVoiceMessage) {
        RealmQuery<MediaJob> mediaJobQuery = realm.where(MediaJob.class);
        mediaJobQuery.equalTo("jobId", jobId);
        mediaJobQuery.equalTo("isVoiceMessage", isVoiceMessage);
        MediaJob mediaJob = mediaJobQuery.findFirst();
        if (mediaJob != null) {
            return mediaJob.getId();
        }
        return "";
    }

    /**
     * copyToRealm only inserts; it does not merge with a stored job.
     */
    public void saveMediaJob(MediaJob mediaJob) {
        realm.beginTransaction();
        realm.copyToRealm(mediaJob);
        realm.commitTransaction();
    }

    public void deleteMediaJob(String id, boolean isVoiceMessage) {
        RealmQuery<MediaJob> mediaJobQuery = realm.where(MediaJob.class);
        mediaJobQuery.equalTo("id", id);
        mediaJobQuery.equalTo("isVoiceMessage", isVoiceMessage);
        MediaJob mediaJob = mediaJobQuery.findFirst();
        if (mediaJob != null) {
            realm.beginTransaction();
            mediaJob.deleteFromRealm();
            realm.commitTransaction();
        }
    }

    /**
     * Records when the user's image was last fetched, in a transaction that commits or cancels as
     * a unit.
     */
    public void setUserImageFetchTime(String uid, final long time) {
        User user = getUser(uid);
        if (user == null) return;
        realm.executeTransaction(realm -> user.setLastTimeFetchedImage(time));
    }

    /**
     * The thumbnail URL is set on the stored user, which is then written back with
     * copyToRealmOrUpdate.
     */
    public void setUserThumbImg(String uid, String thumbImgUrl) {
        RealmQuery<User> query = realm.where(User.class);
        query.equalTo("uid", uid);
        User user = query.findFirst();
        if (user == null) return;
        realm.beginTransaction();
        user.setThumbImg(thumbImgUrl);
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
    }

    /**
     * Matches on DbKeys.ID, the message id field, and returns every hit; deleteMediaFromChat,
     * updateMessagesContent and the bulk status setters all look messages up through it.
     */
    public RealmResults<Message> getMessagesByChatId(String chatId) {
        RealmQuery<Message> query = realm.where(Message.class);
        query.equalTo(DbKeys.ID, chatId);
        return query.findAll();
    }

    /**
     * Cancels the open transaction on this handle and discards its uncommitted database changes;
     * files already deleted inside it stay deleted. Realm throws if no transaction is open.
     */
    public void cancelAllWrites() {
        realm.cancelTransaction();
    }
}
