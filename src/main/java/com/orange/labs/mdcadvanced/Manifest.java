/*
 * Holds the app's custom C2D_MESSAGE permission name as a nested constant.
 */
package com.orange.labs.mdcadvanced;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.orange.labs.mdcadvanced.permission.C2D_MESSAGE";
    }
}
