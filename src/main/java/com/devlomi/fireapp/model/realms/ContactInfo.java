package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;

//a contact shared in a message; nothing here reads what it holds
public class ContactInfo extends RealmObject {

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public ContactInfo() {
    }
}
