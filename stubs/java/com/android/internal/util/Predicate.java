/*
 * Stand-in for a hidden Android interface that ACRA 4.9 links against and that the Android 15
 * framework no longer has.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
