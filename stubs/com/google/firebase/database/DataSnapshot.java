// Stand-in for the Firebase Realtime Database SDK's DataSnapshot (not served here): an immutable
// copy of a node of the in-memory tree. getValue(Class)/getValue(GenericTypeIndicator) map a stored
// node onto a bean by field names (declared fields, superclasses included).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    Object rawValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String childKey = key;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            childKey = part;
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return new DataSnapshot(childKey, node);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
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

    //String, Long, Double, Boolean or Map<String, Object>
    public Object getValue() {
        return plain(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        return (T) convert(value, typeIndicator.type());
    }

    private static Object plain(Object node) {
        if (!(node instanceof TreeMap)) return node;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet())
            map.put((String) entry.getKey(), plain(entry.getValue()));
        return map;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object node, Type type) {
        if (node == null) return null;
        Class<?> raw = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        if (raw == Object.class) return plain(node);
        if (raw == String.class) {
            if (node instanceof Map) throw new DatabaseException("Can't convert a node to String");
            return node.toString();
        }
        if (raw == Boolean.class || raw == boolean.class) return asBoolean(node);
        if (raw == Long.class || raw == long.class) return asNumber(node).longValue();
        if (raw == Integer.class || raw == int.class) return asNumber(node).intValue();
        if (raw == Double.class || raw == double.class) return asNumber(node).doubleValue();
        if (raw == Float.class || raw == float.class) return asNumber(node).floatValue();
        if (raw == Short.class || raw == short.class) return asNumber(node).shortValue();
        if (raw == Byte.class || raw == byte.class) return asNumber(node).byteValue();
        if (!(node instanceof Map))
            throw new DatabaseException("Can't convert " + node.getClass().getSimpleName() + " to " + raw.getName());
        Map<String, Object> map = (Map<String, Object>) node;
        Type itemType = type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments()[Map.class.isAssignableFrom(raw) ? 1 : 0]
                : Object.class;
        if (Map.class.isAssignableFrom(raw)) {
            Map result = new HashMap<>();
            for (Map.Entry<String, Object> entry : map.entrySet())
                result.put(entry.getKey(), convert(entry.getValue(), itemType));
            return result;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Collection result = raw.isInterface() ? new ArrayList<>() : (Collection) newInstance(raw);
            for (Object child : map.values()) result.add(convert(child, itemType));
            return result;
        }
        Object bean = newInstance(raw);
        for (Class<?> c = raw; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !map.containsKey(field.getName())) continue;
                try {
                    field.setAccessible(true);
                    field.set(bean, convert(map.get(field.getName()), field.getGenericType()));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException(e.getMessage());
                }
            }
        }
        return bean;
    }

    private static Boolean asBoolean(Object node) {
        if (node instanceof Boolean) return (Boolean) node;
        throw new DatabaseException("Can't convert " + node.getClass().getSimpleName() + " to Boolean");
    }

    private static Number asNumber(Object node) {
        if (node instanceof Number) return (Number) node;
        throw new DatabaseException("Can't convert " + node.getClass().getSimpleName() + " to a number");
    }

    private static Object newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException(type.getName() + " has no no-argument constructor");
        }
    }
}
