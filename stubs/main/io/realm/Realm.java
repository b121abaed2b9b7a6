package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Realm's Android library, whose native core and bytecode plug-in cannot load here:
 * an in-memory object store, shared by every instance and thread, with only the members the
 * project calls. Objects handed to copyToRealm are stored as they are; after each committed write
 * every live RealmResults re-runs its query and calls its listeners on the main looper, as Realm
 * does.
 */
public class Realm {
    private static final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private static final List<WeakReference<RealmResults<?>>> live = new ArrayList<>();

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
    }

    /** Publishes the write: live results refresh and notify on the main looper. */
    public void commitTransaction() {
        new Handler(Looper.getMainLooper()).post(Realm::refreshLive);
    }

    /**
     * Stores at once, even outside a transaction; Realm throws IllegalStateException there.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (tables) {
            List<RealmObject> rows = tables.get(object.getClass());
            if (rows == null) {
                rows = new ArrayList<>();
                tables.put(object.getClass(), rows);
            }
            rows.add(object);
        }
        return object;
    }

    /**
     * Does nothing, so this instance stays usable after close, unlike Realm's.
     */
    public void close() {
    }

    /** Empties the store and forgets the live results of earlier screens (a test's fresh start). */
    public void deleteAll() {
        synchronized (tables) {
            tables.clear();
        }
        synchronized (live) {
            live.clear();
        }
    }

    static List<RealmObject> rows(Class<?> clazz) {
        synchronized (tables) {
            List<RealmObject> rows = tables.get(clazz);
            return rows == null ? new ArrayList<RealmObject>() : new ArrayList<>(rows);
        }
    }

    static void delete(RealmObject object) {
        synchronized (tables) {
            List<RealmObject> rows = tables.get(object.getClass());
            if (rows != null) {
                rows.remove(object);
            }
        }
    }

    static void track(RealmResults<?> results) {
        synchronized (live) {
            live.add(new WeakReference<RealmResults<?>>(results));
        }
    }

    private static void refreshLive() {
        List<RealmResults<?>> current = new ArrayList<>();
        synchronized (live) {
            for (Iterator<WeakReference<RealmResults<?>>> it = live.iterator(); it.hasNext(); ) {
                RealmResults<?> results = it.next().get();
                if (results == null) {
                    it.remove();
                } else {
                    current.add(results);
                }
            }
        }
        for (RealmResults<?> results : current) {
            results.refresh();
        }
    }
}
