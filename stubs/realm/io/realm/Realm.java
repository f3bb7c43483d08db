package io.realm;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for Realm (whose native library and build-time transformer do not run on a JVM):
 * an in-memory store of model objects for the app's process. Realm.init starts an empty store.
 * copyToRealm stores a copy of a model (its null RealmList fields become empty lists) and returns
 * it; queries are live RealmResults; each commitTransaction notifies the auto-updating adapters.
 */
public class Realm {

    private static Realm defaultInstance;

    private final List<Object> objects = new ArrayList<>();
    private final List<Runnable> listeners = new ArrayList<>();

    private Realm() {
    }

    public static void init(Context context) {
        defaultInstance = new Realm();
    }

    public static Realm getDefaultInstance() {
        if (defaultInstance == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        return defaultInstance;
    }

    /**
     * Writes go straight to the stored objects, so there is nothing to open.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }

    /**
     * The in-memory store holds no native handle, so there is nothing to release.
     */
    public void close() {
    }

    /**
     * Returns object itself when it is stored already, else stores a field-by-field copy (made
     * through the model's no-arg constructor) and returns the copy.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        if (indexOf(object) >= 0) {
            return object;
        }
        try {
            Constructor<? extends RealmObject> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            @SuppressWarnings("unchecked")
            E copy = (E) constructor.newInstance();
            for (Class<?> type = object.getClass(); type != RealmObject.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(object);
                    if (field.getType() == RealmList.class) {
                        RealmList<Object> list = new RealmList<>();
                        if (value != null) {
                            list.addAll((RealmList<?>) value);
                        }
                        value = list;
                    }
                    field.set(copy, value);
                }
            }
            objects.add(copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + object.getClass().getName(), e);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    List<Object> objects() {
        return objects;
    }

    void delete(Object object) {
        objects.remove(indexOf(object));
    }

    void addListener(Runnable listener) {
        listeners.add(listener);
    }

    void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    // By identity: a stored object is the very instance handed out by the store.
    private int indexOf(Object object) {
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) == object) {
                return i;
            }
        }
        return -1;
    }
}
