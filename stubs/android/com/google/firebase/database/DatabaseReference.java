// Stand-in for the hosted database client (see FirebaseDatabase): a path in the in-process tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a slash-joined path into the shared in-process tree; reads and writes lock the root map,
 * writes create any missing parent maps, and objects are stored as maps of their non-null public
 * fields. Unlike the hosted client, setValue applies at once and returns nothing rather than a
 * Task, and the single-value listener is never sent onCancelled.
 */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Reads the value once and calls back on the main thread, as the hosted client does. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object value;
                synchronized (database.root) {
                    value = toPlain(read());
                }
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }

    /** Stores the value's public fields and lists as plain values; null removes the path. */
    public void setValue(Object value) {
        String[] keys = path.split("/");
        synchronized (database.root) {
            Map<String, Object> node = database.root;
            for (int i = 0; i < keys.length - 1; i++) {
                Object next = node.get(keys[i]);
                if (!(next instanceof Map)) {
                    next = new HashMap<String, Object>();
                    node.put(keys[i], next);
                }
                node = asMap(next);
            }
            Object plain = toPlain(value);
            if (plain == null) {
                node.remove(keys[keys.length - 1]);
            } else {
                node.put(keys[keys.length - 1], plain);
            }
        }
    }

    private Object read() {
        Object node = database.root;
        for (String key : path.split("/")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = asMap(node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    static Object toPlain(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(toPlain(item));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toPlain(entry.getValue()));
            }
            return map;
        }
        try {
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && field.get(value) != null) {
                    map.put(field.getName(), toPlain(field.get(value)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new DatabaseError(e.toString()).toException();
        }
        return map;
    }
}
