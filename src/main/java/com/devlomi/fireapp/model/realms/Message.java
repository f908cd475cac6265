/*
 * A Realm record of one chat message: who sent it and where, its content and type codes, delivery
 * and transfer state, its media on disk and remote, and links to a quoted status, a shared contact
 * and a file attachment. Chat holds messages as its last and unread ones, and GroupEvent builds
 * them for group events. Several field names equal DbKeys strings, such as messageId, senderId and
 * messageStatus, so renaming one here needs the key changed too.
 */
package com.devlomi.fireapp.model.realms;

import com.devlomi.fireapp.utils.RealmManager;

import java.io.File;

import io.realm.RealmObject;

public class Message extends RealmObject {
    /**
     * Not a primary key, so more than one stored message can carry the same id;
     * shouldKeepLocalFile passes this id to RealmManager to count copies.
     */
    private String messageId;
    private String chatId;
    //uid of the sender
    private String senderId;
    private String recipientId;
    private String remoteId;
    private String content;
    private int type;
    //the quoted story status
    private Status status;
    //sending/delivery status of the message
    private int messageStatus;
    private int downloadUploadState;
    private int direction;
    /**
     * Kept as text; GroupEvent writes System.currentTimeMillis as a decimal string.
     */
    private String timestamp;
    private String localPath;
    private String mediaKey;
    private String mimeType;
    private String thumbnail;
    private String fileUrl;
    private boolean starred;
    private boolean isSeen;
    private boolean isSent;
    //sent to a broadcast list
    private boolean isBroadcast;
    private ContactInfo contact;
    private FileAttachment attachment;

    public Message() {
    }

    public boolean hasLocalFile() {
        // False when no path is set or the file at it is gone, so a stored path alone does not
        // mean the media is on disk.
        return localPath != null && new File(localPath).exists();
    }

    //copies of this message in other chats (a broadcast) share its file: keep it while another copy is stored
    public boolean shouldKeepLocalFile() {
        // Example: two records returned give true and the file is kept; one gives false.
        return RealmManager.getInstance().getMessagesByChatId(messageId).size() > 1;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public void setDownloadUploadState(int downloadUploadState) {
        this.downloadUploadState = downloadUploadState;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getMediaKey() {
        return mediaKey;
    }

    public void setMediaKey(String mediaKey) {
        this.mediaKey = mediaKey;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public void setSeen(boolean seen) {
        isSeen = seen;
    }

    /**
     * There is no setter here, so this reads the stored value, or false on a new object.
     */
    public boolean isBroadcast() {
        return isBroadcast;
    }

    public ContactInfo getContact() {
        return contact;
    }

    public void setContact(ContactInfo contact) {
        this.contact = contact;
    }

    public FileAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(FileAttachment attachment) {
        this.attachment = attachment;
    }
}
