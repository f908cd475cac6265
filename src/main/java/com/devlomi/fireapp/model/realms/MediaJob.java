package com.devlomi.fireapp.model.realms;

import com.devlomi.fireapp.utils.RealmManager;

import io.realm.RealmObject;

public class MediaJob extends RealmObject {
    private int timestamp;
    private String label;
    private boolean read;

    public MediaJob() {
    }

    public MediaJob(String label, boolean read) {
        this.label = label;
        this.timestamp = RealmManager.getInstance().nextJobId();
        this.read = read;
    }

    public String getLabel() {
        return label;
    }

    public int getTimestamp() {
        return timestamp;
    }
}
