// Stand-in for the Firebase Storage SDK's UploadTask (not served here): the Task of a putFile.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(Task<TaskSnapshot> task) {
        super(task);
    }

    public static class TaskSnapshot {
        private final StorageReference storage;

        TaskSnapshot(StorageReference storage) {
            this.storage = storage;
        }

        //where the file was stored
        public StorageReference getStorage() {
            return storage;
        }
    }
}
