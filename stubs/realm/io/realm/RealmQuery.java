package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Realm's RealmQuery: collects equality conditions on the fields of one model class
 * of the in-memory Realm replacement and hands them to live RealmResults.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Map<String, Object> conditions = new LinkedHashMap<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        conditions.put(fieldName, value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, conditions, new String[0], new Sort[0]);
    }
}
