/*
 * A Realm record of one chat per chatId: the other user, the last message with its timestamp kept
 * as text, a notification id, and the unread state as both a count and a list of messages.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Chat extends RealmObject {
    /**
     * Primary key, so each chatId has at most one stored Chat.
     */
    @PrimaryKey
    private String chatId;
    private User user;
    private Message lastMessage;
    private String lastMessageTimestamp;
    private int notificationId;
    /**
     * A separate counter; setting it leaves unReadMessages as it is, and changing the list leaves
     * the count as it is.
     */
    private int unReadCount;
    /**
     * Starts empty rather than null, so it can be read on a new Chat.
     */
    private RealmList<Message> unReadMessages = new RealmList<>();
    private String firstUnreadMessageId = "";
    private boolean isMuted;

    public Chat() {
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastMessageTimestamp(String lastMessageTimestamp) {
        this.lastMessageTimestamp = lastMessageTimestamp;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public RealmList<Message> getUnReadMessages() {
        return unReadMessages;
    }

    public String getFirstUnreadMessageId() {
        return firstUnreadMessageId;
    }

    public void setFirstUnreadMessageId(String firstUnreadMessageId) {
        this.firstUnreadMessageId = firstUnreadMessageId;
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }
}
