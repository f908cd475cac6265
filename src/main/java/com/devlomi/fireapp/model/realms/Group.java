/*
 * A Realm record of a group keyed by groupId, with its members, admins kept as plain strings,
 * whether only admins may post, whether it is active, its creator and an image URL.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Group extends RealmObject {
    @PrimaryKey
    private String groupId;
    private String createdBy;
    /**
     * Both lists start empty; setUsers swaps in a new list, while admins has no setter and is
     * changed through the list getAdmins returns.
     */
    private RealmList<User> users = new RealmList<>();
    private RealmList<String> admins = new RealmList<>();
    private boolean onlyAdminsCanPost;
    private boolean isActive;
    private String imageUrl;

    public Group() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public RealmList<User> getUsers() {
        return users;
    }

    public void setUsers(RealmList<User> users) {
        this.users = users;
    }

    public RealmList<String> getAdmins() {
        return admins;
    }

    public boolean isOnlyAdminsCanPost() {
        return onlyAdminsCanPost;
    }

    public void setOnlyAdminsCanPost(boolean onlyAdminsCanPost) {
        this.onlyAdminsCanPost = onlyAdminsCanPost;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
