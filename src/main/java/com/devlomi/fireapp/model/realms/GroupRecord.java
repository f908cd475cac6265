/*
 * Realm-stored group record holding a group id, an int type and a GroupEvent, all set once by the
 * three-argument constructor and read back only through getters.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;

public class GroupRecord extends RealmObject {
    private String groupId;
    private int type;
    private GroupEvent event;


    public GroupRecord() {
    }

    public GroupRecord(String groupId, int type, GroupEvent event) {
        this.groupId = groupId;
        this.type = type;
        this.event = event;
    }

    public GroupEvent getEvent() {
        return event;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getType() {
        return type;
    }
}
