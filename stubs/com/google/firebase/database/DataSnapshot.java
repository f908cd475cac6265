// Stand-in for the Firebase Realtime Database SDK's DataSnapshot (not served here): an immutable
// copy of a node of the in-memory tree. getValue(Class)/getValue(GenericTypeIndicator) map a stored
// node onto a bean by field names (declared fields, superclasses included).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String key) {
        // A key with slashes is looked up here as one literal key and gives no value, whereas the
        // real child() follows a relative path.
        return new DataSnapshot(key, value instanceof Map ? ((Map<?, ?>) value).get(key) : null);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
        }
        return children;
    }

    //String, Long, Boolean or Map<String, Object>
    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        return (T) convert(value, typeIndicator.type());
    }

    private static Object convert(Object node, Class<?> type) {
        if (node == null) return null;
        // A stored value of another kind throws ClassCastException here, where the real SDK throws
        // DatabaseException.
        if (type == String.class) return (String) node;
        if (type == Boolean.class || type == boolean.class) return (Boolean) node;
        if (type == Long.class || type == long.class) return ((Number) node).longValue();
        if (type == Integer.class || type == int.class) return ((Number) node).intValue();
        Map<?, ?> map = (Map<?, ?>) node;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || !map.containsKey(field.getName())) continue;
                    field.setAccessible(true);
                    field.set(bean, convert(map.get(field.getName()), field.getType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't map a node onto " + type.getName() + ": " + e);
        }
    }
}
