/*
 * Local record of one pending group announcement, keyed by messageId. The no-argument constructor
 * is for Realm. The other one generates a random UUID key, so two items with the same content and
 * group are stored as separate rows.
 */
package com.devlomi.fireapp.model.realms;

import java.util.UUID;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

//a group announcement waiting to be sent
public class PendingItem extends RealmObject {
    @PrimaryKey
    private String messageId;
    private String content;
    private String groupId;
    private boolean isCreated;

    public PendingItem() {
    }

    public PendingItem(String content, String groupId, boolean isCreated) {
        this.messageId = UUID.randomUUID().toString();
        this.content = content;
        this.groupId = groupId;
        this.isCreated = isCreated;
    }
}
