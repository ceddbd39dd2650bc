/*
 * Stand-in for Google Play services' PendingResult: holds a result that is already known and hands
 * it to the callback when one is set.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R m_result;

    public PendingResult(R result) {
        m_result = result;
    }

    /**
     * Calls back at once; Play services delivers the result later, not inside this call.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(m_result);
    }
}
