package com.devlomi.fireapp.utils;

import android.content.Context;

import app.ids.core.data.fields.DbKeys;
import app.ids.core.data.fields.MessageTypes;
import app.ids.core.events.GroupEvent;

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

    private Realm realm;
    private static RealmManager instance;

    private RealmManager() {
        realm = Realm.i0();

    }

    private Broadcast findBroadcast(String broadcastId) {
        RealmQuery<Broadcast> query = realm.x0(Broadcast.class);
        query.n("broadcastId", broadcastId);
        return query.t();
    }

    public static RealmManager getInstance() {
        instance = new RealmManager();
        return instance;
    }

    public int nextNotificationId() {
        Number number = realm.x0(Chat.class).C("notificationId");
        return number != null ? number.intValue() + 1 : 1;
    }

    public int nextJobId() {
        Number number = realm.x0(MediaJob.class).C("jobId");
        return number != null ? number.intValue() + 1 : 1;
    }

    public boolean chatExists(String chatId) {
        RealmQuery<Chat> query = realm.x0(Chat.class);
        query.n(DbKeys.CHAT_ID, chatId);
        return !query.s().isEmpty();
    }

    public boolean messageExists(String msgId) {
        RealmQuery<Message> query = realm.x0(Message.class);
        query.n(DbKeys.ID, msgId);
        return !query.s().isEmpty();
    }

    public void saveChatForUser(User user) {
        //we should check if this chat exists
        String chatId = user.getUid();
        if (!chatExists(chatId)) {

            Chat chat = new Chat();
            chat.setChatId(chatId);
            chat.setUser(user);
            chat.setLastMessageTimestamp(String.valueOf(new Date().getTime()));
            chat.setNotificationId(nextNotificationId());


            saveObject(chat);
        }
    }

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
            saveObject(chat);

        }


        updateChatWithMessage(chatId, message);


    }

    public void saveMessageWithUser(Message message, User user) {
        saveObject(message);

        saveMessageForUser(message, user);

    }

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

    public void saveIncomingMessage(Context context, Message message,  String senderNumber) {
        saveObject(message);
        saveMessageWithNewUser(context, message, senderNumber);
    }

    public Chat getChat(String chatId) {
        RealmQuery<Chat> query = realm.x0(Chat.class);
        query.n(DbKeys.CHAT_ID, chatId);
        return query.t();
    }

    public MediaFile getMediaFile(String id) {
        RealmQuery<MediaFile> query = realm.x0(MediaFile.class);
        query.n(DbKeys.ID, id);
        return query.t();
    }

    private void deleteMediaFile(String id) {
        MediaFile mediaFile = getMediaFile(id);
        if (mediaFile == null) return;

        realm.a();
        mediaFile.deleteFromRealm();
        realm.g();
    }


    private void updateChatTimestamp(Chat chat, String timestamp) {
        realm.a();
        chat.setLastMessageTimestamp(timestamp);
        realm.g();
    }

    public void updateChatWithMessage(String chatId, Message message) {

        Chat chat = getChat(chatId);
        if (chat == null) return;
        realm.a();
        chat.setLastMessage(getMessage(message.getMessageId(), chatId));
        chat.setLastMessageTimestamp(message.getTimestamp());
        realm.W(chat);

        realm.g();


    }

    public void updateChatLastMessage(Message message) {
        String chatId = message.getChatId();
        Chat chat = getChat(chatId);
        if (chat == null) return;
        realm.a();
        chat.setLastMessage(getMessage(message.getMessageId(), chatId));
        chat.setLastMessageTimestamp(message.getTimestamp());
        realm.W(chat);

        realm.g();


    }

    public void setMessagesStatusByChat(String chatId, int status) {
        RealmResults<Message> messages = getMessagesByChatId(chatId);


        for (Message message : messages) {
            realm.a();
            message.setDownloadUploadState(status);
            realm.g();

        }


    }

    public void setMessagesStateAndPath(String chatId, int state, String localFilePath) {
        realm.a();
        RealmResults<Message> messages = getMessagesByChatId(chatId);
        for (Message message : messages) {
            if (state == 2) {
                message.setMessageStatus(1);
            }
            message.setDownloadUploadState(state);
            message.setLocalPath(localFilePath);

        }
        realm.g();
    }

    public RealmResults<UserStatuses> getUserStatuses() {
        RealmQuery<UserStatuses> query = realm.x0(UserStatuses.class);
        query.D();
        query.w("userId", new String[]{CallConstants.getCurrentUserId()});
        //only statuses newer than the time threshold
        query.c("lastStatusTimestamp", TimeUtils.getTimeThreshold(), Long.MAX_VALUE);
        query.A("statuses");

        return query.s().B("areAllSeen", Sort.ASCENDING, "lastStatusTimestamp", Sort.DESCENDING);
    }

    public RealmResults<UserStatuses> searchUserStatuses(String name) {
        RealmQuery<UserStatuses> query = realm.x0(UserStatuses.class);
        query.D();
        query.w("userId", new String[]{CallConstants.getCurrentUserId()});
        query.c("lastStatusTimestamp", TimeUtils.getTimeThreshold(), new Date().getTime());
        query.e("user.userName", name, Case.INSENSITIVE);

        return query.s().B("areAllSeen", Sort.ASCENDING, "lastStatusTimestamp", Sort.DESCENDING);
    }

    public Status getStatus(String statusId) {
        RealmQuery<Status> query = realm.x0(Status.class);
        query.n("statusId", statusId);
        return query.t();
    }

    public RealmResults<Status> getMyStatuses() {
        RealmQuery<Status> query = realm.x0(Status.class);
        query.G("userId", CallConstants.getCurrentUserId());
        return query.s();
    }

    public UserStatuses getUserStatusesById(String userId) {

        RealmQuery<UserStatuses> query = realm.x0(UserStatuses.class);
        query.n("userId", userId);
        query.A("statuses");
        return query.t();
    }

    public void addStatusToUserStatuses(String statusUserId, final Status status) {
        UserStatuses userStatuses = getUserStatusesById(statusUserId);
        User user = getUser(statusUserId);

        realm.a();

        if (userStatuses == null) {
            //no status for this user
            RealmList<Status> statuses = new RealmList<>();
            statuses.add(status);
            userStatuses = new UserStatuses(statusUserId, status.getTimestamp(), user, statuses);
            realm.W(userStatuses);
        } else {
            RealmList<Status> statuses = userStatuses.getStatuses();
            if (!statuses.contains(status)) {
                statuses.add(status);

                userStatuses.setLastStatusTimestamp(status.getTimestamp());
                userStatuses.setUser(user);


                //a new status has not been seen yet
                userStatuses.setAreAllSeen(false);
            }
        }

        realm.g();
    }


    public void setStatusLocalPath(String statusId, String path) {
        Status status = getStatus(statusId);

        if (status != null) {
            realm.a();
            status.setLocalPath(path);
            realm.g();
        }
    }

    public void markStatusSeen(String statusId) {
        Status status = getStatus(statusId);
        if (status == null) return;

        realm.a();
        status.setSeen(true);
        realm.g();


    }

    public void markStatusesSeen(String userId) {
        UserStatuses userStatuses = getUserStatusesById(userId);
        if (userStatuses == null) return;

        realm.a();
        userStatuses.setAreAllSeen(true);
        realm.g();
    }

    public void setStatusSeenCountSent(String statusId) {
        Status status = getStatus(statusId);
        if (status == null) return;

        realm.a();
        status.setSeenCountSent(true);
        realm.g();
    }

    public void setStatusSeenCount(String statusId, int count) {
        Status status = getStatus(statusId);
        if (status == null) return;

        if (count == status.getSeenCount()) return;

        realm.a();
        status.setSeenCount(count);
        realm.g();

    }

    public void addSeenByUsers(String statusId, final List<SeenBy> seenByUsers) {
        final Status status = getStatus(statusId);
        if (status == null) return;

        realm.e0(realm1 -> {
            RealmList<SeenBy> seenByList = status.getSeenBy();
            for (SeenBy seenBy : seenByUsers) {
                if (!seenByList.contains(seenBy)) {
                    seenByList.add(seenBy);
                }
            }
        });
    }

    public void deleteStatus(String userId, String statusId) {
        Status status = getStatus(statusId);
        UserStatuses userStatuses = getUserStatusesById(userId);

        if (status == null || userStatuses == null) return;

        realm.a();//start cancelable transaction

        if (!userId.equals(CallConstants.getCurrentUserId())) {
            if (status.getLocalPath() != null) {
                FileUtils.deleteFile(status.getLocalPath());
            }
        }


        userStatuses.getStatuses().remove(status);
        status.deleteFromRealm();

        realm.g();//end of cancelable transaction
    }

    public void deleteStatusesNotIn(List<String> statusIds) {
        RealmResults<Status> myStatuses = getMyStatuses();

        for (Status status : myStatuses) {
            if (!statusIds.contains(status.getStatusId())) {
                deleteStatus(status.getUserId(), status.getStatusId());
            }
        }
    }

    public void addBroadcastRecipient(String broadcastId, User user) {
        Broadcast broadcast = findBroadcast(broadcastId);
        if (broadcast == null) return;

        RealmList<User> users = broadcast.getUsers();
        if (users == null) return;

        realm.a();
        users.add(user);
        realm.g();

    }

    public void removeBroadcastRecipient(String broadcastId, String uid) {
        Broadcast broadcast = findBroadcast(broadcastId);
        if (broadcast == null) return;


        RealmList<User> users = broadcast.getUsers();
        realm.a();
        User user = ListUtils.findUser(uid, users);
        users.remove(user);
        realm.g();
    }

    public void deleteUser(String uid) {


        RealmQuery<User> userQuery = realm.x0(User.class);
        userQuery.n("uid", uid);
        User user = userQuery.t();


        RealmQuery<Chat> chatQuery = realm.x0(Chat.class);
        chatQuery.n(DbKeys.CHAT_ID, uid);
        Chat chat = chatQuery.t();


        Broadcast broadcast = findBroadcast(uid);

        RealmResults<Message> messages = getSortedMessagesForChat(uid);


        realm.a();//start cancelable transaction
        //delete everything related to the user


        if (chat != null) chat.deleteFromRealm();
        if (broadcast != null) broadcast.deleteFromRealm();
        messages.h();
        user.deleteFromRealm();


        realm.g();// end cancelable transaction


    }

    public void saveObject(final RealmObject object) {

        realm.a();

        if (object instanceof Message) {
            realm.U(object);
        } else {
            realm.W(object);
        }

        realm.g();
    }

    public void setCallUser(String userId, String callId) {
        User user = getUser(userId);
        Call call = getCall(callId);

        if (user == null || call == null) return;

        realm.a();
        call.setUser(user);
        realm.g();
    }

    public List<Message> getLatestSeenBy(RealmList seenByList) {
        RealmResults<Message> seenByUsers = seenByList
                .A("seenAt", Sort.DESCENDING);

        List<Message> seenByMessagesList = seenByList;

        if (seenByList.size() > 6) {
            seenByMessagesList = new ArrayList<>(seenByUsers.subList(0, 6));
            Collections.reverse(seenByMessagesList);
        }
        return seenByMessagesList;
    }

    public RealmResults<SeenBy> getSortedSeenBy(RealmList<SeenBy> seenByList) {
        return seenByList.A("seenAt", Sort.DESCENDING);
    }

    public void setGroupActive(String groupId, boolean isGroupActive) {
        User user = getUser(groupId);

        if (user == null) return;

        if (user.getGroup().isActive() != isGroupActive) {
            realm.a();
            user.getGroup().setActive(isGroupActive);
            realm.g();
        }

    }

    public void setGroupImageUrl(String groupId, String imageUrl) {
        RealmQuery<Group> query = realm.x0(Group.class);
        query.n("groupId", groupId);
        Group group = query.t();
        if (group == null) return;
        realm.a();
        group.setImageUrl(imageUrl);
        realm.g();
    }

    public void addUsersToGroup(String groupId, ArrayList<User> usersToBeAdded) {
        User user = getInstance().getUser(groupId);
        if (user == null || user.getGroup() == null || user.getGroup().getUsers() == null)
            return;
        RealmList<User> groupList = user.getGroup().getUsers();
        realm.a();
        groupList.addAll(usersToBeAdded);
        realm.g();
    }

    public void updateUserPhoto(String uid, String photoUrl, String localPath, String previousFilePath) {
        User user = getUser(uid);

        if (user == null) return;

        realm.a();

        if (user.getPhoto() == null || !user.getPhoto().equals(photoUrl)) {
            user.setPhoto(photoUrl);
        }

        user.setUserLocalPhoto(localPath);
        realm.g();

        FileUtils.deleteFile(previousFilePath);
    }

    public void updateUserInfo(User newUser, User storedUser, String name, boolean isStoredInContacts) {
        realm.a();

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

        if (storedUser.getAppVer() == null ? newUser.getAppVer() != null : !storedUser.getAppVer().equals(newUser.getAppVer())) {
            storedUser.setAppVer(newUser.getAppVer());
        }

        realm.g();
    }

    public void setGroupAdmin(String groupId, String uid, boolean isAdmin) {
        User user = getUser(groupId);
        if (user == null || user.getGroup() == null) return;

        realm.a();
        RealmList<String> admins = user.getGroup().getAdmins();
        if (!isAdmin) {
            admins.remove(uid);
        } else {
            if (!admins.contains(uid)) {
                admins.add(uid);
            }
        }
        realm.g();

    }

    public void updateGroupName(String groupId, String groupName) {
        User user = getUser(groupId);

        if (user == null || user.getGroup() == null) return;

        realm.a();

        if (!user.getUserName().equals(groupName)) {
            user.setUserName(groupName);
        }

        realm.g();
    }

    public void addUserToGroup(String groupId, User user) {
        User group = getInstance().getUser(groupId);
        if (group == null || group.getGroup() == null || group.getGroup().getUsers() == null)
            return;
        RealmList<User> groupList = group.getGroup().getUsers();
        if (!groupList.contains(user)) {
            realm.a();
            groupList.add(user);
            realm.g();
        }
    }

    public void setUserBlocked(User user, boolean blocked) {
        if (user == null) return;

        realm.a();
        user.setBlocked(blocked);
        realm.W(user);
        realm.g();
    }

    public void removeUserFromGroup(String groupId, String uid) {
        User group = getUser(groupId);
        User user = getUser(uid);
        if (group == null || group.getGroup() == null || user == null) return;


        RealmList<User> groupList = group.getGroup().getUsers();
        RealmList<String> groupAdmins = group.getGroup().getAdmins();
        realm.a();
        groupList.remove(user);
        if (groupAdmins.contains(uid)) {
            groupAdmins.remove(uid);
        }
        realm.g();

    }

    public void clearGroupMembers(String groupId) {

        User group = getInstance().getUser(groupId);
        if (group == null || group.getGroup() == null)
            return;
        Group g = group.getGroup();
        realm.a();
        g.setActive(false);
        g.getAdmins().clear();
        //remove yourself from the members
        RealmList<User> groupList = g.getUsers();
        User currentUser = UserUtils.getCurrentUser();
        if (groupList.contains(currentUser)) {
            groupList.remove(currentUser);
        }

        realm.g();
    }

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

        List<String> currentMembers = new ArrayList<>();

        List<String> newMembers = new ArrayList<>();


        //get current members id (the members that we have before syncing the group)
        for (User u : group.getUsers()) {
            currentMembers.add(u.getUid());
        }

        realm.a();//start cancellable transaction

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

        List<String> membersToBeRemoved = ListUtils.difference(currentMembers, newMembers);
        //either remove or add new ones
        for (String toBeRemoved : membersToBeRemoved) {
            if (newMembers.contains(toBeRemoved)) {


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


                if (toBeRemoved.equals(CallConstants.getCurrentUserId())) {
                    group.setActive(true);
                    EventBus.getDefault().post(new GroupEvent(groupId, true));
                }

            } else {
                User userToBeRemoved = ListUtils.findUser(toBeRemoved, groupList);

                if (userToBeRemoved != null) {
                    groupList.remove(userToBeRemoved);


                    if (toBeRemoved.equals(CallConstants.getCurrentUserId())) {
                        group.setActive(false);
                        EventBus.getDefault().post(new GroupEvent(groupId, false));
                    }
                }
            }
        }


        realm.g();//end cancellable transaction


        return usersNotFound;
    }

    public void addMessageToChat(String msgId, String chatId) {

        Message message = getMessage(msgId, chatId);
        if (message == null) return;

        Chat chat = getChat(chatId);
        if (chat != null) {
            int unReadMessages = chat.getUnReadCount();
            RealmList<Message> chatMessages = chat.getUnReadMessages();

            realm.a();//start cancelable transaction

            chatMessages.add(message);
            chat.setUnReadCount(++unReadMessages);
            if (chat.getFirstUnreadMessageId().equals("")) {
                chat.setFirstUnreadMessageId(message.getMessageId());
            }

            realm.g();//end
        }
    }

    private void updateChatAfterMessageRemoved(String chatId, Message message, Chat chatWhereMessageRemoved) {
        if (chatWhereMessageRemoved == null) return;
        Message lastMessageForChat = chatWhereMessageRemoved.getLastMessage();
        //if it is the last message then point the chat to the message before it
        if (lastMessageForChat != null && lastMessageForChat.getMessageId().equals(message.getMessageId())) {
            RealmQuery<Message> query1 = realm.x0(Message.class);
            query1.n(DbKeys.CHAT_ID, chatId);
            RealmResults<Message> messages = query1.s();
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

    public void deleteMessage(String chatId, String msgId, boolean deleteFileFromLocal) {
        Message message = getMessage(msgId, chatId);
        if (message == null) return;

        if (deleteFileFromLocal) {
            if (!message.shouldKeepLocalFile())
                FileUtils.deleteFile(message.getLocalPath());
        }

        //update the chat's last message
        Chat chatWhereMessageRemoved = getChat(chatId);
        if (chatWhereMessageRemoved != null) {
            updateChatAfterMessageRemoved(chatId, message, chatWhereMessageRemoved);
        }


        realm.a();//start cancellable transaction
        message.deleteFromRealm();
        realm.g();

    }

    public void deleteMessagesForChat(String chatId, boolean deleteFilesFromLocalStorage) {
        RealmQuery<Message> query = realm.x0(Message.class);
        query.n(DbKeys.CHAT_ID, chatId);
        RealmResults<Message> ChatMessages = query.s();
        //if it is empty then there is no need to start an unnecessary transaction
        if (ChatMessages.isEmpty()) return;

        realm.a();//start cancelable transaction

        if (deleteFilesFromLocalStorage) {
            for (Message msg : ChatMessages) {
                FileUtils.deleteFile(msg.getLocalPath());
            }
        }

        ChatMessages.h();
        realm.g();//end cancelable transaction
    }

    public void clearChatMessages(String chatId) {
        Chat chat = getChat(chatId);
        if (chat == null) return;

        RealmList<Message> chatMessages = chat.getUnReadMessages();


        realm.a();


        chat.setUnReadCount(0);

        if (CallNotificationHelper.shouldMarkMessagesSeen()) {
            for (Message msg : chatMessages) {
                msg.setSeen(true);
            }
        }


        chatMessages.clear();
        realm.g();
    }


    public void deleteMediaFromChat(String chatId) {

        RealmResults<Message> messages = getMessagesByChatId(chatId);
        if (messages.isEmpty()) {
            saveMediaFile(chatId);
            return;
        }

        realm.a();

        for (Message msg : messages) {
            if (MessageTypes.isDeleted(msg.getType()))
                continue; //already deleted media

            if (msg.hasLocalFile()) {
                FileUtils.deleteFile(msg.getLocalPath());
                msg.setLocalPath(null);
            }

            int state = MessageTypes.isSentType(msg.getType()) ? 30 : 31;
            msg.setType(state);
            Chat chat = getChat(msg.getChatId());
            if (chat != null) {
                chat.getUnReadMessages().remove(msg);
                int unread = chat.getUnReadCount();
                if (unread > 0) {
                    chat.setUnReadCount(--unread);
                }

            }


        }


        realm.g();
        deleteMediaFile(chatId);

    }

    public Call getCall(String callId) {
        RealmQuery<Call> query = realm.x0(Call.class);
        query.n("callId", callId);
        return query.t();
    }

    public void setCallState(String callId, int state) {
        Call call = getCall(callId);
        if (call == null) return;

        realm.a();
        call.setState(state);
        realm.g();
    }

    public void setCallMissed(String callId) {
        Call call = getCall(callId);
        if (call == null) return;

        realm.a();
        call.setCallType(2);
        realm.g();
    }

    public void deleteCall(Call call) {
        if (call == null) return;
        realm.a();
        call.deleteFromRealm();
        realm.g();
    }

    public void resetChat(Chat chat) {
        Chat refreshedChat = realm.Q(chat);

        realm.a();
        if (refreshedChat.getLastMessage() != null) {
            Message lastMessage = getMessage(refreshedChat.getLastMessage().getMessageId(), refreshedChat.getChatId());
            refreshedChat.setLastMessage(lastMessage);
        }

        refreshedChat.getUnReadMessages().clear();
        realm.W(refreshedChat);
        realm.g();
    }

    public void deleteChat(String chatId) {
        realm.a();
        RealmQuery<Chat> query = realm.x0(Chat.class);
        query.n(DbKeys.CHAT_ID, chatId);
        query.s().i();

        RealmResults<Message> messages = getSortedMessagesForChat(chatId);
        messages.h();

        realm.g();
    }

    public void deleteGroup(String groupId) {
        RealmQuery<GroupRecord> query = realm.x0(GroupRecord.class);
        query.n("groupId", groupId);
        RealmResults<GroupRecord> groups = query.s();
        if (groups.isEmpty()) return;

        realm.a();
        groups.h();
        realm.g();
    }

    public void markMessagesCanceled(String chatId) {
        Chat chat = getChat(chatId);

        if (chat == null)
            return;


        RealmQuery<Message> query = realm.x0(Message.class);
        query.n(DbKeys.CHAT_ID, chatId);
        query.G(DbKeys.FROM, CallConstants.getCurrentUserId());
        query.F(DbKeys.TYPE, 9999);
        query.F(DbKeys.STATUS, 3);
        RealmResults<Message> messages = query.s();

        for (Message message : messages) {

            realm.a();
            message.setMessageStatus(3);
            realm.g();
        }
    }

    public RealmResults<Chat> getUnmutedChats() {
        RealmQuery<Chat> query = realm.x0(Chat.class);
        query.F("unReadCount", 0);
        query.E("isMuted", true);
        return query.s().t(DbKeys.LAST_TIMESTAMP, Sort.ASCENDING);
    }

    public boolean hasMutedUnread() {
        RealmQuery<Chat> query = realm.x0(Chat.class);
        query.F("unReadCount", 0);
        query.l("isMuted", true);
        return query.f() > 0;
    }

    public void setUserStatus(String uid, String status) {
        User user = getUser(uid);

        if (user == null) return;

        realm.e0(realm -> user.setStatus(status));
    }

    public void updateUserName(String uid, String userName) {
        User user = getUser(uid);

        if (user == null) return;

        realm.a();
        user.setUserName(userName);
        realm.g();
    }

    public User getUser(String uid) {
        RealmQuery<User> query = realm.x0(User.class);
        query.n("uid", uid);
        return query.t();
    }

    public User getUserByPhone(String phone) {
        RealmQuery<User> query = realm.x0(User.class);
        query.n("phone", phone);
        return query.t();
    }

    public GroupRecord getGroup(String groupId) {
        RealmQuery<GroupRecord> query = realm.x0(GroupRecord.class);
        query.n("groupId", groupId);
        return query.t();
    }

    public RealmResults<GroupRecord> getAllGroups() {
        RealmQuery<GroupRecord> query = realm.x0(GroupRecord.class);
        return query.s();
    }

    public RealmResults<Call> getCalls() {
        RealmQuery<Call> query = realm.x0(Call.class);

        return query.s().t(DbKeys.TIMESTAMP, Sort.DESCENDING);

    }


    public RealmResults<Call> searchCallsByUser(String query) {
        RealmQuery<Call> callQuery = realm.x0(Call.class);
        callQuery.e("user.userName", query, Case.INSENSITIVE);

        return callQuery.s().t(DbKeys.TIMESTAMP, Sort.DESCENDING);
    }

    public RealmResults<Chat> getChats() {
        return realm.x0(Chat.class).s().t(DbKeys.LAST_TIMESTAMP, Sort.DESCENDING);
    }

    public RealmResults<Chat> searchChatsByUser(String name) {
        RealmQuery<Chat> query = realm.x0(Chat.class);
        query.e("user.userName", name, Case.INSENSITIVE);
        return query.s();
    }

    public RealmResults<Message> getSortedMessagesForChat(String chatId) {
        RealmQuery<Message> query = realm.x0(Message.class);
        query.n(DbKeys.CHAT_ID, chatId);
        return query.s().s(DbKeys.TIMESTAMP);
    }

    public RealmResults<Message> getQueuedMessages() {
        RealmQuery<Message> query = realm.x0(Message.class);
        query.m(DbKeys.DIRECTION, 1);
        return query.s();
    }

    public RealmResults<Message> getPendingMessages() {
        RealmQuery<Message> query = realm.x0(Message.class);
        query.F(DbKeys.TYPE, 9999);
        query.m(DbKeys.STATUS, 0);
        query.F(DbKeys.DIRECTION, 4);
        return query.s();
    }

    public RealmResults<Message> getPendingMessagesForChat(String chatId) {
        RealmQuery<Message> query = realm.x0(Message.class);
        query.n(DbKeys.CHAT_ID, chatId);
        query.m(DbKeys.TYPE, 11);
        query.l(DbKeys.IS_SENT, false);
        return query.s();
    }


    public RealmResults<Message> getMediaMessagesForChat(String chatId) {
        RealmQuery<Message> query = realm.x0(Message.class);
        query.n(DbKeys.CHAT_ID, chatId);
        query.F(DbKeys.STATUS, 3);
        return query.s();
    }

    public RealmResults<Message> getSentMediaMessages(String chatId) {
        RealmQuery<Message> query = realm.x0(Message.class);
        query.n(DbKeys.CHAT_ID, chatId);
        query.G(DbKeys.FROM, CallConstants.getCurrentUserId());
        query.F(DbKeys.STATUS, 3);
        return query.s();
    }

    public RealmResults<Message> getMessagesForGroupMember(String chatId, String from) {
        RealmQuery<Message> query = realm.x0(Message.class);
        query.n(DbKeys.CHAT_ID, chatId);
        query.n(DbKeys.FROM, from);
        query.m(DbKeys.STATUS, 1);
        query.I();
        query.n(DbKeys.CHAT_ID, chatId);
        query.n(DbKeys.FROM, from);
        query.m(DbKeys.STATUS, 2);

        return query.s();
    }

    public RealmResults<Message> searchMessages(String chatId, String keyword) {
        RealmQuery<Message> query = realm.x0(Message.class);
        query.n(DbKeys.CHAT_ID, chatId);
        query.e(DbKeys.CONTENT, keyword, Case.INSENSITIVE);
        query.m(DbKeys.TYPE, 1);
        query.I();
        query.n(DbKeys.CHAT_ID, chatId);
        query.e(DbKeys.CONTENT, keyword, Case.INSENSITIVE);
        query.m(DbKeys.TYPE, 3);
        return query.s();

    }


    public void updateMessagesContent(String remoteId, String content) {
        RealmResults<Message> messages = getMessagesByChatId(remoteId);
        realm.a();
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
        realm.g();

    }

    public void setMessagesStatus(String remoteId, int status) {
        RealmResults<Message> messages = getMessagesByChatId(remoteId);
        realm.a();
        for (Message message : messages) {
            if (status == 2) {
                message.setMessageStatus(1);
            }
            message.setDownloadUploadState(status);
        }
        realm.g();
    }

    public void setMessageStatus(String remoteId, int status) {
        Message message = getMessageById(remoteId);


        if (message == null) return;
        realm.a();
        message.setMessageStatus(status);
        realm.g();


    }

    public void setMessageStatusInChat(String remoteId, String chatId, int status) {
        Message message = getMessage(remoteId, chatId);


        if (message == null) return;
        realm.a();
        message.setMessageStatus(status);
        realm.g();


    }

    public void markMessageStarred(String remoteId) {
        Message message = getMessageById(remoteId);


        if (message == null) return;
        if (message.isStarred()) return;

        realm.a();
        message.setStarred(true);
        realm.g();


    }

    public void markMessageStarredInChat(String remoteId, String chatId) {
        Message message = getMessage(remoteId, chatId);


        if (message == null) return;
        if (message.isStarred()) return;

        realm.a();
        message.setStarred(true);
        realm.g();


    }

    public void setMessageRemoteId(String id, String chatId, String remoteId) {
        Message message = getMessage(id, chatId);
        if (message == null) return;
        realm.a();
        message.setRemoteId(remoteId);
        realm.g();
    }

    public List<Message> getStarredMessages(String chatId) {
        RealmQuery<Message> query = realm.x0(Message.class);
        query.n(DbKeys.CHAT_ID, chatId);
        query.m(DbKeys.TYPE, 2);
        query.I();
        query.n(DbKeys.CHAT_ID, chatId);
        query.m(DbKeys.TYPE, 4);
        query.m(DbKeys.DIRECTION, 2);
        query.I();
        query.n(DbKeys.CHAT_ID, chatId);
        query.m(DbKeys.TYPE, 5);
        query.I();
        query.n(DbKeys.CHAT_ID, chatId);
        query.m(DbKeys.TYPE, 6);
        query.m(DbKeys.DIRECTION, 2);
        return query.s().s(DbKeys.TIMESTAMP);
    }

    public Message getMessageById(String remoteId) {
        RealmQuery<Message> query = realm.x0(Message.class);
        query.n(DbKeys.ID, remoteId);
        return query.t();
    }

    public Message getMessage(String remoteId, String chatId) {
        if (chatId == null)
            return getMessageById(remoteId);
        RealmQuery<Message> query = realm.x0(Message.class);
        query.n(DbKeys.ID, remoteId);
        query.n(DbKeys.CHAT_ID, chatId);
        return query.t();
    }

    public void setChatMuted(String chatId, boolean muted) {
        Chat chat = getChat(chatId);

        if (chat != null) {
            realm.a();
            chat.setMuted(muted);
            realm.g();
        }

    }

    public long getTotalUnreadCount() {
        RealmQuery<Chat> query = realm.x0(Chat.class);
        query.F("unReadCount", 0);
        query.E("isMuted", true);
        return query.M("unReadCount").longValue();
    }

    public long getMutedUnreadCount() {
        RealmQuery<Chat> query = realm.x0(Chat.class);
        query.F("unReadCount", 0);
        query.l("isMuted", true);
        return query.f();
    }

    //returns up to the 7 latest unseen messages, oldest first
    public List<Message> getRecentMessages() {
        RealmQuery<Message> query = realm.x0(Message.class);
        query.G(DbKeys.FROM, CallConstants.getCurrentUserId());
        query.F(DbKeys.TYPE, 9999);
        query.F(DbKeys.TYPE, 31);
        query.F(DbKeys.STATUS, 3);
        query.l("isSeen", false);
        RealmResults<Message> results = query.s()
                .t(DbKeys.TIMESTAMP, Sort.DESCENDING);


        int sizeLimit = 7;
        List<Message> messages = new ArrayList<>();

        if (results.size() < 7)
            sizeLimit = results.size();

        messages.addAll(results.subList(0, sizeLimit));

        Collections.reverse(messages);

        return messages;
    }


    public RealmResults<User> searchContacts(String query, boolean isSearchingForForward) {
        RealmQuery<User> realmQuery;

        //excluding Self chat from search as well
        if (isSearchingForForward) {
            realmQuery = realm.x0(User.class);
            //match active groups by name
            realmQuery.e("userName", query, Case.INSENSITIVE);
            realmQuery.l("group.isActive", true);
            realmQuery.l("isGroupBool", true);
            realmQuery.I();//start new OR block
            //match users by name
            realmQuery.e("userName", query, Case.INSENSITIVE);
            realmQuery.l("isGroupBool", false);
            realmQuery.I();
            //match by number
            realmQuery.d("phone", query);
            realmQuery.l("isGroupBool", true);
            realmQuery.l("group.isActive", true);
            realmQuery.I();//start new OR block
            realmQuery.d("phone", query);
            realmQuery.l("isGroupBool", false);
            realmQuery.D();
            //Self Chat
            realmQuery.w("phone", new String[]{UserUtils.getCurrentPhone()});
        } else {
            realmQuery = realm.x0(User.class);
            //if we are looking for contact then try to get the contacts only
            realmQuery.l("isStoredInContacts", true);
            realmQuery.l("isGroupBool", false);
            realmQuery.e("userName", query, Case.INSENSITIVE);
            realmQuery.I();//start new OR block
            //if we are looking for numbers then try to get the numbers only
            realmQuery.l("isStoredInContacts", true);
            realmQuery.l("isGroupBool", false);
            realmQuery.d("phone", query);
            //Self Chat
            realmQuery.D();
            realmQuery.w("phone", new String[]{UserUtils.getCurrentPhone()});//exclude self chat
        }


        return realmQuery.s();
    }

    public RealmResults<User> getRegisteredUsers() {

        RealmQuery<User> query = realm.x0(User.class);
        query.D();
        query.w("phone", new String[]{UserUtils.getCurrentPhone()});//Excluding self
        query.l("isGroupBool", false);
        query.l("isStoredInContacts", true);
        return query.s().s("userName");
    }

    public RealmResults<User> getRegisteredContacts() {
        RealmQuery<User> query = realm.x0(User.class);
        //pick active groups only
        query.l("isGroupBool", true);
        query.l("group.isActive", true);
        query.I();//start new OR block
        query.l("isGroupBool", false);
        query.D();
        query.w("phone", new String[]{UserUtils.getCurrentPhone()});//Excluding self
        return query.s().t("userName", Sort.DESCENDING);
    }

    public RealmResults<OutgoingItem> getAllOutgoingItems() {
        RealmQuery<OutgoingItem> query = realm.x0(OutgoingItem.class);
        return query.s();
    }

    public RealmResults<PendingItem> getAllPendingItems() {
        RealmQuery<PendingItem> query = realm.x0(PendingItem.class);
        return query.s();
    }

    public void deleteOutgoingItems(String id) {
        RealmQuery<OutgoingItem> query = realm.x0(OutgoingItem.class);
        query.n(DbKeys.ID, id);
        RealmResults<OutgoingItem> outgoingItems = query.s();
        outgoingItems.h();
    }

    public void deletePendingItems(String id) {
        RealmQuery<PendingItem> query = realm.x0(PendingItem.class);
        query.n(DbKeys.ID, id);
        RealmResults<PendingItem> outgoingItems = query.s();
        outgoingItems.h();
    }

    public void saveAnnouncement(String content, String groupId, boolean isCreated) {
        PendingItem pendingItem = new PendingItem(content, groupId, isCreated);
        realm.a();
        realm.W(pendingItem);
        realm.g();
    }

    public void saveMediaFile(String id) {
        MediaFile mediaFile = new MediaFile(id);
        saveObject(mediaFile);
    }

    public int getMediaJobId(String mediaId, boolean isVoiceMessage) {
        RealmQuery<MediaJob> mediaJobQuery = realm.x0(MediaJob.class);
        mediaJobQuery.n("id", mediaId);
        mediaJobQuery.l("isVoiceMessage", isVoiceMessage);
        MediaJob mediaJob = mediaJobQuery.t();
        if (mediaJob != null) {
            return mediaJob.getJobId();
        }
        return -1;
    }

    public String getMediaIdByJob(int jobId, boolean isVoiceMessage) {
        RealmQuery<MediaJob> mediaJobQuery = realm.x0(MediaJob.class);
        mediaJobQuery.m("jobId", jobId);
        mediaJobQuery.l("isVoiceMessage", isVoiceMessage);
        MediaJob mediaJob = mediaJobQuery.t();
        if (mediaJob != null) {
            return mediaJob.getId();
        }
        return "";
    }

    public void saveMediaJob(MediaJob mediaJob) {
        realm.a();
        realm.U(mediaJob);
        realm.g();
    }

    public void deleteMediaJob(String id, boolean isVoiceMessage) {
        RealmQuery<MediaJob> mediaJobQuery = realm.x0(MediaJob.class);
        mediaJobQuery.n("id", id);
        mediaJobQuery.l("isVoiceMessage", isVoiceMessage);
        MediaJob mediaJob = mediaJobQuery.t();
        if (mediaJob != null) {
            realm.a();
            mediaJob.deleteFromRealm();
            realm.g();
        }
    }

    public void setUserImageFetchTime(String uid, final long l) {
        User user = getUser(uid);
        if (user == null) return;
        realm.e0(realm -> user.setLastTimeFetchedImage(l));
    }

    public void setUserThumbImg(String uid, String thumbImgUrl) {
        RealmQuery<User> query = realm.x0(User.class);
        query.n("uid", uid);
        User user = query.t();
        if (user == null) return;
        realm.a();
        user.setThumbImg(thumbImgUrl);
        realm.W(user);
        realm.g();
    }

    public RealmResults<Message> getMessagesByChatId(String chatId) {
        RealmQuery<Message> query = realm.x0(Message.class);
        query.n(DbKeys.ID, chatId);
        return query.s();
    }

    public void cancelAllWrites() {
        realm.A();
    }
}
