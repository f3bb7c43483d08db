package eu.cylemex.models;

import io.realm.RealmObject;

/**
 * One subcategory id of a saved search, wrapped so that a RealmList can hold it.
 */
public class RealmInt extends RealmObject
{
    private int value;

    public RealmInt(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
