package com.devlomi.fireapp.utils;

import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.utils.groups.FireManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class UserUtils {

    //the signed-in user's phone, "" when nobody is signed in
    public static String getCurrentPhone() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // a signed-in user without a phone number can give null here too
        return user != null ? user.getPhoneNumber() : "";
    }

    //the signed-in user as stored locally
    public static User getCurrentUser() {
        return RealmManager.getInstance().getUser(FireManager.getUid());
    }
}
