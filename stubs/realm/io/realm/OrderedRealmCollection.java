package io.realm;

import java.util.List;

/**
 * Stand-in for Realm's OrderedRealmCollection: the live, ordered view of stored objects that
 * RealmResults implements and RealmRecyclerViewAdapter shows.
 */
public interface OrderedRealmCollection<E> extends List<E> {

    RealmResults<E> sort(String fieldName, Sort sortOrder);

    RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2);

    boolean deleteLastFromRealm();
}
