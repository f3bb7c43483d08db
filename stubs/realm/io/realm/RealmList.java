package io.realm;

import java.util.ArrayList;

/**
 * Stand-in for Realm's RealmList: a plain list of model objects held by a model field. Realm's
 * in-memory replacement turns a null list field into an empty one when it stores the model.
 */
public class RealmList<E> extends ArrayList<E> {
}
