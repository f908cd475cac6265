/*
 * Realm-stored media job that ties an id and a voice-message flag to a job number, which the
 * two-argument constructor draws from RealmManager's nextJobId at creation.
 */
package com.devlomi.fireapp.model.realms;

import com.devlomi.fireapp.utils.RealmManager;

import io.realm.RealmObject;

public class MediaJob extends RealmObject {
    private int jobId;
    private String id;
    private boolean isVoiceMessage;

    /**
     * The no-argument form leaves jobId at 0 and the flag false.
     */
    public MediaJob() {
    }

    public MediaJob(String id, boolean isVoiceMessage) {
        this.id = id;
        this.jobId = RealmManager.getInstance().nextJobId();
        this.isVoiceMessage = isVoiceMessage;
    }

    public String getId() {
        return id;
    }

    public int getJobId() {
        return jobId;
    }
}
