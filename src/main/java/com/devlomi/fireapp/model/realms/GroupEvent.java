/*
 * A group event with its two context strings and type, which createGroupEvent stores as a message
 * in the group's chat. The message content joins the three parts with colons.
 */
package com.devlomi.fireapp.model.realms;

import com.devlomi.fireapp.utils.RealmManager;

import io.realm.RealmObject;

import java.util.UUID;

public class GroupEvent extends RealmObject {
    private String contextStart;
    private int eventType;
    private String contextEnd;
    private String eventId;

    public GroupEvent() {
    }

    /**
     * Only this constructor sets eventId, to a random UUID; the no-argument one Realm uses leaves
     * it null.
     */
    public GroupEvent(String contextStart, int eventType, String contextEnd) {
        this.contextStart = contextStart;
        this.eventType = eventType;
        this.contextEnd = contextEnd;
        this.eventId = UUID.randomUUID().toString();
    }

    //stores this event once as a group event message (type 9999) in the group's chat
    public void createGroupEvent(User groupUser, String eventId) {
        RealmManager realmManager = RealmManager.getInstance();
        // The check makes the call idempotent: a second call with the same id stores nothing.
        if (realmManager.messageExists(eventId)) return;

        Message message = new Message();
        // The id comes from the argument, not from this object's eventId.
        message.setMessageId(eventId);
        message.setChatId(groupUser.getUid());
        message.setType(9999);
        // Example: contextStart a, eventType 3 and contextEnd b give a:3:b.
        message.setContent(contextStart + ":" + eventType + ":" + contextEnd);
        message.setTimestamp(String.valueOf(System.currentTimeMillis()));
        realmManager.saveMessageWithUser(message, groupUser);
    }

    public String getContextStart() {
        return contextStart;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getContextEnd() {
        return contextEnd;
    }

    public void setContextEnd(String contextEnd) {
        this.contextEnd = contextEnd;
    }

    public String getEventId() {
        return eventId;
    }
}
