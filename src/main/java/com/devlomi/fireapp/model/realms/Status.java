/*
 * Realm record of one status. The fields from statusId to timestamp mirror the server copy, and
 * toMap() sends only those fields out. The local fields track this device's view of the status:
 * localPath, the seen flag, the seen count and whether it was sent, and the seenBy list. type
 * holds one of StatusCreator's TYPE_ values: 1, 2 or 3. timestamp is in epoch milliseconds, as
 * StatusCreator stamps it, which is the scale TimeUtils.getTimeThreshold() compares against.
 */
package com.devlomi.fireapp.model.realms;

import java.util.HashMap;
import java.util.Map;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Status extends RealmObject {
    /**
     * StatusCreator fills this with a push key before the status is stored. Two statuses with the
     * same id are one row.
     */
    @PrimaryKey
    private String statusId;
    private String userId;
    private int type;
    private String content;
    private long timestamp;
    //local only: the downloaded file, whether it was seen here, and who has seen it
    private String localPath;
    private boolean seen;
    private boolean seenCountSent;
    private int seenCount;
    /**
     * Starts as an empty list, so a new status can take SeenBy entries without a null check.
     */
    private RealmList<SeenBy> seenBy = new RealmList<>();

    public Status() {
    }

    //the status record as the server holds it
    public Map<String, Object> toMap() {
        // HashMap accepts null values, so unset String fields are sent as null. type and timestamp
        // are boxed into Integer and Long.
        Map<String, Object> map = new HashMap<>();
        map.put("statusId", statusId);
        map.put("userId", userId);
        map.put("type", type);
        map.put("content", content);
        map.put("timestamp", timestamp);
        return map;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public boolean isSeenCountSent() {
        return seenCountSent;
    }

    public void setSeenCountSent(boolean seenCountSent) {
        this.seenCountSent = seenCountSent;
    }

    public int getSeenCount() {
        return seenCount;
    }

    public void setSeenCount(int seenCount) {
        this.seenCount = seenCount;
    }

    public RealmList<SeenBy> getSeenBy() {
        return seenBy;
    }
}
