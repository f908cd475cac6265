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

    //one entry per user
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SeenBy)) return false;
        SeenBy other = (SeenBy) o;
        return user != null && other.user != null && Objects.equals(user.getUid(), other.user.getUid());
    }

    @Override
    public int hashCode() {
        return user != null ? Objects.hashCode(user.getUid()) : 0;
    }
}
