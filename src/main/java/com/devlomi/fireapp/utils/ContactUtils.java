/*
 * Looks up phone numbers in the device's contacts through the PhoneLookup filter. Both public
 * methods go through lookupName. When nothing matches, getContactName falls back to the number
 * itself and isStoredInContacts returns false.
 */
package com.devlomi.fireapp.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactUtils {

    //the name the phone book holds for this number, else the number
    public static String getContactName(String phone) {
        // Uses the application context, so MyApp must already have been created.
        String name = lookupName(MyApp.context().getContentResolver(), phone);
        return name != null ? name : phone;
    }

    public static boolean isStoredInContacts(Context context, String phone) {
        return lookupName(context.getContentResolver(), phone) != null;
    }

    private static String lookupName(ContentResolver resolver, String phone) {
        // The number is URI-encoded so that characters such as "+" and spaces stay inside one path
        // segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        // try-with-resources closes the cursor, and a null cursor is skipped there. When several
        // contacts match, only the first row's display name is returned.
        try (Cursor cursor = resolver.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        }
        return null;
    }
}
