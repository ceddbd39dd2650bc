/*
 * Exposes a single permission name string through a nested static class.
 */
package com.ralvanex.framework;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.ralvanex.pokerjet.permission.C2D_MESSAGE";
    }
}
