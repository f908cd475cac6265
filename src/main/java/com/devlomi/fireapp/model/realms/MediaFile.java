package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

//the media of a message that was deleted
public class MediaFile extends RealmObject {
    @PrimaryKey
    private String messageId;

    public MediaFile() {
    }

    /**
     * Keyed by the id of the message whose media was deleted.
     */
    public MediaFile(String messageId) {
        this.messageId = messageId;
    }
}
