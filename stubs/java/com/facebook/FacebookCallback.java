/*
 * Stand-in for the Facebook SDK's result callback of its login and request screens.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
