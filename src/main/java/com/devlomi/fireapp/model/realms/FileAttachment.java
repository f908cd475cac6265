package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;

//a file sent in a message; nothing here reads what it holds
public class FileAttachment extends RealmObject {

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public FileAttachment() {
    }
}
