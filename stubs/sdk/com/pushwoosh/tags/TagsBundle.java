/*
 * Stand-in for the Pushwoosh SDK's tag bundle (the SDK is served by no registry): a map of tag
 * names to values, kept in memory.
 */
package com.pushwoosh.tags;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TagsBundle {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public synchronized List<String> getList(String key) {
        Object value = values.get(key);
        return value instanceof List ? new ArrayList<>(castList(value)) : null;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public void putAll(TagsBundle other) {
        TagsBundle snapshot = other.copy();
        synchronized (this) {
            values.putAll(snapshot.values);
        }
    }

    public synchronized TagsBundle copy() {
        TagsBundle copy = new TagsBundle();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            copy.values.put(e.getKey(), v instanceof List ? new ArrayList<>(castList(v)) : v);
        }
        return copy;
    }

    @Override
    public synchronized String toString() {
        return values.toString();
    }

    @SuppressWarnings("unchecked")
    private static List<String> castList(Object value) {
        return (List<String>) value;
    }
}
