package io.realm;

/**
 * Stand-in for Realm's Sort: the order of a sorted RealmResults field.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
