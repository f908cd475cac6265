/*
 * A Realm record of a broadcast list keyed by broadcastId; users starts empty, so a new object
 * returns an empty list, not null.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

//a broadcast list and its recipients
public class Broadcast extends RealmObject {
    @PrimaryKey
    private String broadcastId;
    private RealmList<User> users = new RealmList<>();

    public Broadcast() {
    }

    public RealmList<User> getUsers() {
        return users;
    }
}
