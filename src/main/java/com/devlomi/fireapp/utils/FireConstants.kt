package com.devlomi.fireapp.utils

import com.devlomi.fireapp.utils.groups.FireManager
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

//where the app's data lives on the server
object FireConstants {
    /**
     * built once on first use of this object, so Firebase has to be initialised before then
     */
    private val mainRef: DatabaseReference = FirebaseDatabase.getInstance().reference

    //users/<uid>: {uid, phone, userName, photo, status, thumbImg, appVer}
    @JvmStatic
    val usersRef: DatabaseReference = mainRef.child("users")

    //groups/<groupId>: {info: {name, photo, createdBy, ...}, users: {<uid>: isAdmin}}
    @JvmStatic
    val groupsRef: DatabaseReference = mainRef.child("groups")

    //groupsEvents/<groupId>/<eventId>: GroupEvent
    @JvmStatic
    val groupsEventsRef: DatabaseReference = mainRef.child("groupsEvents")

    //statusSeen/<status owner uid>/<statusId>/<viewer uid>: {uid, seenAt}
    @JvmStatic
    val statusSeen: DatabaseReference = mainRef.child("statusSeen")

    /**
     * root of the storage bucket; FireManager.getRef adds folder, uid and file name under it;
     * getMyStatusRef reads FireManager.uid on each call
     */
    @JvmStatic
    val storageRef: StorageReference = FirebaseStorage.getInstance().reference

    //the signed-in user's statuses: text statuses (type 3) apart from image and video ones
    @JvmStatic
    fun getMyStatusRef(type: Int): DatabaseReference =
            mainRef.child(if (type == StatusCreator.TYPE_TEXT) "textStatus" else "status").child(FireManager.uid)
}
