/*
 * Each find call filters a copy of the stored objects, reading fields by reflection. Unlike
 * Realm's typed equalTo overloads, equalTo here takes any Object, and two numbers match when their
 * double values are equal.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Stand-in for Realm's RealmQuery (see Realm): equality conditions on fields, one sort field. */
public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private String sortField;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        fields.add(field);
        values.add(value);
        return this;
    }

    public RealmQuery<E> sort(String field) {
        sortField = field;
        return this;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(this);
        results.refreshData();
        return results;
    }

    /** The results stay empty until the main looper loads them and calls their listeners. */
    public RealmResults<E> findAllAsync() {
        RealmResults<E> results = new RealmResults<>(this);
        new android.os.Handler(android.os.Looper.getMainLooper()).post(results::refresh);
        return results;
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Number max(String field) {
        Number max = null;
        for (E row : run()) {
            Number value = (Number) read(row, field);
            if (max == null || value.doubleValue() > max.doubleValue()) {
                max = value;
            }
        }
        return max;
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> rows = new ArrayList<>();
        for (RealmObject row : Realm.rows(clazz)) {
            boolean match = true;
            for (int i = 0; i < fields.size() && match; i++) {
                match = same(read(row, fields.get(i)), values.get(i));
            }
            if (match) {
                rows.add((E) row);
            }
        }
        if (sortField != null) {
            Collections.sort(rows, (a, b) -> compare(read(a, sortField), read(b, sortField)));
        }
        return rows;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }

    private static Object read(Object row, String name) {
        try {
            Field field = row.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + name + " in " + row.getClass().getSimpleName(), e);
        }
    }
}
