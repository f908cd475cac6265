// Stand-in for the Firebase Realtime Database SDK's GenericTypeIndicator (not served here):
// a subclass names T (a class) in its generic superclass, which DataSnapshot.getValue reads.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;

public abstract class GenericTypeIndicator<T> {

    Class<?> type() {
        // A T that is itself generic fails this cast here; the SDK accepts such types.
        return (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
