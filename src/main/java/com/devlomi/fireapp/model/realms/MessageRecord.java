/*
 * Realm-stored copy of a chat message. fromMessageDto reads each field of a Message through its
 * getter and sets it on a new record, and toMessageDto moves the same fourteen fields back the
 * other way. Both methods must list the same fields, so a field added to only one side is lost on
 * a round trip. The rest of the class is plain accessors that those two methods call.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;

/**
 * Locally saved form of a {@link Message}, holding a {@link ContactInfo}
 * and a {@link FileAttachment}.
 * It contains also toMessageDto and fromMessageDto methods to convert between the two.
 **/
public class MessageRecord extends RealmObject {

    private String remoteId;
    private String senderId;
    private String recipientId;
    private String mediaKey;
    private String content;
    private int type;
    /**
     * Status, FileAttachment and ContactInfo are held as object fields and moved whole by the
     * conversions, not field by field.
     */
    private Status status;
    private FileAttachment attachment;
    private String mimeType;
    private String localPath;
    private String thumbnail;
    private String fileUrl;
    /**
     * The only field with a setter but no getter, so toMessageDto reads it directly.
     */
    private boolean starred;
    private ContactInfo contact;

    /**
     * Realm needs this public no-argument constructor; fromMessageDto also starts from it, with
     * null references, type 0 and starred false before each setter fills them in.
     */
    public MessageRecord() {
    }

    /**
     * The record is built with new, so it is not yet held by any Realm. A null message throws
     * NullPointerException at the first getter. For example, a Message with type 2 and starred
     * true gives a record whose getType returns 2 and whose starred field is true.
     */
    public static MessageRecord fromMessageDto(Message message) {
        MessageRecord messageRecord = new MessageRecord();
        messageRecord.setContact(message.getContact());
        messageRecord.setContent(message.getContent());
        messageRecord.setSenderId(message.getSenderId());
        messageRecord.setRecipientId(message.getRecipientId());
        messageRecord.setRemoteId(message.getRemoteId());
        messageRecord.setAttachment(message.getAttachment());
        messageRecord.setMediaKey(message.getMediaKey());
        messageRecord.setLocalPath(message.getLocalPath());
        messageRecord.setMimeType(message.getMimeType());
        messageRecord.setType(message.getType());
        messageRecord.setThumbnail(message.getThumbnail());
        messageRecord.setFileUrl(message.getFileUrl());
        messageRecord.setStarred(message.isStarred());
        messageRecord.setStatus(message.getStatus());

        return messageRecord;
    }

    /**
     * Builds a fresh Message from the record, setting fields in the same order as fromMessageDto,
     * so the two lists can be compared line by line when a field is added. A null record throws
     * NullPointerException at the first read.
     */
    public static Message toMessageDto(MessageRecord messageRecord) {
        Message message = new Message();

        message.setContact(messageRecord.getContact());
        message.setContent(messageRecord.getContent());
        message.setSenderId(messageRecord.getSenderId());
        message.setRecipientId(messageRecord.getRecipientId());
        message.setRemoteId(messageRecord.getRemoteId());
        message.setAttachment(messageRecord.getAttachment());
        message.setMediaKey(messageRecord.getMediaKey());
        message.setLocalPath(messageRecord.getLocalPath());
        message.setMimeType(messageRecord.getMimeType());
        message.setType(messageRecord.getType());
        message.setThumbnail(messageRecord.getThumbnail());
        message.setFileUrl(messageRecord.getFileUrl());
        // This class has no isStarred getter, so the field is read directly.
        message.setStarred(messageRecord.starred);
        message.setStatus(messageRecord.getStatus());


        return message;
    }

    public ContactInfo getContact() {
        return contact;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public FileAttachment getAttachment() {
        return attachment;
    }

    public String getMediaKey() {
        return mediaKey;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public Status getStatus() {
        return status;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public void setContact(ContactInfo contact) {
        this.contact = contact;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public void setAttachment(FileAttachment attachment) {
        this.attachment = attachment;
    }

    public void setMediaKey(String mediaKey) {
        this.mediaKey = mediaKey;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }


    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
