// Stand-in for the realtime database (Firebase), written for this project; not the real library.
// One in-memory JSON tree per process; listeners are answered on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    static final Gson GSON = new Gson();

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Guards root and registrations. */
    private final Object lock = new Object();
    /** Null while the store is empty; otherwise a JsonObject (or a leaf if the root was set). */
    private JsonElement root;
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        volatile boolean active = true;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    /**
     * Needs no initialized FirebaseApp, unlike the real getInstance, which throws
     * IllegalStateException without one.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.split(path));
    }

    void addListener(List<String> path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        synchronized (lock) {
            registrations.add(registration);
        }
        deliver(registration);
    }

    void removeListener(List<String> path, ValueEventListener listener) {
        synchronized (lock) {
            registrations.removeIf(r -> {
                boolean match = r.listener == listener && r.path.equals(path);
                if (match) {
                    r.active = false;
                }
                return match;
            });
        }
    }

    void write(List<String> path, Object value) {
        List<Registration> affected = new ArrayList<>();
        synchronized (lock) {
            // Gson serializes fields here, where the real setValue goes through public getters and
            // fields.
            JsonElement copy = value == null ? null : normalize(GSON.toJsonTree(value));
            root = put(root, path, 0, copy);
            for (Registration r : registrations) {
                if (isPrefix(r.path, path) || isPrefix(path, r.path)) {
                    affected.add(r);
                }
            }
        }
        for (Registration r : affected) {
            deliver(r);
        }
    }

    /** Posts a callback that reads the node only when it runs, and only if still registered. */
    private void deliver(Registration registration) {
        new Handler(Looper.getMainLooper()).post(() -> {
            DataSnapshot snapshot;
            synchronized (lock) {
                if (!registration.active) {
                    return;
                }
                JsonElement node = get(registration.path);
                String key = registration.path.isEmpty()
                        ? null : registration.path.get(registration.path.size() - 1);
                snapshot = new DataSnapshot(key, node == null ? null : node.deepCopy());
            }
            registration.listener.onDataChange(snapshot);
        });
    }

    private JsonElement get(List<String> path) {
        JsonElement node = root;
        for (String segment : path) {
            if (!(node instanceof JsonObject)) {
                return null;
            }
            node = ((JsonObject) node).get(segment);
        }
        return node;
    }

    /** Returns the new version of node with value placed at path[i..]; null means "no node". */
    private static JsonElement put(JsonElement node, List<String> path, int i, JsonElement value) {
        if (i == path.size()) {
            return value;
        }
        if (!(node instanceof JsonObject)) {
            if (value == null) {
                return node;  // nothing to remove below a leaf or a missing node
            }
            node = new JsonObject();
        }
        JsonObject object = (JsonObject) node;
        String key = path.get(i);
        JsonElement child = put(object.get(key), path, i + 1, value);
        if (child == null) {
            object.remove(key);
        } else {
            object.add(key, child);
        }
        return object.size() == 0 ? null : object;
    }

    /** A fresh copy without nulls or empty objects; null if nothing is left. */
    private static JsonElement normalize(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement child = normalize(entry.getValue());
                if (child != null) {
                    copy.add(entry.getKey(), child);
                }
            }
            return copy.size() == 0 ? null : copy;
        }
        // Lists stay JSON arrays, so paths into them find nothing; the real database stores a list
        // as an object keyed 0, 1, 2, ….
        return element.deepCopy();
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }
}
