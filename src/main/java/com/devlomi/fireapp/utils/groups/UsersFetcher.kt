package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.extensions.observeSingleValueEvent
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.FireConstants
import com.devlomi.fireapp.utils.RealmManager
import io.reactivex.Observable

/**
 * Each fetched user is stored locally before it is emitted. A uid with no server record produces
 * nothing rather than an error.
 */
object UsersFetcher {

    //reads each user from the server and stores it locally; emits the users that were found
    fun fetchUsers(uids: List<String?>): Observable<List<User>> = Observable.fromIterable(uids.filterNotNull())
            .concatMapMaybe { uid ->
                FireConstants.usersRef.child(uid).observeSingleValueEvent()
                        .filter { it.exists() }
                        .map { it.getValue(User::class.java)!! }
            }
            .map { store(it) }
            .toList()
            .toObservable()

    //a user stored before keeps what only this device knows of it (photo on disk, contact, blocked, group)
    private fun store(user: User): User {
        val storedUser = RealmManager.getInstance().getUser(user.uid)
        // A user seen for the first time is saved exactly as it was fetched.
        if (storedUser == null) {
            RealmManager.getInstance().saveObject(user)
            return user
        }
        // The server's name replaces the stored one, but the stored contact flag is kept. The
        // stored object is returned, not the fetched copy.
        RealmManager.getInstance().updateUserInfo(user, storedUser, user.userName, storedUser.isStoredInContacts)
        return storedUser
    }
}
