/*
 * Stand-in for Helpshift's provider of all its support features, handed to Core.init.
 */
package com.helpshift;

public class All {
    private static final All s_instance = new All();

    public static All getInstance() {
        return s_instance;
    }
}
