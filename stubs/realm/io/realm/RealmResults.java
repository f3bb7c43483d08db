/*
 * Holds no objects of its own: get, size, iterator and deleteLastFromRealm each call current(),
 * which filters the store by class and by the conditions map it was given, then sorts. A loop of n
 * calls to get therefore scans the store n times. sort hands the same conditions map to a new
 * instance whose sort fields replace, rather than extend, any earlier sort.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for Realm's RealmResults: a live query over the in-memory Realm replacement. Every
 * read runs the query again on the stored objects (field equality, then a stable sort on the
 * named fields), so later writes show at once. Iteration walks the objects found when it starts.
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Map<String, Object> conditions;
    private final String[] sortFields;
    private final Sort[] sortOrders;

    RealmResults(Realm realm, Class<E> clazz, Map<String, Object> conditions, String[] sortFields, Sort[] sortOrders) {
        this.realm = realm;
        this.clazz = clazz;
        this.conditions = conditions;
        this.sortFields = sortFields;
        this.sortOrders = sortOrders;
    }

    @Override
    public E get(int location) {
        return current().get(location);
    }

    @Override
    public int size() {
        return current().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(current()).iterator();
    }

    @Override
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(realm, clazz, conditions, new String[]{fieldName}, new Sort[]{sortOrder});
    }

    @Override
    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return new RealmResults<>(realm, clazz, conditions, new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    /**
     * Removes the last object of this order from the store; false when there is none.
     */
    @Override
    public boolean deleteLastFromRealm() {
        List<E> objects = current();
        if (objects.isEmpty()) {
            return false;
        }
        realm.delete(objects.get(objects.size() - 1));
        return true;
    }

    private List<E> current() {
        List<E> objects = new ArrayList<>();
        for (Object object : realm.objects()) {
            if (clazz.isInstance(object) && matches(object)) {
                objects.add(clazz.cast(object));
            }
        }
        objects.sort((a, b) -> {
            for (int i = 0; i < sortFields.length; i++) {
                int result = compare(readField(a, sortFields[i]), readField(b, sortFields[i]));
                if (sortOrders[i] == Sort.DESCENDING) {
                    result = -result;
                }
                if (result != 0) {
                    return result;
                }
            }
            return 0;
        });
        return objects;
    }

    private boolean matches(Object object) {
        for (Map.Entry<String, Object> condition : conditions.entrySet()) {
            if (!Objects.equals(readField(object, condition.getKey()), condition.getValue())) {
                return false;
            }
        }
        return true;
    }

    // Nulls sort first, as the smallest value.
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static Object readField(Object object, String fieldName) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass().getName());
    }
}
