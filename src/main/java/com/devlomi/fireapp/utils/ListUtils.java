/*
 * List helpers for users and generic lists. findUser matches by uid; difference compares items
 * with equals through contains.
 */
package com.devlomi.fireapp.utils;

import com.devlomi.fireapp.model.realms.User;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    public static User findUser(String uid, List<User> users) {
        for (User user : users) {
            // uid must not be null. The first user with that uid is returned, a user with a null
            // uid never matches, and null comes back when nothing matches.
            if (uid.equals(user.getUid())) return user;
        }
        return null;
    }

    //the items in one list and not in the other, both ways
    public static <T> List<T> difference(List<T> first, List<T> second) {
        List<T> difference = new ArrayList<>();
        for (T item : first) {
            if (!second.contains(item)) difference.add(item);
        }
        for (T item : second) {
            if (!first.contains(item)) difference.add(item);
        }
        return difference;
    }
}
