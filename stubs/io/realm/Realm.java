/*
 * Stand-in for io.realm.Realm. Realm is served, but its engine is Android-only native code that
 * can't load on this JVM. This keeps objects in memory, with only the calls the app makes.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Realm {

    private static final Realm defaultInstance = new Realm();

    private final List<Object> objects = new ArrayList<>();

    private List<Object> transaction;

    public static Realm getDefaultInstance() {
        return defaultInstance;
    }

    public synchronized void beginTransaction() {
        // Beginning a transaction while one is open discards its uncommitted objects here, whereas
        // Realm throws IllegalStateException.
        transaction = new ArrayList<>();
    }

    public synchronized <E> E createObject(Class<E> clazz) {
        if (transaction == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            transaction.add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void commitTransaction() {
        objects.addAll(transaction);
        transaction = null;
    }

    // The objects stay after close, as Realm's file keeps them.
    public void close() {
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public class RealmQuery<E> {

        private final Class<E> clazz;

        private Field field;

        private String value;

        RealmQuery(Class<E> clazz) {
            this.clazz = clazz;
        }

        /**
         * Each call replaces the earlier condition here, whereas Realm combines chained equalTo
         * calls with AND.
         */
        public RealmQuery<E> equalTo(String fieldName, String value) {
            try {
                field = clazz.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in " + clazz.getSimpleName());
            }
            field.setAccessible(true);
            this.value = value;
            return this;
        }

        public E findFirst() {
            synchronized (Realm.this) {
                try {
                    for (Object object : objects) {
                        if (clazz.isInstance(object) && (field == null || Objects.equals(value, field.get(object)))) {
                            return clazz.cast(object);
                        }
                    }
                    return null;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
