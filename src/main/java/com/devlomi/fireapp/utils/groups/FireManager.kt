package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.utils.FireConstants
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.StorageReference

/**
 * uid is read on every access, so it follows sign-in and sign-out
 */
object FireManager {
    //the signed-in user, "" when nobody is signed in
    @JvmStatic
    val uid: String
        get() = FirebaseAuth.getInstance().currentUser?.uid ?: ""

    //where an uploaded file is stored: <folder of its type>/<uploader uid>/<file name>; 8888 is a status file
    @JvmStatic
    fun getRef(type: Int, fileName: String): StorageReference =
            FireConstants.storageRef.child(if (type == 8888) "status" else "files").child(uid).child(fileName)
}
