/*
 * Realm record that collects one user's statuses under that user's id. It also stores the time of
 * the newest status and whether all of them are seen.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

//the statuses of one user
public class UserStatuses extends RealmObject {
    @PrimaryKey
    private String userId;
    private long lastStatusTimestamp;
    private User user;
    /**
     * The constructor replaces this default with the list it is given. If that list is null,
     * getStatuses() then returns null.
     */
    private RealmList<Status> statuses = new RealmList<>();
    private boolean areAllSeen;

    public UserStatuses() {
    }

    public UserStatuses(String userId, long lastStatusTimestamp, User user, RealmList<Status> statuses) {
        this.userId = userId;
        this.lastStatusTimestamp = lastStatusTimestamp;
        this.user = user;
        this.statuses = statuses;
    }

    public void setLastStatusTimestamp(long lastStatusTimestamp) {
        this.lastStatusTimestamp = lastStatusTimestamp;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public RealmList<Status> getStatuses() {
        return statuses;
    }

    public void setAreAllSeen(boolean areAllSeen) {
        this.areAllSeen = areAllSeen;
    }
}
