package com.devlomi.fireapp.model.realms;

import java.util.Objects;

import io.realm.RealmObject;

//a user who has seen a status, and when
public class SeenBy extends RealmObject {
    private User user;
    private long seenAt;

    public SeenBy() {
    }

    public SeenBy(User user, long seenAt) {
        this.user = user;
        this.seenAt = seenAt;
    }

    public User getUser() {
        return user;
    }

    public long getSeenAt() {
        return seenAt;
    }

    //one entry per user (the same uid)
    @Override
    public boolean equals(Object o) {
        // an entry whose user is null equals no other entry
        return o instanceof SeenBy && user != null && ((SeenBy) o).user != null
                && Objects.equals(user.getUid(), ((SeenBy) o).user.getUid());
    }

    /**
     * hashes by uid alone to agree with equals; an entry without a user hashes to 0
     */
    @Override
    public int hashCode() {
        return user != null ? Objects.hashCode(user.getUid()) : 0;
    }
}
