// Stand-in for the hosted database client (see FirebaseDatabase): a value read from the tree.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rebuilds the requested class from the stored plain map by filling only its public non-static
 * fields, converting each stored value to its field's type; unlike the hosted client, reflection
 * failures come out as a plain RuntimeException.
 */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** Builds the class back from the stored fields, ignoring stored fields that it lacks. */
    public <T> T getValue(Class<T> valueType) {
        try {
            return valueType.cast(convert(value, valueType));
        } catch (ReflectiveOperationException e) {
            throw new DatabaseError(e.toString()).toException();
        }
    }

    private static Object convert(Object value, Class<?> type) throws ReflectiveOperationException {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            return number;
        }
        if (!(value instanceof Map)) {
            return value instanceof List ? new ArrayList<>((List<?>) value) : value;
        }
        Map<?, ?> map = (Map<?, ?>) value;
        Object object = type.getConstructor().newInstance();
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && map.containsKey(field.getName())) {
                field.set(object, convert(map.get(field.getName()), field.getType()));
            }
        }
        return object;
    }
}
