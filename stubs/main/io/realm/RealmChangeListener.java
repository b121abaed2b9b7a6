package io.realm;

/** Stand-in for Realm's RealmChangeListener (see Realm). */
public interface RealmChangeListener<T> {
    void onChange(T element);
}
