/*
 * Defines a getter and setter pair for each field that Realm persists on a saved search. These
 * fields cover the query text, location and address, subcategory filter, flags, distance, date and
 * sort key.
 */
package io.realm;

import eu.cylemex.models.RealmInt;

import java.util.Date;

public interface SearchObjectRealmProxyInterface {
    public String realmGet$query();
    public void realmSet$query(String value);
    public String realmGet$what();
    public void realmSet$what(String value);
    public double realmGet$latitude();
    public void realmSet$latitude(double value);
    public double realmGet$longitude();
    public void realmSet$longitude(double value);
    public String realmGet$address();
    public void realmSet$address(String value);
    /**
     * Subcategories are stored as a RealmList of RealmInt objects rather than plain integers.
     */
    public RealmList<RealmInt> realmGet$subcategories();
    public void realmSet$subcategories(RealmList<RealmInt> value);
    public boolean realmGet$checked();
    public void realmSet$checked(boolean value);
    public int realmGet$distance();
    public void realmSet$distance(int value);
    public boolean realmGet$hasResult();
    public void realmSet$hasResult(boolean value);
    public Date realmGet$date();
    public void realmSet$date(Date value);
    public int realmGet$sortingIdentifier();
    public void realmSet$sortingIdentifier(int value);
}
