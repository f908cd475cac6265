/*
 * Stand-in for Realm's io.realm.annotations.PrimaryKey (Realm runs only on a device: its native
 * library does not load here). Marks the key field of a model class; the stand-in store reads it.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
