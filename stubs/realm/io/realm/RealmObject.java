package io.realm;

/**
 * Stand-in for Realm's RealmObject: the base class of the app's stored models. The in-memory
 * Realm replacement keeps the model objects themselves, so nothing is needed here.
 */
public abstract class RealmObject {
}
