package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;

//a message waiting to go out
public class OutgoingItem extends RealmObject {
    /**
     * no primary key here, so two items may hold the same messageId
     */
    private String messageId;

    public OutgoingItem() {
    }
}
