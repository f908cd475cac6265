// Stand-in for the Firebase Realtime Database SDK's GenericTypeIndicator (not served here):
// a subclass names T in its generic superclass, which DataSnapshot.getValue reads.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class GenericTypeIndicator<T> {

    Type type() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == GenericTypeIndicator.class)
                return ((ParameterizedType) superType).getActualTypeArguments()[0];
        }
        throw new DatabaseException("GenericTypeIndicator needs a subclass naming its type");
    }
}
