/*
 * A Realm record of one call, read by CallingActivity: isVideo picks the incoming text and whether
 * proximity events are sent, and user supplies the name shown, with the phone extra used when it
 * is missing. Each field has a plain getter and setter.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Call extends RealmObject {
    /**
     * Primary key: no two stored calls share a callId.
     */
    @PrimaryKey
    private String callId;
    //the other side of the call (a group for a group call)
    private User user;
    private String channel;
    private String phone;
    //CallType value
    private int type;
    //4 = incoming
    private int direction;
    private boolean isVideo;
    private boolean isGroup;
    private int state;
    private long timestamp;

    public Call() {
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getType() {
        return type;
    }

    //2 = missed
    public void setCallType(int type) {
        // Read back through getType; CallType.fromValue turns the number into the enum and throws
        // for a number no entry has, such as 1.
        this.type = type;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
