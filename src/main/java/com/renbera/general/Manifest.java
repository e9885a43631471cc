/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.renbera.general;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.renbera.amp_kcrw.general.permission.C2D_MESSAGE";
    }
}
