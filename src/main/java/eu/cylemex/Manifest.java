/*
 * Holds one permission name as a string constant in a nested permission class.
 */
package eu.cylemex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="eu.cylemex.permission.C2D_MESSAGE";
    }
}
