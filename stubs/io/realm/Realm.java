/*
 * Stand-in for io.realm.Realm (Realm runs only on a device: its native library does not load here).
 * Written from RealmManager's calls, with Realm's names for them. One in-memory store for the whole process,
 * shared by every Realm.getDefaultInstance(): a table per model class, holding its objects in the order they
 * were stored.
 * - copyToRealmOrUpdate/copyToRealm store an object and, recursively, the objects it links to (fields and list
 *   elements). A class's key is its @PrimaryKey field: storing an object whose key is stored copies its fields
 *   onto the stored object, and links are replaced by the stored instances, so each key has one object every
 *   reference sees. Objects that setters link into stored objects are stored the same way when a transaction commits.
 * - beginTransaction() begins a transaction (inside an open one it throws, as in Realm), commitTransaction()
 *   commits, cancelTransaction() cancels: it drops the objects stored since the transaction began and brings back
 *   those deleted since. Field changes made by setters stay, and so do the links and list entries a delete removed.
 * - Deleting an object removes it from its table, from the lists of stored objects, and nulls links to it.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Realm INSTANCE = new Realm();
    private static final Map<Class<?>, List<RealmObject>> TABLES = new LinkedHashMap<>();
    private static final Set<RealmObject> MANAGED = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    // objects stored and deleted since the transaction began; null when no transaction is open
    private static List<RealmObject> stored, deleted;

    /**
     * One instance for every thread; Realm's instances are each bound to the thread that opened
     * them.
     */
    public static Realm getDefaultInstance() {
        return INSTANCE;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        synchronized (Realm.class) {
            if (stored != null) throw new IllegalStateException("The Realm is already in a write transaction");
            stored = new ArrayList<>();
            deleted = new ArrayList<>();
        }
    }

    /**
     * Outside a transaction this just runs, while Realm throws IllegalStateException.
     */
    public void commitTransaction() {
        synchronized (Realm.class) {
            Map<RealmObject, RealmObject> seen = new IdentityHashMap<>();
            for (List<RealmObject> table : new ArrayList<>(TABLES.values()))
                for (RealmObject object : new ArrayList<>(table)) put(object, seen);
            stored = deleted = null;
        }
    }

    public void cancelTransaction() {
        synchronized (Realm.class) {
            if (stored == null) return;
            List<RealmObject> added = stored, removed = deleted;
            stored = deleted = null;
            for (RealmObject object : added) delete(object);
            for (RealmObject object : removed)
                if (added.stream().noneMatch(o -> o == object) && MANAGED.add(object))
                    table(object.getClass()).add(object);
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    // store or update by primary key; returns the stored object
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // Works outside a transaction here, while Realm throws IllegalStateException; Realm also
        // rejects classes without a primary key.
        synchronized (Realm.class) {
            return (E) put(object, new IdentityHashMap<>());
        }
    }

    // store
    public <E extends RealmObject> E copyToRealm(E object) {
        // An existing primary key updates here, while Realm throws
        // RealmPrimaryKeyConstraintException.
        return copyToRealmOrUpdate(object);
    }

    // unmanaged copy (linked objects and lists copied too)
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        // Any object is copied here, while Realm throws IllegalArgumentException for an unmanaged
        // one.
        return (E) copy(object, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static RealmObject put(RealmObject object, Map<RealmObject, RealmObject> seen) {
        if (object == null) return null;
        RealmObject target = seen.get(object);
        if (target != null) return target;
        if (MANAGED.contains(object)) {
            target = object;
        } else if ((target = find(object)) != null) {
            copyFields(object, target);
        } else {
            // A new object is stored as the same instance here; Realm stores a copy and returns a
            // managed one.
            table(object.getClass()).add(target = object);
            MANAGED.add(object);
            if (stored != null) stored.add(object);
        }
        seen.put(object, target);
        seen.put(target, target);
        for (Field field : fields(target.getClass())) {
            Object value = get(field, target);
            if (value instanceof RealmObject link) {
                set(field, target, put(link, seen));
            } else if (value instanceof List<?> l) {
                List<Object> list = (List<Object>) l;
                for (int i = 0; i < list.size(); i++)
                    if (list.get(i) instanceof RealmObject element) list.set(i, put(element, seen));
            }
        }
        return target;
    }

    // the stored object with this object's key
    private static RealmObject find(RealmObject object) {
        Object key = key(object);
        if (key != null)
            for (RealmObject row : table(object.getClass())) if (key.equals(key(row))) return row;
        return null;
    }

    // lists are copied into the stored object's own list, so references to it see the change
    @SuppressWarnings("unchecked")
    private static void copyFields(RealmObject from, RealmObject to) {
        for (Field field : fields(from.getClass())) {
            Object value = get(field, from), old = get(field, to);
            if (value instanceof List<?> list && old instanceof List<?> oldList && oldList != list) {
                oldList.clear();
                ((List<Object>) oldList).addAll(list);
            } else {
                set(field, to, value);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object object, Map<Object, Object> done) {
        if (!(object instanceof RealmObject) && !(object instanceof List)) return object;
        if (done.containsKey(object)) return done.get(object);
        if (object instanceof List<?> list) {
            RealmList<Object> result = new RealmList<>();
            done.put(object, result);
            for (Object element : list) result.add(copy(element, done));
            return result;
        }
        try {
            var constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object result = constructor.newInstance();
            done.put(object, result);
            for (Field field : fields(object.getClass())) set(field, result, copy(get(field, object), done));
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized void delete(RealmObject object) {
        if (!MANAGED.remove(object)) return;
        table(object.getClass()).removeIf(row -> row == object);
        if (deleted != null) deleted.add(object);
        for (List<RealmObject> rows : TABLES.values())
            for (RealmObject row : rows)
                for (Field field : fields(row.getClass())) {
                    Object value = get(field, row);
                    if (value == object) set(field, row, null);
                    else if (value instanceof List<?> list) list.removeIf(element -> element == object);
                }
    }

    @SuppressWarnings("unchecked")
    static synchronized <E> List<E> rows(Class<E> clazz) {
        return new ArrayList<>((List<E>) table(clazz));
    }

    private static List<RealmObject> table(Class<?> clazz) {
        return TABLES.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    static Object key(RealmObject object) {
        for (Field field : fields(object.getClass()))
            if (field.isAnnotationPresent(PrimaryKey.class)) return get(field, object);
        return null;
    }

    // the value at a path of field names ("user.userName"); null when a link on the way is null
    static Object value(Object object, String path) {
        for (String name : path.split("\\.")) {
            if (object == null) return null;
            object = get(field(object.getClass(), name), object);
        }
        return object;
    }

    // numbers and numeric texts (timestamps) compare as numbers, two texts as text; other values as their text
    static Double num(Object value) {
        if (value instanceof Number n) return n.doubleValue();
        if (value instanceof String s) {
            try {
                return Double.valueOf(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    static boolean eq(Object a, Object b) {
        return a instanceof Number x && b instanceof Number y ? x.doubleValue() == y.doubleValue() : Objects.equals(a, b);
    }

    // nulls first
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        Double x = num(a), y = num(b);
        return x != null && y != null && !(a instanceof String && b instanceof String) ? Double.compare(x, y) : String.valueOf(a).compareTo(String.valueOf(b));
    }

    // declared instance fields, through the superclasses
    private static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> t = c; t != null && t != RealmObject.class && t != Object.class; t = t.getSuperclass())
                for (Field field : t.getDeclaredFields())
                    if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
            return fields;
        });
    }

    private static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) if (field.getName().equals(name)) return field;
        throw new IllegalArgumentException("No field '" + name + "' in " + clazz.getName());
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
