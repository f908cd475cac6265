// Stand-in for the Firebase Storage SDK's StorageReference (not served here): a path in the
// FirebaseStorage folder. putFile copies the file in, getFile copies it out, getDownloadUrl names the
// stored file; a copy fails when there is nothing to copy.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        StringBuilder result = new StringBuilder(path);
        for (String part : childPath.split("/")) {
            if (!part.isEmpty()) result.append('/').append(part);
        }
        return new StorageReference(storage, result.toString());
    }

    //"/folder/name"
    public String getPath() {
        return path;
    }

    public UploadTask putFile(Uri uri) {
        File stored = stored();
        Task<UploadTask.TaskSnapshot> task;
        try {
            stored.getParentFile().mkdirs();
            // The copy is made before putFile returns, unlike the real upload, which runs in the
            // background.
            Files.copy(new File(uri.getPath()).toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
            task = Tasks.forResult(new UploadTask.TaskSnapshot(this));
        } catch (IOException e) {
            task = Tasks.forException(e);
        }
        return new UploadTask(task);
    }

    public FileDownloadTask getFile(File destination) {
        Task<FileDownloadTask.TaskSnapshot> task;
        try {
            Files.copy(stored().toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            task = Tasks.forResult(new FileDownloadTask.TaskSnapshot());
        } catch (IOException e) {
            task = Tasks.forException(e);
        }
        return new FileDownloadTask(task);
    }

    public Task<Uri> getDownloadUrl() {
        // Gives a file URI even when nothing is stored; the real SDK gives an https URL and fails
        // on a missing object.
        return Tasks.forResult(Uri.fromFile(stored()));
    }

    private File stored() {
        return new File(storage.folder, path);
    }
}
