// Stand-in for the realtime database (Firebase), written for this project; not the real library.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A private copy of one node, taken when a callback runs. */
public class DataSnapshot {
    private final String key;
    private final JsonElement value;

    /** value is null when the node does not exist; it must not be shared with the store. */
    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value;
    }

    /** The last segment of the node's path, or null for the root. */
    public String getKey() {
        return key;
    }

    /** The children of an object node sorted by key; empty for other nodes. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JsonObject) {
            Map<String, JsonElement> sorted = new TreeMap<>(((JsonObject) value).asMap());
            for (Map.Entry<String, JsonElement> entry : sorted.entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    /** Converts the node with Gson into a new object on every call; null if the node is absent. */
    public <T> T getValue(Class<T> cls) {
        if (value == null) {
            return null;
        }
        // Gson maps fields directly; the real getValue maps through public getters, setters and
        // fields.
        return FirebaseDatabase.GSON.fromJson(value, cls);
    }
}
