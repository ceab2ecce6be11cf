/*
 * Holds the app's custom read permission name as a constant.
 */
package ru.lordetro.android.yourday;

public final class Manifest {
    public static final class permission {

        public static final String READ =
                "ru.lordetro.android.yourday.cp.READ";
    };
}
