/*
 * Realm record of one contact or one group, keyed by uid. Group users reuse the same fields, with
 * the group's id as uid and a non-null group. setGroup is the only method here that changes
 * isGroupBool, so the flag follows the group field only when the group is set through it. Most
 * fields have plain accessors. blocked, userLocalPhoto and lastTimeFetchedImage can only be
 * written here.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class User extends RealmObject {
    /**
     * GroupManager sets this to the group's id before saving a group user. The id has to be in
     * place before the row is saved.
     */
    @PrimaryKey
    private String uid;
    private String phone;
    private String userName;
    private String photo;
    private String userLocalPhoto;
    private String thumbImg;
    private String status;
    private String appVer;
    private boolean isStoredInContacts;
    private boolean blocked;
    private long lastTimeFetchedImage;
    private Group group;
    //true exactly when this user is a group
    private boolean isGroupBool;

    public User() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setUserLocalPhoto(String userLocalPhoto) {
        this.userLocalPhoto = userLocalPhoto;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public boolean isStoredInContacts() {
        return isStoredInContacts;
    }

    public void setStoredInContacts(boolean storedInContacts) {
        isStoredInContacts = storedInContacts;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setLastTimeFetchedImage(long lastTimeFetchedImage) {
        this.lastTimeFetchedImage = lastTimeFetchedImage;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
        // Worked example: setGroup(someGroup) sets the flag to true, and a later setGroup(null)
        // turns it back to false.
        isGroupBool = group != null;
    }
}
