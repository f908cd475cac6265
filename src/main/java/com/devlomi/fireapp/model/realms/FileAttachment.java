package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;

//a file sent in a message
public class FileAttachment extends RealmObject {
    private String fileName;
    private long fileSize;

    public FileAttachment() {
    }

    public FileAttachment(String fileName, long fileSize) {
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }
}
