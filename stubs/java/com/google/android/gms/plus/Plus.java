/*
 * Stand-in for Google+ (Play services' Plus API): its people API answers from the friends a test
 * gives it.
 */
package com.google.android.gms.plus;

public final class Plus {
    /**
     * Plain strings here, while Plus declares Api and Scope objects.
     */
    public static final String API = "plus";
    public static final String SCOPE_PLUS_LOGIN = "plus.login";
    public static final String SCOPE_PLUS_PROFILE = "plus.profile";

    public static final People PeopleApi = new People();
}
