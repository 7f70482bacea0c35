/*
 * Exposes the app's package-scoped permission name as a constant.
 */
package com.evnevia;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.evnevia.permission.C2D_MESSAGE";
    }
}
